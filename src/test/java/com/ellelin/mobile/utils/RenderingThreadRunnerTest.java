/*
 * Checks that RenderingThreadRunner keeps tasks run before any Runner is installed, and later runs
 * them, together with later tasks, in call order on the GL thread. The test clears the static
 * runner field, runs two tasks, installs a Runner that queues onto a GLSurfaceView through init,
 * and then runs a third task. Each task records its name and thread.
 */
package com.ellelin.mobile.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class RenderingThreadRunnerTest {

    @Test
    public void runsTasksInOrderOnTheGlThreadIncludingThosePostedBeforeInit() throws Exception {
        // As in a new process: no Runner yet.
        Field runner = RenderingThreadRunner.class.getDeclaredField("runner");
        runner.setAccessible(true);
        // Clearing the private static field through reflection makes the first two runs find no
        // Runner, whatever earlier tests installed.
        runner.set(null, null);

        // A thread-safe list, since the tasks append from the GL thread while the test thread
        // reads.
        List<String> ran = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(3);
        Runnable[] tasks = new Runnable[3];
        for (int i = 0; i < 3; i++) {
            String name = "task" + i;
            tasks[i] = () -> {
                ran.add(name + "@" + Thread.currentThread().getName());
                done.countDown();
            };
        }
        new RenderingThreadRunner().run(tasks[0]);
        new RenderingThreadRunner().run(tasks[1]);

        GLSurfaceView view = new GLSurfaceView(RuntimeEnvironment.getApplication());
        // setRenderer starts the view's GL thread, which queueEvent needs; the renderer's methods
        // do nothing.
        view.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
            }

            @Override
            public void onDrawFrame(GL10 gl) {
            }
        });
        RenderingThreadRunner.init(new Runner() {
            @Override
            public void run(Runnable runnable) {
                view.queueEvent(runnable);
            }
        });
        new RenderingThreadRunner().run(tasks[2]);

        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(3, ran.size());
        for (int i = 0; i < 3; i++) {
            // GLSurfaceView names its render thread starting with GLThread, and index order shows
            // that the two early tasks ran before the third.
            assertTrue(ran.get(i), ran.get(i).startsWith("task" + i + "@GLThread"));
        }
    }
}
