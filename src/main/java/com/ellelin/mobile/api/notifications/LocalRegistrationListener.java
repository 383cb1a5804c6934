/*
 * Callback pair reporting success, or failure with an error and message, for local registration.
 */
package com.ellelin.mobile.api.notifications;

public interface LocalRegistrationListener {

    void onSuccess();

    void onFail(final NotificationsError error, final String message);
}
