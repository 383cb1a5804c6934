/*
 * Wraps a haptic implementation chosen by OS version and catches any Throwable it raises, logging
 * it instead of letting it reach the caller. The private constructor picks the device's default
 * vibrator and then either the VibrationEffect-based or the duration-based implementation.
 * initialize registers a factory with AndroidTapticApiProtocol, which builds a new instance each
 * time a handle is linked.
 */
package com.ellelin.mobile.api.taptic;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.util.Log;

/**
 * A class that delegates calls to a Taptic implementation and logs any errors they raise.
 */
public class AndroidTapticApi implements TapticApiProtocol {
    private static final String LOG_TAG = "AndroidTapticApi";
    /**
     * Fixed at construction, and every public method delegates to it.
     */
    private final TapticApiProtocol implementation;

    /**
     * Reached only through the supplier that initialize registers, so each link call runs this
     * with the same captured activity.
     */
    private AndroidTapticApi(Activity activity) {
        Vibrator vibrator;
        // VIBRATOR_MANAGER_SERVICE and VibratorManager exist only from Android 12 (S); older
        // versions fall back to the single vibrator service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            VibratorManager vibratorManager = (VibratorManager) activity.getSystemService(
                    Context.VIBRATOR_MANAGER_SERVICE);
            vibrator = vibratorManager.getDefaultVibrator();
        } else {
            vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        }

        // VibrationEffect, which the modern implementation builds, needs Android 8.0 (O).
        implementation = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new AndroidModernTapticApi(vibrator) : new AndroidLegacyTapticApi(vibrator);
    }

    /**
     * Must run before AndroidTapticApiProtocol.link, which calls the registered supplier; the
     * lambda keeps the activity referenced for all later links.
     */
    public static void initialize(Activity activity) {
        AndroidTapticApiProtocol.initialize(() -> new AndroidTapticApi(activity));
    }

    @Override
    public void selection() {
        // Catching Throwable rather than Exception also stops Errors from the vibrator call; the
        // same guard repeats in each method below.
        try {
            implementation.selection();
        } catch (Throwable thr) {
            Log.e(LOG_TAG, "An error occurred in the selection() method", thr);
        }
    }

    @Override
    public void light() {
        try {
            implementation.light();
        } catch (Throwable thr) {
            Log.e(LOG_TAG, "An error occurred in the light() method", thr);
        }
    }

    @Override
    public void medium() {
        try {
            implementation.medium();
        } catch (Throwable thr) {
            Log.e(LOG_TAG, "An error occurred in the medium() method", thr);
        }
    }

    @Override
    public void heavy() {
        try {
            implementation.heavy();
        } catch (Throwable thr) {
            Log.e(LOG_TAG, "An error occurred in the heavy() method", thr);
        }
    }

    @Override
    public void success() {
        try {
            implementation.success();
        } catch (Throwable thr) {
            Log.e(LOG_TAG,"An error occurred in the success() method", thr);
        }
    }

    @Override
    public void warning() {
        try {
            implementation.warning();
        } catch (Throwable thr) {
            Log.e(LOG_TAG,"An error occurred in the warning() method", thr);
        }
    }

    @Override
    public void error() {
        try {
            implementation.error();
        } catch (Throwable thr) {
            Log.e(LOG_TAG,"An error occurred in the error() method", thr);
        }
    }
}
