/*
 * Callback that an implementation signals once its setup is complete.
 */
package com.ellelin.mobile.api.authentication;

public interface AuthInitializationListener {
    void onInitialized();
}
