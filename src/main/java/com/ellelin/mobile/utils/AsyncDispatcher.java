/*
 * Runs a native task, identified by a handle, on a background pool, then passes a second native
 * call for the same handle to another executor. finish is queued only after execute returns
 * normally, so if execute throws, finish never runs.
 */
package com.ellelin.mobile.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncDispatcher {

    private static final int CORE_POOL_SIZE = 0;
    private static final int MAX_POOL_SIZE = 4;
    private static final int KEEP_ALIVE_TIME = 17;
    private static final Executor UI_THREAD = new RenderingThreadExecutor();
    /**
     * Because the queue is unbounded, the pool never needs to grow past its core size of zero, so
     * tasks run one at a time on a single worker that is started when none exists. An idle worker
     * ends after 17 seconds.
     */
    private static final Executor WORKER_THREAD = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE,
            KEEP_ALIVE_TIME, TimeUnit.SECONDS,
            new LinkedBlockingDeque<Runnable>());

    public static void submit(final long handle) {
        WORKER_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                execute(handle);
                UI_THREAD.execute(new Runnable() {
                    @Override
                    public void run() {
                        finish(handle);
                    }
                });

            }
        });
    }

    private static native void execute(final long handle);

    private static native void finish(final long handle);
}
