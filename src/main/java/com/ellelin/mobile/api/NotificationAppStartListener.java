/*
 * Callback receiving a byte payload when the app starts from a notification.
 */
package com.ellelin.mobile.api;

public interface NotificationAppStartListener {

    void onStartFromNotification(byte[] bytes);
}
