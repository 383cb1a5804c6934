/*
 * Schedules retries of a failed billing request on the main thread with growing delays, then stops
 * retrying for a while after a burst of attempts. Callers pass each BillingResult with the action
 * to rerun; a true result means the action was posted, false means the caller must handle the
 * failure itself.
 */
package com.ellelin.mobile.api.billing;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;

class RequestRepeater {
    private static final int REPEATS_COUNT = 5;
    private static final int MIN_DELAY = 300;
    private static final long REPEAT_PAUSE = 15000;

    private volatile int repeatsLeft = REPEATS_COUNT;
    private long pauseOfRepeatsUntil = 0;
    private long lastRepeatAt = 0;
    private final Handler handler = new Handler(Looper.getMainLooper());

    synchronized boolean repeatIfPossible(@NonNull BillingResult result, Runnable repeatAction) {
        boolean shouldRepeat = false;

        int code = result.getResponseCode();
        long now = System.currentTimeMillis();
        // Only ERROR (6) and SERVICE_UNAVAILABLE (2) responses are retried
        if (code == 6 || code == 2) {
            if (repeatsLeft > 0 && now > pauseOfRepeatsUntil)  {
                // The pre-decrement runs first, so delays grow 300, 600, 900, 1200, 1500 ms as
                // repeatsLeft falls from 4 to 0; after the fifth retry, retries pause for 15 s and
                // the count resets.
                int delayedTime = MIN_DELAY * (REPEATS_COUNT - --repeatsLeft);
                // If an earlier retry is still waiting, its remaining wait is added so that
                // retries run in sequence.
                if (lastRepeatAt > 0 && now < lastRepeatAt) {
                    delayedTime += lastRepeatAt - now;
                }
                handler.postDelayed(repeatAction, delayedTime);
                shouldRepeat = true;
                lastRepeatAt = now + delayedTime;
                if (repeatsLeft == 0) {
                    pauseOfRepeatsUntil = now + REPEAT_PAUSE;
                    repeatsLeft = REPEATS_COUNT;
                }
            }
        }
        return shouldRepeat;
    }
}
