/*
 * Executor that passes each non-null runnable to one shared static RenderingThreadRunner and
 * ignores null.
 */
package com.ellelin.mobile.utils;

import java.util.concurrent.Executor;

public final class RenderingThreadExecutor implements Executor {

	private static final RenderingThreadRunner UI_THREAD_RUNNER = new RenderingThreadRunner();

	@Override
	public void execute(Runnable runnable) {
		if (runnable != null) {
			UI_THREAD_RUNNER.run(runnable);
		}
	}

}
