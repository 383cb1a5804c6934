/*
 * Reports scheduling: the notification uid, or error details on failure.
 */
package com.ellelin.mobile.api.notifications;

public interface ScheduleListener {
    void onSuccess(int notificationUid);

    void onFail(NotificationsError error, String errorDescription);
}
