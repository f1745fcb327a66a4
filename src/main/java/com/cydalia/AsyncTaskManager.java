package com.cydalia;

import android.os.AsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs the application's tasks in parallel: data and report tasks on one pool, image tasks on a
 * pool of their own so that they never wait behind a data request.
 */
public class AsyncTaskManager 
{
	private static final Executor taskExecutor = Executors.newCachedThreadPool();
	private static final Executor imgExecutor = Executors.newFixedThreadPool(2);
	
	public static void executeAsyncTask(AsyncTask<Object, Object, Object> task, Object... params)
	{
		task.executeOnExecutor(taskExecutor, params);
	}
	
	public static void executeImgAsyncTask(AsyncTask<Object, Object, Object> task, Object... params)
	{
		task.executeOnExecutor(imgExecutor, params);
	}
}
