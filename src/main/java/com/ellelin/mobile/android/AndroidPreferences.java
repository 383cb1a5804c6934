/*
 * Stores string and boolean preferences under two backings chosen by key. The five profiling keys
 * live in a per-instance in-memory map and are lost with the process; other keys go to a
 * SharedPreferences file named after the package. That file is held statically, so the first
 * constructed instance's context picks it for all.
 */
package com.ellelin.mobile.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.ellelin.mobile.platform.Preferences;
import com.ellelin.mobile.utils.ProfilingUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AndroidPreferences implements Preferences, ProfilingUtils.ProfilingConstants {
    private final Map<String, Object> ramPrefs = new HashMap<>();

    private static final List<String> TRANSIENT_KEYS = Arrays.asList("PROF_FPS",
            "PROF_DRAW", "PROF_MOTION", "PROF_UPD", "PROF_GC");
    /**
     * Static and filled once, so later contexts passed to the constructor are ignored.
     */
    private static SharedPreferences PREFERENCES;


    public AndroidPreferences(Context context) {
        if (PREFERENCES == null) {
            PREFERENCES = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        }
    }

    @Deprecated
    public SharedPreferences getPreferences() {
        return PREFERENCES;
    }

    @Override
    public String getString(String key, String defaultValue) {
        if (isTransient(key)) {
            return getRamPref(key, defaultValue);
        } else {
            return PREFERENCES.getString(key, defaultValue);
        }
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        if (isTransient(key)) {
            return getRamPref(key, defaultValue);
        } else {
            return PREFERENCES.getBoolean(key, defaultValue);
        }
    }

    @Override
    public void putString(String key, String value) {
        // A null string removes the key, from whichever backing it belongs to.
        if (value == null) {
            remove(key);
        } else if (isTransient(key)) {
            putRamPref(key, value);
        } else {
            // commit writes synchronously on the calling thread, while remove uses asynchronous
            // apply.
            PREFERENCES.edit().putString(key, value).commit();
        }
    }

    @Override
    public void putBoolean(String key, boolean value) {
        if (isTransient(key)) {
            putRamPref(key, value);
        } else {
            PREFERENCES.edit().putBoolean(key, value).commit();
        }
    }

    @Override
    public void remove(String key) {
        if (isTransient(key)) {
            ramPrefs.remove(key);
        } else {
            PREFERENCES.edit().remove(key).apply();
        }
    }

    private static boolean isTransient(String key) {
        return TRANSIENT_KEYS.contains(key);
    }

    /**
     * The cast is unchecked: a boolean stored under a key later read with getString fails with
     * ClassCastException at the caller.
     */
    private <T> T getRamPref(String key, T defaultValue) {
        if (ramPrefs.containsKey(key)) {
            return (T) ramPrefs.get(key);
        } else {
            return defaultValue;
        }
    }

    private void putRamPref(String key, Object value) {
        ramPrefs.put(key, value);
    }
}
