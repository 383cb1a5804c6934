/*
 * Requests one Android runtime permission through a BaseActivity and reports the outcome to a
 * Listener once. A permission that is already granted is reported at once. Otherwise a one-shot
 * lifecycle listener is attached to the activity, and then the system request is sent with a fixed
 * request code. That listener matches the result by request code and by the single permission name
 * before it calls back, and it ignores every other result.
 */
package com.ellelin.mobile.api.system;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import com.ellelin.mobile.android.ActivityLifecycleListener;
import com.ellelin.mobile.android.BaseActivity;

final class PermissionChecker {

    /**
     * The same request code is shared by every check, so results are told apart by this code
     * together with the permission name.
     */
    private static final int RC_PERMISSION = 6937;

    interface Listener {

        void onGranted(@NonNull String permission);

        void onDenied(@NonNull String permission);
    }

    @UiThread
    static void check(@NonNull final BaseActivity activity, @NonNull final String permission, @NonNull final Listener listener) {
        if (isPermissionGranted(activity, permission)) {
            listener.onGranted(permission);
            return;
        }

        // The listener is registered before the request is sent, so it already exists when the
        // result is delivered.
        activity.addListener(new ActivityLifecycleListener() {
            @Override
            public boolean onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                                      @NonNull int[] grantResults) {
                // Only a result for exactly this single-permission request is handled here
                boolean handled = requestCode == RC_PERMISSION && permissions.length == 1 &&
                        permission.equals(permissions[0]);
                // One-shot: removed once its own result arrives.
                if (handled) {
                    activity.removeListener(this);
                }

                // An empty grantResults array, as when a request is interrupted, falls through to
                // the denied branch.
                if (handled && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    listener.onGranted(permission);
                } else if (handled) {
                    listener.onDenied(permission);
                }

                // Returns true only for the matching result. Other results leave this listener
                // attached and still waiting.
                return handled;
            }
        });

        activity.requestPermissions(new String[]{permission}, RC_PERMISSION);
    }

    private static boolean isPermissionGranted(@NonNull BaseActivity activity, @NonNull String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
