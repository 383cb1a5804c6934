package com.welvarel.meq;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The start: does what Android does at launch, with Robolectric as the host. Robolectric creates
 * HouseAndroidApplication from the manifest; this builds and shows MainActivity, lets the main
 * looper pass the splash and gives the GL thread a moment. Run it with `mvn -B -Pstart
 * process-test-classes`; the engine stand-in's lines print with the tag vizornative.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void launch() throws InterruptedException {
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        Thread.sleep(1000);
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
