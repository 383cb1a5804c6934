/*
 * Produces haptic feedback through VibrationEffect objects that are built once per instance, so
 * each call only hands a prebuilt effect to the Vibrator.
 */
package com.ellelin.mobile.api.taptic;

import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * A class that implements the {@link TapticApiProtocol} using {@link VibrationEffect}s.
 */
class AndroidModernTapticApi implements TapticApiProtocol {
    // Taptic feedback patterns
    private final VibrationEffect selectionEffect = VibrationEffect.createOneShot(20, 120);
    /**
     * createOneShot takes a duration in milliseconds and an amplitude from 1 to 255, so the levels
     * differ in both length and strength, from 10 ms at 85 for light up to 60 ms at the full 255
     * for heavy.
     */
    private final VibrationEffect lightEffect =VibrationEffect.createOneShot(10, 85);
    private final VibrationEffect mediumEffect = VibrationEffect.createOneShot(30, 170);
    private final VibrationEffect heavyEffect = VibrationEffect.createOneShot(60, 255);
    /**
     * The waveforms reuse the legacy off/on timings, and the -1 repeat index plays each one once.
     */
    private final VibrationEffect successEffect = VibrationEffect.createWaveform(new long[]{ 0, 10, 4, 6 }, -1);
    private final VibrationEffect warningEffect = VibrationEffect.createWaveform(new long[]{ 0, 20, 8, 12 }, -1);
    private final VibrationEffect errorEffect = VibrationEffect.createWaveform(new long[]{ 0, 20, 2, 5, 15, 18 }, -1);
    private final Vibrator vibrator;

    /**
     * The field initializers build the effects during construction, which needs Android 8.0;
     * AndroidTapticApi only constructs this class on such devices.
     */
    public AndroidModernTapticApi(Vibrator vibrator) {
        this.vibrator = vibrator;
    }

    @Override
    public void selection() {
        vibrator.vibrate(selectionEffect);
    }

    @Override
    public void light() {
        vibrator.vibrate(lightEffect);
    }

    @Override
    public void medium() {
        vibrator.vibrate(mediumEffect);
    }

    @Override
    public void heavy() {
        vibrator.vibrate(heavyEffect);
    }

    @Override
    public void success() {
        vibrator.vibrate(successEffect);
    }

    @Override
    public void warning() {
        vibrator.vibrate(warningEffect);
    }

    @Override
    public void error() {
        vibrator.vibrate(errorEffect);
    }
}
