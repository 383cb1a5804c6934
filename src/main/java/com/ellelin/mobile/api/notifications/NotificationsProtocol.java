/*
 * Contract of the notification API. It covers remote and local registration, authorization and
 * per-setting queries answered through handlers, and scheduling, cancelling and inspecting local
 * notifications by integer id. It also covers app-start listeners and muting of the receiver.
 */
package com.ellelin.mobile.api.notifications;

import java.util.Map;

public interface NotificationsProtocol {
    void registerRemoteNotification(final RemoteRegistrationListener listener);
    void registerLocalNotifications(final LocalRegistrationListener listener);

    void getNotificationAuthorizationStatus(final AuthorizationStatusCompletionHandler handler);

    void getNotificationAlertSetting(final SettingCompletionHandler handler);
    void getNotificationBadgeSetting(final SettingCompletionHandler handler);
    void getNotificationCriticalAlertSetting(final SettingCompletionHandler handler);
    void getNotificationSoundSetting(final SettingCompletionHandler handler);
    void getNotificationPreviewsSetting(final PreviewStatusCompletionHandler handler);

    /**
     * Scheduling reports its outcome through ScheduleListener instead of a return value.
     */
    void scheduleLocalNotification(final int id, final long time, final String title, final String message, final String icon,
                                   final ScheduleListener listener);
    void scheduleLocalNotification(final Map<String, String> params, final ScheduleListener listener);
    boolean cancelLocalNotification(final int id);
    void cancelAllLocalNotifications();
    int[] getLocalNotifications();
    long getLocalNotificationTime(int id);
    String getLocalNotificationTitle(int id);
    String getLocalNotificationMessage(int id);
    String getLocalNotificationIcon(int id);
    void getLocalNotificationUserInfo(int id, final NotificationUserInfoListener listener);
    void setNotificationAppStartListener(final NotificationAppStartListener listener);
    void removeNotificationAppStartListener(final NotificationAppStartListener listener);
    /**
     * FcmNotificationsApi implements this by setting a static flag in
     * FirebaseRemoteMessagingService, which suppresses remote notifications for the whole process.
     */
    void muteReceiver(final boolean mute);
}
