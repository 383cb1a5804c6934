/*
 * Contract that a platform notification backend fulfils; NotificationsApi forwards every method
 * declared here to an instance of it. It covers scheduling and cancelling local notifications, and
 * reading their title, message, icon and time by ID. It also covers local and remote registration,
 * app-start listener registration, and setting queries that answer through completion handlers
 * instead of return values.
 */
package com.ellelin.mobile.api;

import java.util.Map;

public interface NotificationsProtocol {
    int scheduleLocalNotification(int id, long seconds, String title, String msg, String icon);
    int scheduleLocalNotification(Map<String, String> userInfo);
    boolean cancelLocalNotification(int id);
    void cancelAllLocalNotifications();

    void muteReceiver(boolean mute);

    int[] getLocalNotifications();
    String getLocalNotificationTitle(int pid);
    String getLocalNotificationMessage(int pid);
    /**
     * User info is delivered through the listener rather than returned.
     */
    void getLocalNotificationUserInfo(int pid, NotificationUserInfoListener listener);

    String getLocalNotificationIcon(int pid);
    long getLocalNotificationTime(int pid);

    void commitNotificationsChanges();
    void registerLocalNotifications(LocalRegistrationListener listener);
    void registerRemoteNotification(RemoteRegistrationListener listener);

    void setNotificationAppStartListener(NotificationAppStartListener listener);

    void removeNotificationAppStartListener(NotificationAppStartListener listener);

    void getNotificationAlertSetting(SettingCompletionHandler completionHandler);
    void getNotificationAuthorizationStatus(AuthorizationStatusCompletionHandler completionHandler);
    void getNotificationBadgeSetting(SettingCompletionHandler completionHandler);
    void getNotificationPreviewsSetting(PreviewStatusCompletionHandler completionHandler);
    void getNotificationCriticalAlertSetting(SettingCompletionHandler completionHandler);
    void getNotificationSoundSetting(SettingCompletionHandler completionHandler);
}
