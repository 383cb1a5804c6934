package com.ellelin.mobile.android;

import androidx.annotation.AnyThread;
import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Buffers runnables and runs them later, in registration order.
 * <p>
 * Each registered runnable gets an increasing stamp. The returned commit runnable runs
 * every buffered runnable whose stamp is not newer than its own, so runnables registered
 * after it stay in the buffer until a later commit.
 */
class SurfaceRedrawNeededAsyncWorkaround {
    @GuardedBy("finishDrawingBuffer")
    private final List<StampedRunnable> finishDrawingBuffer = new ArrayList<>();
    @GuardedBy("finishDrawingBuffer")
    private long generation = 0;

    /**
     * Buffers the runnable until the returned commit runs.
     *
     * @return Runnable that runs this runnable and every one registered before it
     */
    @AnyThread
    @NonNull
    public Runnable register(@NonNull Runnable runnable) {
        synchronized (finishDrawingBuffer) {
            // Pre-increment makes the first stamp 1. Stamps rise under the lock, so the buffer
            // always stays sorted by stamp.
            long currentGeneration = ++generation;
            finishDrawingBuffer.add(new StampedRunnable(runnable, currentGeneration));
            return new Commit(currentGeneration);
        }
    }

    /**
     * A commit may run more than once or after a later commit. It then finds nothing at or below
     * its stamp and runs nothing.
     */
    private final class Commit implements Runnable {
        private final long generation;

        Commit(long generation) {
            this.generation = generation;
        }

        @WorkerThread
        @Override
        public void run() {
            // Entries are collected under the lock and run after it is released, so slow runnables
            // never block register on other threads.
            final List<Runnable> finish = new ArrayList<>();
            synchronized (finishDrawingBuffer) {
                //Commit only that were before call
                Iterator<StampedRunnable> iterator = finishDrawingBuffer.iterator();
                while (iterator.hasNext()) {
                    StampedRunnable next = iterator.next();
                    //Check if there is some new stuff inserted
                    if (next.stamp > generation) {
                        // The buffer is in stamp order, so every entry after this one is newer
                        // too. For example, commit 2 over stamps [1, 2, 3] runs 1 and 2 and leaves
                        // 3.
                        break;
                    }
                    finish.add(next);
                    iterator.remove();
                }
            }
            for (Runnable runnable : finish) {
                runnable.run();
            }

        }
    }

    private static final class StampedRunnable implements Runnable {
        public final long stamp;

        @NonNull
        private final Runnable mWrapped;

        StampedRunnable(@NonNull Runnable wrapped, long stamp) {
            this.mWrapped = wrapped;
            this.stamp = stamp;
        }

        @WorkerThread
        @Override
        public void run() {
            mWrapped.run();
        }
    }
}
