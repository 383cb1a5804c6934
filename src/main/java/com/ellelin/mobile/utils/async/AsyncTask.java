package com.ellelin.mobile.utils.async;

/**
 * Work that AsyncExecutor runs off the calling thread.
 */
public interface AsyncTask<T> {
    T call();
}
