/*
 * Runs a native request off the calling thread. submit executes it on a cached thread pool, then
 * passes the result code back to native finish through a RenderingThreadRunner.
 */
package com.ellelin.mobile.api.io;

import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AsyncIoDispatcher {

    private static final RenderingThreadRunner UI_THREAD_RUNNER = new RenderingThreadRunner();
    private static final Executor BACKGROUND_THREAD_RUNNER = Executors.newCachedThreadPool();

    /**
     * The same request value goes to execute and then to finish, and finish is only reached after
     * execute returns.
     */
    public static void submit(long request) {
        BACKGROUND_THREAD_RUNNER.execute(new Runnable() {

            @Override
            public void run() {
                var responseCode = AsyncIoDispatcher.execute(request);

                AsyncIoDispatcher.UI_THREAD_RUNNER.run(new Runnable() {

                    @Override
                    public void run() {
                        AsyncIoDispatcher.finish(request, responseCode);
                    }

                });
            }

        });
    }

    private static native int execute(long request);

    private static native void finish(long request, int code);

}
