package com.ellelin.mobile.utils;

/**
 * Runs a task on the thread it stands for, such as the GL thread of a GLSurfaceView.
 */
public interface Runner {
    void run(Runnable runnable);
}
