/*
 * Holds one process-wide thread pool, reached through INSTANCE, that runs AsyncTask work off the
 * caller's thread and hands back an AsyncResult wrapping the pool's Future; once shutdown has been
 * called, submit refuses new tasks.
 */
package com.ellelin.mobile.utils.async;

import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class AsyncExecutor
{
	public static final AsyncExecutor INSTANCE = new AsyncExecutor();

	private final ThreadPoolExecutor executor;

	private AsyncExecutor()
	{
		int cpuCount = Runtime.getRuntime().availableProcessors();

		// With 4 CPUs the pool keeps 5 core threads and allows up to 9, but because the queue is
		// unbounded, extra tasks wait in it rather than adding threads past the core count.
		this.executor = new ThreadPoolExecutor(cpuCount + 1, cpuCount * 2 + 1, 1L, TimeUnit.SECONDS,
				new LinkedBlockingDeque<Runnable>(),
				new ThreadFactory()
				{
					@ Override public Thread newThread(Runnable r)
					{
						return new Thread(r, "AsyncExecutor-Thread");
					}
				});
	}

	public void shutdown()
	{
		executor.shutdown();
		try
		{
			// Blocks until queued and running tasks finish, with no practical time limit.
			executor.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
		}
		catch (InterruptedException e)
		{
			throw new RuntimeException("Couldn't shutdown loading thread", e);
		}
	}

	/**
	 * Submits an {@link AsyncTask} to the executor for asynchronous execution.
	 */
	public <T> AsyncResult<T> submit(final AsyncTask<T> task)
	{
		if (this.executor.isShutdown())
		{
			throw new RuntimeException("Cannot run tasks on an executor that has been shutdown");
		}
		else
		{
			return new AsyncResult<>(this.executor.submit(new Callable<T>()
			{
				@ Override public T call()
				{
					return task.call();
				}
			}));
		}
	}
}
