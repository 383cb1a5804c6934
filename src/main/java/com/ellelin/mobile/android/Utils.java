/*
 * Static helpers for the Android side that keep no state of their own. They hide system bars for
 * full-screen play, detect ChromeOS and Google Play Games for PC through declared system features,
 * and read the app's own manifest meta-data and launch activity through the package manager.
 */
package com.ellelin.mobile.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

public final class Utils {
    private Utils() {
    }

    /**
     * Hides the status and navigation bars; a swipe shows them for a while.
     */
    public static void setImmersiveStickyWithHiddenSystemBars(Activity activity) {
        hide(activity, WindowInsetsCompat.Type.systemBars());
    }

    public static void setImmersiveStickyWithHiddenStatusBars(Activity activity) {
        hide(activity, WindowInsetsCompat.Type.statusBars());
    }

    private static void hide(Activity activity, int types) {
        // The controller comes from the activity's window and decor view, so the activity needs a
        // window; when no controller is returned, the bars stay as they are.
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView());
        if (controller != null) {
            // The behaviour is set before hiding, so a swipe brings the bars back only for a while
            // instead of restoring them.
            controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            controller.hide(types);
        }
    }

    public static boolean isAppRunningOnChromebook(Context context) {
        return context.getPackageManager().hasSystemFeature("org.chromium.arc.device_management");
    }

    /**
     * Google Play Games for PC.
     */
    public static boolean isAppRunningOnGPG(Context context) {
        return context.getPackageManager().hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE");
    }

    /**
     * The Flexion distribution channel from the manifest's meta-data, or null outside Flexion.
     */
    public static String getFlexionChannel(Context context) {
        return getMetaData(context, "flexion.channel");
    }

    public static String getFlexionStoreURI(Context context) {
        return getMetaData(context, "flexion.store.uri");
    }

    private static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // A missing meta-data block, a missing key and a package that can't be found all give
            // null.
            return metaData == null ? null : metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The activity that the launcher starts, for intents that reopen the game.
     */
    public static String getLaunchActivityClassName(Context context) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The package must declare a launcher activity; otherwise there is no launch intent to
        // read the class name from.
        return launchIntent.getComponent().getClassName();
    }
}
