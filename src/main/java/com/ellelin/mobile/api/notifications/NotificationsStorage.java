/*
 * Keeps an in-memory map of AndroidNotification objects keyed by integer id, and mirrors each one
 * as a separator-joined string in a private SharedPreferences file. The single instance loads
 * everything in its constructor. Once the migration flag is set, it parses every prefixed key.
 * Before that, it moves entries out of the older AndroidPreferences store, resolves duplicate uids
 * and writes the result to the new file. The public methods work under one lock and pair each
 * change to the map with a matching asynchronous apply() edit.
 */
package com.ellelin.mobile.api.notifications;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ellelin.mobile.android.AndroidPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

final class NotificationsStorage {
    /**
     * Name of the private preferences file that holds the notification entries, the migration flag
     * and the parsing version.
     */
    private static final String SHARED_PREFS_NAME = "plugin_notifications";
    private static final String KEY_NOTIFICATION_PREFIX = "NOTIFICATION_";
    private static final String KEY_HAS_MIGRATED_FROM_OLD_PREFS = "has_migrated_from_old_prefs";
    private static final String KEY_NOTIFICATION_PARSING_VERSION = "notification_parsing_version";
    /**
     * Joins the fields of a stored notification, and is also the split pattern when parsing; it
     * contains no regex metacharacters, so it matches literally.
     */
    private static final String SEPARATOR = ";;;";

    /**
     * Written under KEY_NOTIFICATION_PARSING_VERSION when migration completes.
     */
    private static final String NOTIFICATION_PARSING_VERSION = "1";

    /**
     * Created lazily by getInstance and then kept; the context from the first call is the one
     * retained.
     */
    private static NotificationsStorage INSTANCE;

    /**
     * Keyed by notification id; every public accessor reads or changes it only while holding lock.
     */
    private final Map<Integer, AndroidNotification> notifications = new HashMap<>();
    private final AndroidPreferences oldPrefs;
    private final SharedPreferences sharedPreferences;
    private final Context appContext;
    /**
     * Guards notifications and the matching preference edits in the public methods; the
     * constructor loads without it because the instance is not yet shared.
     */
    private final Object lock = new Object();

    private NotificationsStorage(@NonNull Context context) {
        appContext = context;
        oldPrefs = new AndroidPreferences(context);
        sharedPreferences = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        // Loading happens here, so the first getInstance call does the preference reads and, on
        // first run, the migration writes.
        loadLocalNotificationsFromPrefs();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; later calls ignore
     * their context argument.
     */
    public static synchronized NotificationsStorage getInstance(@NonNull Context context) {
        if (INSTANCE == null) {
            INSTANCE = new NotificationsStorage(context);
        }
        return INSTANCE;
    }

    /**
     * Chooses its path by the migration flag. When set, the new file is read directly. When unset,
     * entries are pulled from the old store, merged by uid and copied over, and the flag is then
     * set so this branch runs once.
     */
    private void loadLocalNotificationsFromPrefs() {
        if (sharedPreferences.getBoolean(KEY_HAS_MIGRATED_FROM_OLD_PREFS, false)) {
            Map<String, ?> allData = sharedPreferences.getAll();
            for (String key : allData.keySet()) {
                if (key == null) {
                    continue;
                }
                Object value = allData.get(key);
                // Only prefixed string values are parsed, so the flag and version entries are
                // skipped; an entry that fails to parse is left out of memory but stays in the
                // file.
                if (key.startsWith(KEY_NOTIFICATION_PREFIX) && value instanceof String) {
                    AndroidNotification n = parseNotificationFromString((String) value);
                    if (n != null) {
                        // Keyed by the uid inside the string, not by the key suffix; two entries
                        // with the same uid leave whichever is read last.
                        notifications.put(n.getUid(), n);
                    }
                }
            }
        } else {
            Set<String> oldKeys = readNotificationKeysFromOldPrefs();
            Map<String, AndroidNotification> loadedNotifications = readNotificationsFromOldPrefs(oldKeys);

            // explicitly clear old storage
            SharedPreferences.Editor oldPrefsEditor = oldPrefs.getPreferences().edit();
            // Only keys that parsed are removed; old entries that failed to parse remain in the
            // old store.
            for (String key : loadedNotifications.keySet()) {
                oldPrefsEditor.remove(key);
            }
            // commit() writes synchronously, so the old entries are gone before the new file is
            // written.
            oldPrefsEditor.commit();

            // Several old keys can carry the same uid; the later time wins and the losing
            // notification is cancelled. For example, uid 5 at times 100 and 200 keeps 200 and
            // cancels 100, while equal times keep the first one seen and cancel neither.
            for (AndroidNotification loadedNotification : loadedNotifications.values()) {
                AndroidNotification n = notifications.get(loadedNotification.getUid());
                if (n == null) {
                    notifications.put(loadedNotification.getUid(), loadedNotification);
                } else if (n.getTime() > loadedNotification.getTime()) {
                    loadedNotification.cancel(appContext);
                } else if (n.getTime() < loadedNotification.getTime()) {
                    notifications.put(loadedNotification.getUid(), loadedNotification);
                    n.cancel(appContext);
                }
            }

            // implicitly write new data to shared prefs
            SharedPreferences.Editor sharedEditor = sharedPreferences.edit();

            // Writes every merged notification, so the new file holds the map's contents plus the
            // flag and version.
            for (Integer key : notifications.keySet()) {
                AndroidNotification n = notifications.get(key);
                String data = notificationToString(n);
                sharedEditor.putString(KEY_NOTIFICATION_PREFIX + n.getUid(), data);
            }

            sharedEditor.putBoolean(KEY_HAS_MIGRATED_FROM_OLD_PREFS, true);
            sharedEditor.putString(KEY_NOTIFICATION_PARSING_VERSION, NOTIFICATION_PARSING_VERSION);
            // apply() is asynchronous, but the in-memory map is already complete, so reads in this
            // process don't depend on it.
            sharedEditor.apply();
        }
    }

    @SuppressWarnings("unchecked")
    private String notificationToString(AndroidNotification n) {
        if (n == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(n.getUid());
        sb.append(SEPARATOR);
        sb.append(n.getTime());
        sb.append(SEPARATOR);
        sb.append(n.getIcon());
        sb.append(SEPARATOR);
        sb.append(n.getTitle() != null ? n.getTitle() : "");
        sb.append(SEPARATOR);
        sb.append(n.getMessage() != null ? n.getMessage() : "");
        if (n.getUserInfo() != null) {
            sb.append(SEPARATOR);
            JSONObject js = new JSONObject(n.getUserInfo());
            sb.append(js);
        }
        return sb.toString();
    }

    /**
     * Reverses notificationToString. It returns null for null input, or logs and returns null on
     * any failure, such as fewer than five fields, a non-numeric uid or time, or invalid JSON.
     */
    private AndroidNotification parseNotificationFromString(String value) {
        if (value == null) {
            return null;
        }
        try {
            // The limit -1 keeps trailing empty fields, so an empty message still yields five
            // parts.
            String[] values = value.split(SEPARATOR, -1);
            int uid = Integer.parseInt(values[0]);
            long time = Long.parseLong(values[1]);
            String icon = values[2];
            String title = values[3];
            String message = values[4];
            @SuppressWarnings("unchecked")
            Map<String, String> userInfo = values.length > 5 && values[5] != null ? new HashMap<String, String>() : null;
            if (userInfo != null) {
                JSONObject js = new JSONObject(values[5]);
                //noinspection unchecked
                Iterator<String> keys = js.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // The cast requires every JSON value to be a string; any other type throws,
                    // and the whole notification is discarded.
                    String v = (String) js.get(key);
                    userInfo.put(key, v);
                }
            }
            return new AndroidNotification(uid, time, title, message, icon, userInfo);
        } catch (Throwable e) {
            AbstractNotificationsApi.LOG.error("Parse notification exception, message: " + e.getMessage());
        }
        return null;
    }

    /**
     * Narrows the old store's keys to the prefixed notification entries, excluding the
     * NOTIFICATION_PARSING_VERSION key that shares the prefix.
     */
    private Set<String> readNotificationKeysFromOldPrefs() {
        Set<String> keys = oldPrefs.getPreferences().getAll().keySet();
        Iterator<String> iterator = keys.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (key.startsWith(KEY_NOTIFICATION_PREFIX) && !key.equals("NOTIFICATION_PARSING_VERSION")) {
                continue;
            }
            iterator.remove();
        }
        return keys;
    }

    /**
     * Keyed by old preference key so the caller can delete exactly those keys; missing or
     * unparseable entries are left out.
     */
    private Map<String, AndroidNotification> readNotificationsFromOldPrefs(Set<String> keys) {
        if (keys.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<String, AndroidNotification> loadedNotifications = new HashMap<>();
        for (String key : keys) {
            String value = oldPrefs.getPreferences().getString(key, null);
            AndroidNotification loadedNotification = parseNotificationFromString(value);
            if (loadedNotification != null) {
                loadedNotifications.put(key, loadedNotification);
            }
        }
        return loadedNotifications;
    }

    /**
     * Returns a copy, so callers can iterate without holding the lock and without seeing later
     * additions or removals.
     */
    public Collection<AndroidNotification> getAllNotifications() {
        synchronized (lock) {
            return new ArrayList<>(notifications.values());
        }
    }

    @Nullable
    public AndroidNotification getNotification(int uniqueId) {
        synchronized (lock) {
            return notifications.get(uniqueId);
        }
    }

    /**
     * Order follows HashMap iteration and is unspecified; an empty store gives an empty array.
     */
    public int[] getNotificationsIds() {
        synchronized (lock) {
            Set<Integer> keys = notifications.keySet();
            int[] ids = new int[keys.size()];
            int i = 0;
            for (Integer id : keys) {
                ids[i++] = id;
            }
            return ids;
        }
    }

    /**
     * Removes only the keys of notifications held in memory; the flag and version stay, so a later
     * load still takes the migrated path.
     */
    public void removeAllNotifications() {
        synchronized (lock) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            for (AndroidNotification n : notifications.values()) {
                editor.remove(KEY_NOTIFICATION_PREFIX + n.getUid());
            }
            editor.apply();
            notifications.clear();
        }
    }

    @Nullable
    public AndroidNotification removeNotification(int uniqueId) {
        synchronized (lock) {
            // Preferences are edited only when the id was present, so removing an unknown id
            // writes nothing.
            AndroidNotification removedNotification = notifications.remove(uniqueId);
            if (removedNotification != null) {
                sharedPreferences.edit().remove(KEY_NOTIFICATION_PREFIX + uniqueId).apply();
            }
            return removedNotification;
        }
    }

    public void saveNotification(@NonNull AndroidNotification notification, int uniqueId) {
        // Serialized outside the lock because it only reads the given notification. The map and
        // the preference key use uniqueId, while a reload keys by the uid stored inside the
        // string.
        String notificationString = notificationToString(notification);
        synchronized (lock) {
            notifications.put(uniqueId, notification);
            sharedPreferences.edit()
                    .putString(KEY_NOTIFICATION_PREFIX + uniqueId, notificationString)
                    .apply();
        }
    }
}
