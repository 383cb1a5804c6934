/*
 * Callback that receives whether Play Services sign-in is available on the device.
 */
package com.ellelin.mobile.api.authentication;

public interface SignInAvailabilityListener {

    void onComplete(boolean available);
}
