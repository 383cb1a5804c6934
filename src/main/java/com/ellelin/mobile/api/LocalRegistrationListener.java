/*
 * Two-outcome callback reporting failure or success of local notification registration.
 */
package com.ellelin.mobile.api;

public interface LocalRegistrationListener {

    void onFail();

    void onSuccess();
}
