/*
 * Single-method callback that receives a NotificationStatus settings value.
 */
package com.ellelin.mobile.api.notifications;

public interface SettingCompletionHandler {
    void handleSettingStatus(NotificationStatus settings);
}
