/*
 * Receives the status result of a notification setting query.
 */
package com.ellelin.mobile.api;

public interface SettingCompletionHandler {
    void handleSettingStatus(NotificationStatus status);
};
