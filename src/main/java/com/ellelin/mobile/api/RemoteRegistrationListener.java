/*
 * Receives a remote registration token on success, or an error message.
 */
package com.ellelin.mobile.api;

public interface RemoteRegistrationListener
{

    void onSuccess(String token);

    void onFail(String error);
}
