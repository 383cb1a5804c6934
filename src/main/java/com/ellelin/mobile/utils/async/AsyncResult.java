package com.ellelin.mobile.utils.async;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * The pending result of an AsyncTask submitted to AsyncExecutor.
 */
public class AsyncResult<T> {
    private final Future<T> future;

    public AsyncResult(Future<T> future) {
        this.future = future;
    }

    public boolean isDone() {
        return future.isDone();
    }

    /**
     * Blocks until the task has run and returns its value.
     */
    public T get() throws InterruptedException, ExecutionException {
        return future.get();
    }
}
