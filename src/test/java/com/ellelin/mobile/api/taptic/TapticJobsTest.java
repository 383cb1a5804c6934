/*
 * Checks that each haptic feedback call of the taptic protocol drives the default vibrator with a
 * fixed pattern. One linked handle serves all seven calls in turn. After each call, the shadow's
 * last pattern and repeat index are compared, so every call must replace the pattern left by the
 * one before.
 */
package com.ellelin.mobile.api.taptic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.VibratorManager;

import com.welvarel.meq.Host;
import com.welvarel.meq.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;

import java.util.function.IntConsumer;

@RunWith(RobolectricTestRunner.class)
public class TapticJobsTest {

    @Test
    public void eachFeedbackVibratesItsPattern() {
        MainActivity activity = Host.start();
        ShadowVibrator vibrator = shadowOf(activity.getSystemService(VibratorManager.class).getDefaultVibrator());
        int h = AndroidTapticApiProtocol.link();

        check(vibrator, AndroidTapticApiProtocol::selection, h, 20);
        check(vibrator, AndroidTapticApiProtocol::light, h, 10);
        check(vibrator, AndroidTapticApiProtocol::medium, h, 30);
        check(vibrator, AndroidTapticApiProtocol::heavy, h, 60);
        // Each waveform starts with a zero off time, so the vibration begins at once.
        check(vibrator, AndroidTapticApiProtocol::success, h, 0, 10, 4, 6);
        check(vibrator, AndroidTapticApiProtocol::warning, h, 0, 20, 8, 12);
        check(vibrator, AndroidTapticApiProtocol::error, h, 0, 20, 2, 5, 15, 18);
    }

    /**
     * One time is a one-shot of that many ms; more are a waveform's off/on times. None repeats.
     */
    private static void check(ShadowVibrator vibrator, IntConsumer call, int h, long... times) {
        call.accept(h);
        assertArrayEquals(times, vibrator.getPattern());
        assertEquals(-1, vibrator.getRepeat());
    }
}
