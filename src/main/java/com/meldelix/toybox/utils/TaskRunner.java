/*
 * Runs an HttpTask on a new background thread and keeps the runner in a static id-keyed registry
 * until cleanup. start calls onStart on the calling thread; the worker then registers the runner,
 * executes the task and calls onFinished, and last posts finishTask to the main looper, which
 * calls onCleanup and unregisters. Ids come from a synchronized counter that starts at 0.
 */
package com.meldelix.toybox.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

public final class TaskRunner
{
	protected int id;
	protected Context context = null;
	protected HttpTask<?> task = null;

	private static SparseArray<TaskRunner> tasks = new SparseArray<TaskRunner>();
	private static int nextId = 0;

	private synchronized static int allocateId()
	{
		return nextId++;
	}

	private synchronized static void register(TaskRunner t)
	{
		tasks.put(t.id, t);
	}

	private synchronized static void unregister(TaskRunner t)
	{
		tasks.remove(t.id);
	}

	public TaskRunner(Context context, HttpTask<?> task)
	{
		// Unlike HttpTask, a null context throws here.
		this.context = context.getApplicationContext();
		this.task = task;
		this.id = allocateId();
	}

	public final int getId()
	{
		return this.id;
	}

	protected final void runTask()
	{
		register(this);
		// This runs on the worker thread, so the thread is named after the task's class.
		Thread.currentThread().setName(task.getClass().getName());
		task.execute();
		task.onFinished();
	}

	protected final void finishTask()
	{
		task.onCleanup();
		unregister(this);
	}

	public final void start()
	{
		task.onStart();
		Thread taskThread = new Thread()
		{
			@Override
			public final void run()
			{
				TaskRunner.this.runTask();
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					@Override
					public final void run()
					{
						TaskRunner.this.finishTask();
					}
				});
			}
		};
		taskThread.start();
	}
}
