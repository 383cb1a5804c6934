/*
 * Produces haptic feedback on a given Vibrator using plain millisecond durations for the four
 * intensity levels, and off/on timing arrays for success, warning and error.
 */
package com.ellelin.mobile.api.taptic;

import android.os.Vibrator;

/**
 * A class that implements the {@link TapticApiProtocol} using plain durations and patterns.
 */
class AndroidLegacyTapticApi implements TapticApiProtocol {
    // Taptic feedback patterns in milliseconds
    private final long[] successPattern = { 0, 10, 4, 6 };
    private final long[] warningPattern = { 0, 20, 8, 12 };
    private final long[] errorPattern = { 0, 20, 2, 5, 15, 18 };
    private final Vibrator vibrator;

    public AndroidLegacyTapticApi(Vibrator vibrator) {
        this.vibrator = vibrator;
    }

    @Override
    public void selection() {
        // The duration-only overload makes the four levels differ only in length (10, 20, 30 or 60
        // ms), each at the device's default strength.
        vibrator.vibrate(20);
    }

    @Override
    public void light() {
        vibrator.vibrate(10);
    }

    @Override
    public void medium() {
        vibrator.vibrate(30);
    }

    @Override
    public void heavy() {
        vibrator.vibrate(60);
    }

    @Override
    public void success() {
        // A pattern alternates off and on durations and starts with a wait, so {0, 10, 4, 6}
        // vibrates 10 ms, pauses 4 ms, then vibrates 6 ms; -1 plays it once without repeating.
        vibrator.vibrate(successPattern, -1);
    }

    @Override
    public void warning() {
        vibrator.vibrate(warningPattern, -1);
    }

    @Override
    public void error() {
        vibrator.vibrate(errorPattern, -1);
    }
}
