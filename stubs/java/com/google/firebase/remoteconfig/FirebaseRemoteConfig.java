// Stand-in for Firebase Remote Config's FirebaseRemoteConfig. The backend's values are the static
// map SERVER_VALUES, which starts empty (only tests fill it). fetchAndActivate answers once:
// true when it activated values that differ from the active ones. getBoolean reads an active
// value (1, true, t, yes, y or on, in any case, is true; anything else or a missing key is false).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseRemoteConfig {
    public static final Map<String, String> SERVER_VALUES = new HashMap<>();

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> active = new HashMap<>();

    private FirebaseRemoteConfig() {}

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized Task<Boolean> fetchAndActivate() {
        boolean changed = !active.equals(SERVER_VALUES);
        active.clear();
        active.putAll(SERVER_VALUES);
        return Tasks.forResult(changed);
    }

    public synchronized boolean getBoolean(String key) {
        String value = active.get(key);
        return value != null && value.trim().toLowerCase().matches("1|true|t|yes|y|on");
    }
}
