package com.ellelin.mobile.utils;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Hands tasks to the rendering thread through the Runner given by the last init. Every instance
 * shares that Runner, so callers may create one per call. Tasks run in the order they were
 * posted; those posted before init wait and run once init sets the Runner.
 */
public class RenderingThreadRunner {
    private static final Object LOCK = new Object();
    private static final Queue<Runnable> PENDING = new ArrayDeque<>();
    private static Runner runner;

    public static void init(Runner runner) {
        synchronized (LOCK) {
            RenderingThreadRunner.runner = runner;
            while (!PENDING.isEmpty()) {
                runner.run(PENDING.poll());
            }
        }
    }

    public void run(Runnable runnable) {
        synchronized (LOCK) {
            if (runner == null) {
                PENDING.add(runnable);
            } else {
                runner.run(runnable);
            }
        }
    }
}
