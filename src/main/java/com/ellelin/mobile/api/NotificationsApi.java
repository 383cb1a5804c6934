/*
 * Public facade for notifications that forwards most calls unchanged to the NotificationsProtocol
 * supplied by the concrete subclass. Scheduling, cancelling, listing and the setting queries
 * therefore behave as that implementation does. The exception is the permission state, which is
 * not asked of the implementation. It is kept as a string preference through the platform's
 * DeviceApi. Setting-query results arrive through whatever completion handlers the implementation
 * calls.
 */
package com.ellelin.mobile.api;

import com.ellelin.mobile.app.PlatformApisProvider;

import java.util.Map;

public abstract class NotificationsApi implements Api {
    /**
     * Set once by the subclass constructor and never replaced; every forwarding method
     * dereferences it, so it must be non-null.
     */
    private final NotificationsProtocol implementation;

    protected NotificationsApi(NotificationsProtocol implementation) {
        this.implementation = implementation;
    }

    public void commitNotificationsChanges()
    {
        implementation.commitNotificationsChanges();
    }
    public void registerLocalNotifications(LocalRegistrationListener listener)
    {
        implementation.registerLocalNotifications(listener);
    }

    public void registerRemoteNotification(RemoteRegistrationListener listener)
    {
        implementation.registerRemoteNotification(listener);
    }

    public int[] getLocalNotifications()
    {
        return implementation.getLocalNotifications();
    }

    public String getLocalNotificationTitle(int id)
    {
        return implementation.getLocalNotificationTitle(id);
    }

    public String getLocalNotificationMessage(int id)
    {
        return implementation.getLocalNotificationMessage(id);
    }

    public void getLocalNotificationUserInfo(int id, NotificationUserInfoListener listener)
    {
        implementation.getLocalNotificationUserInfo(id, listener);
    }

    public String getLocalNotificationIcon(int id)
    {
        return implementation.getLocalNotificationIcon(id);
    }

    public long getLocalNotificationTime(int id)
    {
        return implementation.getLocalNotificationTime(id);
    }

    public boolean cancelLocalNotification(int id)
    {
        return implementation.cancelLocalNotification(id);
    }

    public void cancelAllLocalNotifications()
    {
        implementation.cancelAllLocalNotifications();
    }

    public void muteReceiver(boolean mute)
    {
        implementation.muteReceiver(mute);
    }

    public int scheduleLocalNotification(int id, long seconds, String title, String msg, String icon)
    {
        return implementation.scheduleLocalNotification(id, seconds, title, msg, icon);
    }
    public int scheduleLocalNotification(Map<String, String> userInfo)
    {
        return implementation.scheduleLocalNotification(userInfo);
    }

    /**
     * Registration and removal are both delegated, so the implementation decides what adding the
     * same listener twice, or removing an unknown one, does.
     */
    public void setNotificationAppStartListener(NotificationAppStartListener listener) {
        implementation.setNotificationAppStartListener(listener);
    }

    public void removeNotificationAppStartListener(NotificationAppStartListener listener) {
        implementation.removeNotificationAppStartListener(listener);
    }

    /**
     * Reads the preference written by setNotificationPermissionState and maps it back to a
     * constant. When nothing was stored, the "UNKNOWN" default is read, neither comparison
     * matches, and the result is UNKNOWN.
     */
    public NotificationsPermissionState getNotificationPermissionState() {
        DeviceApi deviceApi = (DeviceApi) PlatformApisProvider.platform().getApi(DeviceApi.class);
        String permission = deviceApi.getStringPreference("NotificationPermissionState", "UNKNOWN");

        // Compares against the end of each constant's name. A stored "DENIED" fails against
        // "ALLOWED", then matches "DENIED" on the next test, returning DENIED.
        if (NotificationsPermissionState.ALLOWED.toString().endsWith(permission)) {
            return NotificationsPermissionState.ALLOWED;
        } else if (NotificationsPermissionState.DENIED.toString().endsWith(permission)) {
            return NotificationsPermissionState.DENIED;
        } else {
            return NotificationsPermissionState.UNKNOWN;
        }
    }

    /**
     * Stores the constant's type string under the same key the getter reads; state must be
     * non-null because toString is called on it.
     */
    public void setNotificationPermissionState(NotificationsPermissionState state) {
        DeviceApi deviceApi = (DeviceApi) PlatformApisProvider.platform().getApi(DeviceApi.class);

        deviceApi.putStringPreference("NotificationPermissionState", state.toString());
    }


    public void getNotificationAlertSetting(SettingCompletionHandler completionHandler) {
        implementation.getNotificationAlertSetting(completionHandler);
    }

    public void getNotificationAuthorizationStatus(AuthorizationStatusCompletionHandler completionHandler) {
        implementation.getNotificationAuthorizationStatus(completionHandler);
    }

    public void getNotificationBadgeSetting(SettingCompletionHandler completionHandler) {
        implementation.getNotificationBadgeSetting(completionHandler);
    }

    public void getNotificationPreviewsSetting(PreviewStatusCompletionHandler completionHandler) {
        implementation.getNotificationPreviewsSetting(completionHandler);
    }

    public void getNotificationCriticalAlertSetting(SettingCompletionHandler completionHandler) {
        implementation.getNotificationCriticalAlertSetting(completionHandler);
    }

    public void getNotificationSoundSetting(SettingCompletionHandler completionHandler) {
        implementation.getNotificationSoundSetting(completionHandler);
    }

    /**
     * Compares class identity, so only NotificationsApi.class itself returns true; a subclass or
     * any other Api class returns false.
     */
    public <T extends Api> boolean haveSupport(Class<T> apiClass) {
        return NotificationsApi.class == apiClass;
    }

}
