/*
 * Checks what the native app layer passes to the engine and what it does for it: lifecycle and low
 * memory calls recorded by the host, data files saved, loaded and removed, and the device
 * protocol's exit. Saves and removals are checked by polling, since their results can appear after
 * the call returns, while exit is checked at once.
 */
package com.ellelin.mobile.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentCallbacks2;

import com.ellelin.mobile.api.device.AndroidDeviceApiProtocol;
import com.welvarel.meq.Host;
import com.welvarel.meq.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class NativeAppJobsTest {

    /**
     * Rechecks the condition every 10 ms and fails with "timed out" once 10 seconds have passed.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    @Test
    public void lifecycleAndLowMemoryReachTheEngine() {
        ActivityController<MainActivity> controller = Host.launch();

        // Pause, stop, restart and resume are expected as onPause, onSuspend, onResume and
        // onUnpause, in that order.
        controller.pause().stop().restart().resume();
        Host.await("NativeApp.onUnpause()");
        controller.get().getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        Host.await("NativeApp.onLowMemory()");

        assertEquals(Arrays.asList("NativeApp.onPause()", "NativeApp.onSuspend()", "NativeApp.onResume()",
                "NativeApp.onUnpause()", "NativeApp.onLowMemory()"), Host.lines("NativeApp.on"));
    }

    @Test
    public void dataFilesRoundTrip() throws Exception {
        Host.start();
        byte[] saved = {1, 2, 3};

        NativeApp.saveData("slot.dat", saved);
        await(() -> Arrays.equals(saved, NativeApp.loadData("slot.dat")));
        assertTrue(NativeApp.fileExists("slot.dat"));

        NativeApp.removeFile("slot.dat");
        await(() -> !NativeApp.fileExists("slot.dat"));
        // Loading a file that no longer exists gives an empty array, not null.
        assertArrayEquals(new byte[0], NativeApp.loadData("slot.dat"));
    }

    @Test
    public void theLaterOfTwoSavesOfAFileWins() throws Exception {
        Host.start();
        byte[] later = {4, 5, 6};

        // 8 << 20 is 8,388,608 zero bytes, a slow first save that the later small save must still
        // replace.
        NativeApp.saveData("slot.dat", new byte[8 << 20]);
        NativeApp.saveData("slot.dat", later);
        // Saves run in the order they were asked, so this one ends after both.
        NativeApp.saveData("marker.dat", later);
        await(() -> NativeApp.fileExists("marker.dat"));

        assertArrayEquals(later, NativeApp.loadData("slot.dat"));
    }

    @Test
    public void exitFinishesTheActivity() {
        MainActivity activity = Host.start();
        int handle = AndroidDeviceApiProtocol.link();

        AndroidDeviceApiProtocol.exit(handle);

        assertTrue(activity.isFinishing());
    }
}
