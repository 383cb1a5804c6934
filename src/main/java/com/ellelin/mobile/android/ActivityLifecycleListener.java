package com.ellelin.mobile.android;

import android.content.Intent;

import androidx.annotation.NonNull;

/**
 * Every callback has an empty default, so an implementation overrides only the events it needs.
 */
public interface ActivityLifecycleListener {
    default void onCreate() {
    }

    default void onResume() {
    }

    default void onPause() {
    }

    default void onStart() {
    }

    default void onStop() {
    }

    default void onDestroy() {
    }

    /**
     * @param requestCode request code
     * @param resultCode result code
     * @param data data info
     *
     * @return true if event was consumed
     */
    default boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // By default the result is reported as not consumed.
        return false;
    }

    /**
     * @param requestCode requests code
     * @param permissions permissions
     * @param grantResults permission results
     *
     * @return true if event was consumed
     */
    default boolean onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        // By default the permission result is reported as not consumed.
        return false;
    }
}
