/*
 * Supplies a NotificationsApi backed by a protocol that does nothing. Each call returns at once
 * with a neutral value: false, null, 0 or an empty array. No listener or completion handler passed
 * in is ever invoked, so code holding this API can call any method without side effects.
 */
package com.ellelin.mobile.api;

import java.util.Map;

public class DummyNotificationsApi extends NotificationsApi {

    public DummyNotificationsApi() {
        // The no-op protocol is created for each instance and handed to the NotificationsApi
        // constructor.
        super(new DummyNotificationsProtocol());
    }

    /**
     * Holds no state and stores none of its arguments, so registered listeners are dropped and
     * nothing is kept between calls.
     */
    private static final class DummyNotificationsProtocol implements NotificationsProtocol {

        @Override
        public void cancelAllLocalNotifications() {

        }

        @Override
        public boolean cancelLocalNotification(int handle) {
            // Always answers false, for any handle.
            return false;
        }

        @Override
        public void commitNotificationsChanges() {

        }

        @Override
        public String getLocalNotificationIcon(int handle) {
            return null;
        }

        @Override
        public String getLocalNotificationMessage(int handle) {
            return null;
        }

        @Override
        public long getLocalNotificationTime(int handle) {
            return 0;
        }

        @Override
        public String getLocalNotificationTitle(int handle) {
            return null;
        }

        @Override
        public void getLocalNotificationUserInfo(int handle, NotificationUserInfoListener listener) {

        }

        @Override
        public int[] getLocalNotifications() {
            // An empty array rather than null, so callers can loop over the result without a null
            // check.
            return new int[0];
        }

        @Override
        public void getNotificationAlertSetting(SettingCompletionHandler completionHandler) {

        }

        @Override
        public void getNotificationAuthorizationStatus(AuthorizationStatusCompletionHandler completionHandler) {

        }

        @Override
        public void getNotificationBadgeSetting(SettingCompletionHandler completionHandler) {

        }

        @Override
        public void getNotificationCriticalAlertSetting(SettingCompletionHandler completionHandler) {

        }

        @Override
        public void getNotificationPreviewsSetting(PreviewStatusCompletionHandler completionHandler) {

        }

        @Override
        public void getNotificationSoundSetting(SettingCompletionHandler completionHandler) {

        }

        @Override
        public void muteReceiver(boolean mute) {

        }

        @Override
        public void registerLocalNotifications(LocalRegistrationListener listener) {

        }

        @Override
        public void registerRemoteNotification(RemoteRegistrationListener listener) {

        }

        @Override
        public void removeNotificationAppStartListener(NotificationAppStartListener listener) {

        }

        @Override
        public int scheduleLocalNotification(int globalHandle, long timeMillis, String message, String title, String largeIconResource) {
            // Returns handle 0 for every request, and nothing is scheduled. Later lookups by this
            // handle still give null or 0.
            return 0;
        }

        @Override
        public int scheduleLocalNotification(Map<String, String> localInfo) {
            return 0;
        }

        @Override
        public void setNotificationAppStartListener(NotificationAppStartListener listener) {

        }
    }
}
