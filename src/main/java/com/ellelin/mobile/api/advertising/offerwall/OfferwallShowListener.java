/*
 * Callbacks for when an offerwall is not ready or is closed.
 */
package com.ellelin.mobile.api.advertising.offerwall;

public interface OfferwallShowListener {

    void onOfferwallNotReady(String actionGenerated);

    void onOfferwallClosed(String actionGenerated);
}
