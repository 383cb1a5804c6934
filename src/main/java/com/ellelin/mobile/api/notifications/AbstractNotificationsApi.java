/*
 * Implements the platform side of the notifications protocol. It schedules, cancels and queries
 * local notifications through NotificationsStorage and AndroidNotification. Before registration it
 * asks for the POST_NOTIFICATIONS permission, and it passes a notification's user info to the app
 * when an activity is opened from a notification. Schedule and cancel-all requests run one at a
 * time on a single-thread executor, while the getters read storage on the caller's thread. Intents
 * reach handleIntent from onStart and onNewIntent, and their payload is held until the native app
 * has started and an app start listener is set, whichever happens last.
 */
package com.ellelin.mobile.api.notifications;

import static android.Manifest.permission.POST_NOTIFICATIONS;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;

import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.ActivityLifecycleListener;
import com.ellelin.mobile.android.AndroidModules;
import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.android.Log;
import com.ellelin.mobile.android.NativeApp;
import com.ellelin.mobile.android.NativeAppListener;
import com.ellelin.mobile.android.NewIntentListener;
import com.ellelin.mobile.api.NotificationsPermissionState;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

abstract class AbstractNotificationsApi implements ActivityLifecycleListener,
        NotificationsProtocol, NativeAppListener, NewIntentListener {

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult handles only results
     * that carry this code.
     */
    protected static final int POST_NOTIFICATIONS_REQUEST_CODE = 1900;
    public final static Log LOG = AndroidLog.forClass(AbstractNotificationsApi.class);

    /**
     * Static, so the channel setup in onCreate runs at most once per process, even if several
     * instances receive onCreate.
     */
    private static boolean isInitialized = false;

    protected final RenderingThreadRunner renderingThreadRunner = new RenderingThreadRunner();

    /**
     * Icon name used when the requested icon is null or has no mipmap resource.
     */
    private final String defaultIcon;
    private boolean isNativeAppStarted = false;
    private NotificationAppStartListener appStartListener = null;
    /**
     * Payload from the last notification intent, kept until sendNotificationData can hand it over.
     * A newer intent overwrites a payload that has not been delivered.
     */
    private byte[] notificationData = null;
    /**
     * Listeners waiting for the POST_NOTIFICATIONS result. Because these are sets, a listener
     * registered twice is answered once.
     */
    private final Set<LocalRegistrationListener> localRegistrationListeners = new HashSet<>();
    private final Set<RemoteRegistrationListener> remoteRegistrationListeners = new HashSet<>();

    protected final BaseActivity context;
    private final NotificationSettings notificationSettings;
    private final NotificationsStorage notificationsStorage;
    private final NotificationManager notificationManager;
    /**
     * Single thread, so scheduling, cancel-all and the wait in cancelLocalNotification run in the
     * order they were queued.
     */
    private final Executor localNotificationsExecutor = Executors.newSingleThreadExecutor();

    /**
     * Registers this object for activity lifecycle, new intent and native app start callbacks. It
     * therefore needs AndroidModules.getContext to return the activity already.
     */
    AbstractNotificationsApi(String defaultIcon) {
        this.defaultIcon = defaultIcon;
        this.context = AndroidModules.getContext();
        this.context.addListener(this);
        this.context.addNewIntentListener(this);
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.notificationSettings = new NotificationSettings(context, notificationManager);
        NativeApp.addNativeAppListener(this);
        this.notificationsStorage = NotificationsStorage.getInstance(context);
    }

    /**
     * Creates the channel only when none exists under the id, so the call does nothing on later
     * launches.
     */
    private void createNotificationsChannel(){
        if (notificationManager.getNotificationChannel(AndroidNotificationsConsts.NOTIFICATION_CHANNEL_ID) == null) {
            NotificationChannel channel = new NotificationChannel(AndroidNotificationsConsts.NOTIFICATION_CHANNEL_ID, AndroidNotificationsConsts.NOTIFICATION_CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private void handleIntent(Intent intent) {
        boolean isLocal = false;
        int id = -1;
        // The extra is removed after it is read, so the same launch intent, handled again on a
        // later onStart, does not deliver the payload twice.
        if (intent != null && intent.hasExtra(AndroidNotificationsConsts.NOTIFICATION_INFO)) {
            // The JSON text is turned into bytes with the platform default charset.
            notificationData = intent.getStringExtra(AndroidNotificationsConsts.NOTIFICATION_INFO).getBytes();
            sendNotificationData();
            intent.removeExtra(AndroidNotificationsConsts.NOTIFICATION_INFO);
        }
        // A local notification without user info carries no payload, but its record goes too.
        if (intent != null) {
            isLocal = intent.getBooleanExtra(AndroidNotificationsConsts.NOTIFICATION_IS_LOCAL, false);
            // The id is -1 when the intent has none. The local flag is removed so that a repeated
            // onStart does not remove the record again.
            id = intent.getIntExtra(AndroidNotificationsConsts.NOTIFICATION_ID, -1);
            intent.removeExtra(AndroidNotificationsConsts.NOTIFICATION_IS_LOCAL);
        }

        if (isLocal) {
            notificationsStorage.removeNotification(id);
        }
    }

    /**
     * Delivers only when a payload is pending, the native app has started and a listener is set.
     * The payload is cleared after delivery, so each one reaches the listener once. For example,
     * an intent that arrives before start is kept and later sent by onNativeAppStarted.
     */
    private void sendNotificationData() {
        if (notificationData != null && isNativeAppStarted && appStartListener != null) {
            appStartListener.onStartFromNotification(notificationData);
            notificationData = null;
        }
    }

    @Override
    public void cancelAllLocalNotifications() {
        // Returns at once. The task is queued behind earlier schedule tasks, so notifications
        // scheduled just before are cancelled too. cancelAll removes shown notifications, the loop
        // removes pending alarms, and then storage is emptied.
        localNotificationsExecutor.execute(() -> {
            notificationManager.cancelAll();
            for (AndroidNotification notification : notificationsStorage.getAllNotifications()) {
                notification.cancel(context);
            }
            notificationsStorage.removeAllNotifications();
        });
    }

    /**
     * Runs on the caller's thread once the executor has run the calls queued before it, so a
     * notification scheduled just before is found. Returns true only if a stored record existed.
     */
    @Override
    public boolean cancelLocalNotification(int id) {
        CountDownLatch queuedBefore = new CountDownLatch(1);
        localNotificationsExecutor.execute(queuedBefore::countDown);
        // If the thread is interrupted, the wait ends early and the interrupt flag is restored;
        // the cancel still goes ahead.
        try {
            queuedBefore.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Removes a shown notification with this id even when no stored record exists; in that
        // case the method returns false.
        notificationManager.cancel(id);
        AndroidNotification notification = notificationsStorage.removeNotification(id);
        if (notification != null) {
            notification.cancel(context);
            return true;
        }
        return false;
    }

    @Override
    public String getLocalNotificationIcon(int id) {
        // The getters read storage on the caller's thread without waiting for the executor. An
        // unknown id gives null, or -1 for the time, which is in milliseconds.
        AndroidNotification notification = notificationsStorage.getNotification(id);
        return notification != null ? notification.getIcon() : null;
    }

    @Override
    public String getLocalNotificationMessage(int id) {
        AndroidNotification notification = notificationsStorage.getNotification(id);
        return notification != null ? notification.getMessage() : null;

    }

    @Override
    public long getLocalNotificationTime(int id) {
        AndroidNotification notification = notificationsStorage.getNotification(id);
        return notification != null ? notification.getTime() : -1;
    }

    @Override
    public String getLocalNotificationTitle(int id) {
        AndroidNotification notification = notificationsStorage.getNotification(id);
        return notification != null ? notification.getTitle() : null;
    }

    @Override
    public void getLocalNotificationUserInfo(int id, NotificationUserInfoListener listener) {
        // The listener is called synchronously, with null when the id is unknown.
        AndroidNotification notification = notificationsStorage.getNotification(id);
        listener.onSuccess(notification != null ? notification.getUserInfo() : null);
    }

    @Override
    public int[] getLocalNotifications() {
        return notificationsStorage.getNotificationsIds();
    }

    @Override
    public void getNotificationAlertSetting(SettingCompletionHandler handler) {
        notificationSettings.getNotificationAlertSetting(handler);
    }

    @Override
    public void getNotificationAuthorizationStatus(AuthorizationStatusCompletionHandler handler) {
        notificationSettings.getNotificationAuthorizationStatus(handler);
    }

    @Override
    public void getNotificationBadgeSetting(SettingCompletionHandler handler) {
        notificationSettings.getNotificationBadgeSetting(handler);
    }

    @Override
    public void getNotificationCriticalAlertSetting(SettingCompletionHandler handler) {
        notificationSettings.getNotificationCriticalAlertSetting(handler);
    }

    public NotificationsPermissionState getNotificationPermissionState(){
        return NotificationsPermissionState.DENIED;
    }

    @Override
    public void getNotificationPreviewsSetting(PreviewStatusCompletionHandler handler) {
        notificationSettings.getNotificationPreviewsSetting(handler);
    }

    @Override
    public void getNotificationSoundSetting(SettingCompletionHandler handler) {
        notificationSettings.getNotificationSoundSetting(handler);
    }

    @Override
    public void onCreate() {
        if (isInitialized) {
            return;
        }
        isInitialized = true;
        createNotificationsChannel();
    }

    @Override
    public void onNativeAppStarted() {
        isNativeAppStarted = true;
        // Starting is a one-time event, so the listener is removed. Any payload held since onStart
        // is delivered now if an app start listener is set.
        NativeApp.removeNativeAppListener(this);
        sendNotificationData();
    }

    @Override
    public void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Handles only this class's own request, and only when the first permission is
        // POST_NOTIFICATIONS. Returning true tells the caller the result was consumed.
        if (requestCode == POST_NOTIFICATIONS_REQUEST_CODE &&
                permissions.length > 0 && grantResults.length > 0 &&
                permissions[0].equals(POST_NOTIFICATIONS)) {

            // Listener callbacks and remote registration run through the rendering thread runner,
            // not on the thread that delivered the result.
            renderingThreadRunner.run(new Runnable() {
                @Override
                public void run() {
                    // Every waiting listener of both kinds gets the same outcome, taken from the
                    // first grant result. When the permission is granted, remote listeners go on
                    // to the subclass registration.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        for (LocalRegistrationListener listener : localRegistrationListeners) {
                            listener.onSuccess();
                        }
                        for (RemoteRegistrationListener listener : remoteRegistrationListeners) {
                            registerForRemoteNotifications(listener);
                        }
                    } else {
                        for (LocalRegistrationListener listener : localRegistrationListeners) {
                            listener.onFail(NotificationsError.NOTIFICATIONS_DECLINED, "POST_NOTIFICATIONS permission is not granted");
                        }
                        for (RemoteRegistrationListener listener : remoteRegistrationListeners) {
                            listener.onFail(NotificationsError.NOTIFICATIONS_DECLINED, "POST_NOTIFICATIONS permission is not granted");
                        }
                    }
                    // The sets are cleared after one result, so each listener is answered once and
                    // a later request starts new sets.
                    localRegistrationListeners.clear();
                    remoteRegistrationListeners.clear();
                }
            });
            return true;
        }
        return false;
    }

    @Override
    public void onStart() {
        // Handles the intent the activity was started with. Because handleIntent removes the
        // extras, later onStart calls do not repeat the work.
        handleIntent(context.getIntent());
    }

    @Override
    public void registerLocalNotifications(LocalRegistrationListener listener) {
        // Before Android 13 (API 33, TIRAMISU) there is no runtime notification permission, so
        // registration succeeds at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            listener.onSuccess();
            return;
        }

        if (context.checkSelfPermission(POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED){
            listener.onSuccess();
        } else {
            // Each call made while the permission is missing sends a new request. All queued
            // listeners are answered by the first matching result.
            localRegistrationListeners.add(listener);
            context.requestPermissions(new String[]{POST_NOTIFICATIONS}, POST_NOTIFICATIONS_REQUEST_CODE);
        }
    }

    /**
     * Final, so subclasses supply only registerForRemoteNotifications. The permission gate is the
     * same as for local registration.
     */
    @Override
    public final void registerRemoteNotification(RemoteRegistrationListener listener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            registerForRemoteNotifications(listener);
            return;
        }

        if (context.checkSelfPermission(POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED){
            registerForRemoteNotifications(listener);
        } else {
            remoteRegistrationListeners.add(listener);
            context.requestPermissions(new String[]{POST_NOTIFICATIONS}, POST_NOTIFICATIONS_REQUEST_CODE);
        }
    }

    @Override
    public void removeNotificationAppStartListener(NotificationAppStartListener notificationAppStartListener) {
        // The argument must not be null, because equals is called on it. A listener other than the
        // current one leaves the current one in place.
        if (notificationAppStartListener.equals(appStartListener)) {
            appStartListener = null;
        }
    }

    @Override
    public void scheduleLocalNotification(Map<String, String> notificationInfo, ScheduleListener listener) {
        // Removes the reserved keys id, time, title, message and icon from the caller's map; the
        // remaining entries become user info. A missing or non-numeric id or time fails the call.
        localNotificationsExecutor.execute(() -> {
            // Runs later on the executor, so the caller's map is read and changed after this
            // method has returned.
            try {
                scheduleLocalNotification(Integer.valueOf(notificationInfo.remove("id")),
                        Long.valueOf(notificationInfo.remove("time")),
                        notificationInfo.remove("title"),
                        notificationInfo.remove("message"),
                        notificationInfo.remove("icon"), notificationInfo, listener);
            } catch (NumberFormatException e) {
                listener.onFail(NotificationsError.NOTIFICATION_PLANNING_ERROR, e.getMessage());
            }
        });
    }

    @Override
    public void setNotificationAppStartListener(NotificationAppStartListener notificationAppStartListener) {
        // Delivers a payload that arrived before any listener was set, provided the native app has
        // started.
        appStartListener = notificationAppStartListener;
        sendNotificationData();
    }

    public void setNotificationPermissionState(NotificationsPermissionState status) {
    }



    @Override
    public void scheduleLocalNotification(int id, long time, String title, String message, String icon, ScheduleListener listener) {
        // Queued with null user info, so AndroidNotification.schedule adds no layout, button or
        // user info extras.
        localNotificationsExecutor.execute(() -> scheduleLocalNotification(id, time, title, message, icon, null, listener));
    }

    private void scheduleLocalNotification(int id, long time, String title, String message, String icon, Map<String, String> notificationInfo, ScheduleListener listener) {
        // Looks up the icon name as a mipmap resource. A null or unknown name gives 0, and then
        // the default icon is used.
        int iconId = icon != null ? context.getResources().getIdentifier(icon,
                "mipmap", context.getPackageName()) : 0;
        // For example, a time of 60 seconds becomes 60000 ms, which is the alarm time and,
        // together with the id, the source of the broadcast request code.
        AndroidNotification notification = new AndroidNotification(id, time * 1000, // seconds to milliseconds
                title, message, iconId > 0 ? icon : defaultIcon, notificationInfo);
        try {
            // A rescheduled id replaces its earlier alarm, which is found by the earlier time.
            AndroidNotification previous = notificationsStorage.getNotification(id);
            if (previous != null) {
                previous.cancel(context);
            }
            notification.schedule(context);
            // The record is saved only after the alarm is set, so a failed schedule stores no
            // record for the new notification. Listener callbacks run on the executor thread.
            notificationsStorage.saveNotification(notification, id);
            listener.onSuccess(id);
        } catch (Throwable e) {
            listener.onFail(NotificationsError.NOTIFICATION_PLANNING_ERROR, e.getMessage());
        }
    }

    /**
     * Called for remote registration once the permission is known to be granted, or at once before
     * Android 13. After a permission dialog it runs on the rendering thread.
     */
    protected abstract void registerForRemoteNotifications(RemoteRegistrationListener remoteRegistrationListener);
}
