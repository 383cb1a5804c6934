/*
 * Checks that work submitted to AsyncDispatcher and AsyncIoDispatcher runs its execute step off
 * the GL thread and its finish step back on it. A queued task blocks the GL thread, so both
 * execute lines can appear while neither finish line can. Only after the latch is released do the
 * two finish lines arrive.
 */
package com.ellelin.mobile.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ellelin.mobile.api.io.AsyncIoDispatcher;
import com.welvarel.meq.Host;
import com.welvarel.meq.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class AsyncDispatchJobsTest {

    @Test
    public void workRunsOffTheGlThreadThenFinishesOnIt() {
        MainActivity activity = Host.start();
        // Holds the GL thread: work that still gets done is done elsewhere.
        CountDownLatch held = new CountDownLatch(1);
        activity.getView().queueEvent(() -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });

        // The ids 31 and 32 are echoed in the logged lines, which keeps the two dispatchers'
        // results apart.
        AsyncDispatcher.submit(31);
        AsyncIoDispatcher.submit(32);
        Host.await("AsyncDispatcher.execute(31)");
        Host.await("AsyncIoDispatcher.execute(32)");
        assertTrue(Host.lines("AsyncDispatcher.finish").isEmpty());
        assertTrue(Host.lines("AsyncIoDispatcher.finish").isEmpty());

        held.countDown();
        assertEquals("AsyncDispatcher.finish(31)", Host.await("AsyncDispatcher.finish"));
        // The engine's execute answered 0, and finish carries that code.
        assertEquals("AsyncIoDispatcher.finish(32, 0)", Host.await("AsyncIoDispatcher.finish"));
    }
}
