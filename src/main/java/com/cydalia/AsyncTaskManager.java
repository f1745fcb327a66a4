/*
 * Starts each AsyncTask with its params either on the platform's shared pool or, for images, on a
 * pool kept apart.
 */
package com.cydalia;

import android.os.AsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs the application's tasks in parallel: data and report tasks on the platform's thread pool,
 * image tasks on a pool of their own so that they never wait behind a data request. Idle threads
 * of both pools end by themselves.
 */
public class AsyncTaskManager 
{
	/**
	 * Reuses an idle thread or starts a new one, so image tasks never wait in a queue.
	 */
	private static final Executor imgExecutor = Executors.newCachedThreadPool();
	
	public static void executeAsyncTask(AsyncTask<Object, Object, Object> task, Object... params)
	{
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
	
	public static void executeImgAsyncTask(AsyncTask<Object, Object, Object> task, Object... params)
	{
		task.executeOnExecutor(imgExecutor, params);
	}
}
