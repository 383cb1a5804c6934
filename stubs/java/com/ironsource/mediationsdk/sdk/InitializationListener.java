// Stand-in for the IronSource SDK: told once when IronSource.init has completed.
package com.ironsource.mediationsdk.sdk;

public interface InitializationListener {
    void onInitializationComplete();
}
