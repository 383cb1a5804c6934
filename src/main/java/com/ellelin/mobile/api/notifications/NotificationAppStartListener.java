/*
 * Callback interface taking a notification's user info as a byte array.
 */
package com.ellelin.mobile.api.notifications;

public interface NotificationAppStartListener {

    void onStartFromNotification(final byte[] userInfoBinaryMessage);
}
