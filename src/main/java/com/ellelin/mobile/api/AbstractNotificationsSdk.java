/*
 * Keeps a registry of local notifications keyed by id, saves it to shared preferences as delimited
 * strings, and passes a notification payload from a launch intent to a listener once the native
 * app has started. Activity callbacks drive loading. onCreate runs its body once per process,
 * guarded by a static flag, to load saved notifications and create the channel. onStart reloads
 * saved notifications and inspects the launch intent. Scheduling and cancelling update the map,
 * rewrite and commit the whole saved set, then run the notification's own schedule or cancel
 * through renderingThreadRunner. On Android 13 and later, registration asks for POST_NOTIFICATIONS
 * and holds listeners until the permission result arrives.
 */
package com.ellelin.mobile.api;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.ActivityLifecycleListener;
import com.ellelin.mobile.android.AndroidModules;
import com.ellelin.mobile.android.AndroidPreferences;
import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.android.Log;
import com.ellelin.mobile.android.NativeApp;
import com.ellelin.mobile.android.NativeAppListener;
import com.ellelin.mobile.android.NewIntentListener;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractNotificationsSdk implements NotificationsProtocol, ActivityLifecycleListener,
        NativeAppListener, NewIntentListener {

    /**
     * Written next to saved notifications under the NOTIFICATION_PARSING_VERSION key; loading does
     * not read it back.
     */
    private static final String NOTIFICATION_PARSING_VERSION = "1";

    /**
     * Delimiter between the six fields of a saved notification; loading splits each stored string
     * on this sequence.
     */
    private static final String SEPARATOR = ";;;";

    protected static final Log LOG = AndroidLog.forClass(AndroidNotificationsSdk.class);

    /**
     * Static, so it is shared by all instances: after any instance has seen onCreate, later
     * instances skip the initial load and channel creation there.
     */
    private static boolean isInitialized = false;

    protected final RenderingThreadRunner renderingThreadRunner = new RenderingThreadRunner();

    /**
     * In-memory registry keyed by notification uid; getters read from it and every save rewrites
     * preferences from it.
     */
    private final Map<Integer, AndroidNotification> notifications = new HashMap<Integer, AndroidNotification>();

    /**
     * One editor is reused for all staged writes; they reach storage only when
     * commitNotificationsChanges calls commit.
     */
    private final SharedPreferences.Editor prefsEditor;

    protected final BaseActivity context;

    private final String defaultIcon;

    private boolean isNativeAppStarted = false;

    private NotificationAppStartListener appStartListener = null;

    /**
     * Payload taken from a launch intent, held until the native app has started and a listener is
     * set, then cleared so it is delivered once.
     */
    private byte[] notificationData = null;

    protected static final int POST_NOTIFICATIONS_REQUEST_CODE = 1900;

    /**
     * Listeners waiting on the permission result; as sets, a listener added twice is notified
     * once, and both sets are emptied after any matching result.
     */
    private final Set<LocalRegistrationListener> localRegistrationListeners = new HashSet<>();

    private final Set<RemoteRegistrationListener> remoteRegistrationListeners = new HashSet<>();

    private final NotificationManager notificationManager;

    private final NotificationSettings notificationSettings;

    private final AndroidPreferences preferences;

    /**
     * Casts the provided context to BaseActivity, so construction fails with a ClassCastException
     * if it is any other kind of context. It then registers for lifecycle, new-intent and
     * native-app-start callbacks.
     */
    AbstractNotificationsSdk(String defaultIcon) {
        context = (BaseActivity) AndroidModules.ContextProvider.getContext();
        context.addListener(this);
        context.addNewIntentListener(this);

        preferences = new AndroidPreferences(context);
        prefsEditor = preferences.getPreferences().edit();
        this.defaultIcon = defaultIcon;

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationSettings = new NotificationSettings(context, notificationManager);
        NativeApp.addNativeAppListener(this);
    }

    @Override
    public void onNativeAppStarted() {
        isNativeAppStarted = true;
        NativeApp.removeNativeAppListener(this);
        sendNotificationData();
    }

    @Override
    public void onCreate() {
        if (isInitialized) {
            return;
        }
        isInitialized = true;

        loadLocalNotificationsFromPrefs();
        createNotificationsChannel();
    }

    @Override
    public void onStart() {
        handleIntent(context.getIntent());
        loadLocalNotificationsFromPrefs();
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    @Override
    public boolean onRequestPermissionsResult(final int requestCode, String[] permissions, final int[] grantResults) {
        if (requestCode == POST_NOTIFICATIONS_REQUEST_CODE &&
                permissions.length > 0 &&
                grantResults.length > 0 &&
                permissions[0].equals(Manifest.permission.POST_NOTIFICATIONS)) {
            renderingThreadRunner.run(new Runnable() {
                @Override
                public void run() {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        for (LocalRegistrationListener listener : localRegistrationListeners) {
                            listener.onSuccess();
                        }
                        for (RemoteRegistrationListener listener : remoteRegistrationListeners) {
                            registerForRemoteNotifications(listener);
                        }
                    } else {
                        for (LocalRegistrationListener listener : localRegistrationListeners) {
                            listener.onFail();
                        }
                        for (RemoteRegistrationListener listener : remoteRegistrationListeners) {
                            listener.onFail("POST_NOTIFICATIONS permission is not granted");
                        }
                    }

                    localRegistrationListeners.clear();
                    remoteRegistrationListeners.clear();
                }
            });
            return true;
        }
        return false;
    }

    @Override
    public void cancelAllLocalNotifications() {
        notificationManager.cancelAll();
        final List<AndroidNotification> notificationsToCancel = new ArrayList<AndroidNotification>(notifications.values());
        while (!notificationsToCancel.isEmpty()) {
            final AndroidNotification notification = notificationsToCancel.remove(notificationsToCancel.size() - 1);
            cancel(notification);
        }
        notifications.clear();
        saveLocalNotificationsToPrefs();
        commitNotificationsChanges();
    }

    @Override
    public boolean cancelLocalNotification(int id) {
        notificationManager.cancel(id);
        final AndroidNotification notification = notifications.get(id);
        if (notification != null) {
            cancel(notification);
            return true;
        }
        return false;
    }

    @Override
    public void commitNotificationsChanges() {
        if (prefsEditor != null) {
            prefsEditor.commit();
            LOG.debug("commit to SharedPreferences.");
        }
    }

    @Override
    public String getLocalNotificationIcon(int id) {
        final AndroidNotification notification = notifications.get(id);
        return notification != null ? notification.getIcon() : null;
    }

    @Override
    public String getLocalNotificationMessage(int id) {
        final AndroidNotification notification = notifications.get(id);
        return notification != null ? notification.getMessage() : null;
    }

    @Override
    public long getLocalNotificationTime(int id) {
        final AndroidNotification notification = notifications.get(id);
        return notification != null ? notification.getTime() : -1;
    }

    @Override
    public String getLocalNotificationTitle(int id) {
        final AndroidNotification notification = notifications.get(id);
        return notification != null ? notification.getTitle() : null;
    }

    @Override
    public void getLocalNotificationUserInfo(int id, NotificationUserInfoListener listener) {
        final AndroidNotification notification = notifications.get(id);
        listener.onSuccess(notification != null ? notification.getUserInfo() : null);
    }

    @Override
    public int[] getLocalNotifications() {
        final Set<Integer> list = notifications.keySet();
        final int[] array = new int[list.size()];
        int i = 0;
        for (Integer item : list) {
            array[i] = item;
            i++;
        }
        return array;
    }

    @Override
    public void getNotificationAlertSetting(SettingCompletionHandler completionHandler) {
        notificationSettings.getNotificationAlertSetting(completionHandler);
    }

    @Override
    public void getNotificationAuthorizationStatus(AuthorizationStatusCompletionHandler completionHandler) {
        notificationSettings.getNotificationAuthorizationStatus(completionHandler);
    }

    @Override
    public void getNotificationBadgeSetting(SettingCompletionHandler completionHandler) {
        notificationSettings.getNotificationBadgeSetting(completionHandler);
    }

    @Override
    public void getNotificationCriticalAlertSetting(SettingCompletionHandler completionHandler) {
        notificationSettings.getNotificationCriticalAlertSetting(completionHandler);
    }

    public NotificationsPermissionState getNotificationPermissionState() {
        return NotificationsPermissionState.DENIED;
    }

    public void setNotificationPermissionState(NotificationsPermissionState state) {
    }

    @Override
    public void getNotificationPreviewsSetting(PreviewStatusCompletionHandler completionHandler) {
        notificationSettings.getNotificationPreviewsSetting(completionHandler);
    }

    @Override
    public void getNotificationSoundSetting(SettingCompletionHandler completionHandler) {
        notificationSettings.getNotificationSoundSetting(completionHandler);
    }

    @Override
    public void registerLocalNotifications(LocalRegistrationListener listener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            listener.onSuccess();
            return;
        }

        if (context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            listener.onSuccess();
        } else {
            localRegistrationListeners.add(listener);
            context.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, POST_NOTIFICATIONS_REQUEST_CODE);
        }
    }

    @Override
    public final void registerRemoteNotification(RemoteRegistrationListener listener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            registerForRemoteNotifications(listener);
            return;
        }

        if (context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            registerForRemoteNotifications(listener);
        } else {
            remoteRegistrationListeners.add(listener);
            context.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, POST_NOTIFICATIONS_REQUEST_CODE);
        }
    }

    /**
     * Called directly when permission is already in place, or from the permission-result runnable
     * after a grant.
     */
    protected abstract void registerForRemoteNotifications(RemoteRegistrationListener listener);

    @Override
    public void removeNotificationAppStartListener(NotificationAppStartListener listener) {
        if (listener.equals(appStartListener)) {
            appStartListener = null;
        }
    }

    @Override
    public int scheduleLocalNotification(Map<String, String> parameters) {
        return scheduleLocalNotification(
                Integer.valueOf(parameters.remove("id")),
                Long.valueOf(parameters.remove("time")),
                parameters.remove("title"),
                parameters.remove("message"),
                parameters.remove("icon"),
                parameters
        );
    }

    @Override
    public void setNotificationAppStartListener(NotificationAppStartListener listener) {
        appStartListener = listener;
        sendNotificationData();
    }

    @Override
    public int scheduleLocalNotification(int id, long time, String title, String message, String icon) {
        return scheduleLocalNotification(id, time, title, message, icon, null);
    }

    /**
     * The time argument is in seconds and is stored as milliseconds (times 1000). A null icon
     * falls back to defaultIcon. Reusing an id replaces the earlier entry, because schedule puts
     * by uid.
     */
    private int scheduleLocalNotification(int id, long time, String title, String message, String icon, Map<String, String> userInfo) {
        final AndroidNotification notification = new AndroidNotification(id, time * 1000, title, message,
                icon != null ? icon : defaultIcon,
                userInfo

        );
        schedule(notification);
        return id;
    }

    /**
     * The payload is encoded to bytes with the platform default charset. The extra is removed
     * afterwards so that a later onStart, which reads the same activity intent again, does not
     * deliver it twice.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            if (intent.hasExtra("notification-user-info")) {
                notificationData = intent.getStringExtra("notification-user-info").getBytes();
                sendNotificationData();
                intent.removeExtra("notification-user-info");
            }
        }
    }

    private void createNotificationsChannel() {
        // Channels exist only from Android 8.0. The channel is created only when none exists under
        // this id, so repeated calls change nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = notificationManager.getNotificationChannel("NOTIFICATION_CHANNEL_ID");
            if (channel == null) {
                channel = new NotificationChannel("NOTIFICATION_CHANNEL_ID", "NOTIFICATION_CHANNEL",
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Saved layout: LOCAL_NOTIFICATIONS_COUNT holds n, and NOTIFICATION_0 to NOTIFICATION_n-1 hold
     * the entries; missing slots are skipped. The stored time is already in milliseconds, so it is
     * not multiplied again. Example: "7;;;60000;;;ic;;;Hi;;;;;;{"k":"v"}" gives id 7, time 60000,
     * message "" and user info {k:"v"}.
     */
    private void loadLocalNotificationsFromPrefs() {
        notifications.clear();

        final SharedPreferences prefs = preferences.getPreferences();
        final int count = prefs.getInt("LOCAL_NOTIFICATIONS_COUNT", 0);
        for (int i = 0; i < count; ++i) {
            final String key = "NOTIFICATION_" + i;
            final String value = prefs.getString(key, null);
            if (value != null) {
                // Stored as: uid;;;time;;;icon;;;title;;;message;;;userInfoJson
                final String[] valueParts = value.split(SEPARATOR);

                final int id = Integer.parseInt(valueParts[0]);
                final long time = Long.parseLong(valueParts[1]);
                final String icon = valueParts[2];
                final String title = valueParts[3];
                final String message = valueParts[4];
                final String userInfoStr = valueParts[5];

                final Map<String, String> userInfo = new HashMap<String, String>();
                // Each user-info value is cast to String. If the JSON fails to parse, the error is
                // logged and the notification keeps whatever entries were read before the failure.
                try {
                    JSONObject userInfoJsonObject = new JSONObject(userInfoStr);
                    Iterator<String> keys = userInfoJsonObject.keys();
                    while (keys.hasNext()) {
                        String userInfoKey = keys.next();
                        userInfo.put(userInfoKey, (String) userInfoJsonObject.get(userInfoKey));
                    }
                } catch (JSONException e) {
                    LOG.error("Parse notification exception, message: " + e.getMessage());
                }

                final AndroidNotification notification = new AndroidNotification(id, time, title, message, icon, userInfo);
                notifications.put(notification.getUid(), notification);
            }
        }
    }

    /**
     * Only stages the removal; nothing is written until a commit.
     */
    private void remove(String key) {
        if (prefsEditor != null) {
            prefsEditor.remove(key);
            LOG.debug(String.format("remove [key: %s] from SharedPreferences.", key));
        }
    }

    /**
     * Uses the count already in storage to know how many indexed keys to stage for removal, so
     * earlier entries disappear even when the new set is smaller.
     */
    private void removeLocalNotificationsFromPrefs() {
        if (prefsEditor != null) {
            final SharedPreferences prefs = preferences.getPreferences();
            final int count = prefs.getInt("LOCAL_NOTIFICATIONS_COUNT", 0);
            for (int i = 0; i < count; ++i) {
                final String key = "NOTIFICATION_" + i;
                prefsEditor.remove(key);
            }
            prefsEditor.remove("LOCAL_NOTIFICATIONS_COUNT");
        }
    }

    @Deprecated
    private void removeOldHandleKeys() {
        remove("NHK");
    }

    /**
     * Rewrites the whole saved set but only stages the changes; callers commit. Old keys are
     * removed first; on this editor, a later put to the same key takes effect over the earlier
     * remove. With an empty map, the count stays removed, so a reload yields nothing.
     */
    private void saveLocalNotificationsToPrefs() {
        removeLocalNotificationsFromPrefs();
        removeOldHandleKeys();

        final int count = notifications.size();
        if (count > 0 && prefsEditor != null) {
            prefsEditor.putString("NOTIFICATION_PARSING_VERSION", NOTIFICATION_PARSING_VERSION);
            prefsEditor.putInt("LOCAL_NOTIFICATIONS_COUNT", count);
            int i = 0;
            for (AndroidNotification notification : notifications.values()) {
                if (notification != null) {
                    final String key = "NOTIFICATION_" + i;
                    final String value =
                            notification.getUid() + SEPARATOR +
                                    notification.getTime() + SEPARATOR +
                                    notification.getIcon() + SEPARATOR +
                                    (notification.getTitle() != null ? notification.getTitle() : "") + SEPARATOR +
                                    (notification.getMessage() != null ? notification.getMessage() : "") + SEPARATOR +
                                    new JSONObject(notification.getUserInfo());
                    prefsEditor.putString(key, value);
                }
                // The index advances even for a null entry, leaving its slot empty, and loading
                // skips it.
                i++;
            }
        }
    }

    /**
     * Map update and persistence happen synchronously on the caller's thread; only the platform
     * scheduling is deferred through renderingThreadRunner.
     */
    private void schedule(final AndroidNotification notification) {
        final int id = notification.getUid();
        notifications.put(id, notification);
        saveLocalNotificationsToPrefs();
        commitNotificationsChanges();
        renderingThreadRunner.run(new Runnable() {
            @Override
            public void run() {
                notification.schedule(context);
            }
        });
    }

    /**
     * cancelAllLocalNotifications also calls this for each notification, so each call rewrites and
     * commits preferences again.
     */
    private void cancel(final AndroidNotification notification) {
        final int id = notification.getUid();
        notifications.remove(id);
        saveLocalNotificationsToPrefs();
        commitNotificationsChanges();
        renderingThreadRunner.run(new Runnable() {
            @Override
            public void run() {
                notification.cancel(context);
            }
        });
    }

    private void sendNotificationData() {
        // Delivery needs a payload, a started native app and a listener. Each event that can
        // supply the last of these (intent, app start, listener set) calls this method, so
        // whichever happens last triggers delivery.
        if (notificationData != null && isNativeAppStarted && appStartListener != null) {
            appStartListener.onStartFromNotification(notificationData);
            notificationData = null;
        }
    }
}
