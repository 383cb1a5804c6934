/*
 * Reports remote registration: a token on success, or error details.
 */
package com.ellelin.mobile.api.notifications;

public interface RemoteRegistrationListener {
    void onSuccess(String token);

    void onFail(NotificationsError error, String errorDescription);
}
