/*
 * Runs doInBackground on a single worker thread and delivers its value to onResult on the main
 * looper. start is ignored only while the state is RUNNING, so a FINISHED or FAILED task can be
 * started again.
 */
package com.meldelix.wfframework.appmodel;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BackgroundTask<Result>
{
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	volatile TaskState state = TaskState.WAITING;

	protected abstract Result doInBackground();
	protected abstract void onResult(Result paramResult);

	public final void start()
	{
		if(this.state != TaskState.RUNNING) {
			this.state = TaskState.RUNNING;
			if(this.executor.isShutdown()) {
				this.executor = Executors.newSingleThreadExecutor();
			}
			final ExecutorService taskExecutor = this.executor;
			taskExecutor.execute(new Runnable(){
				@Override
				public final void run() {
					// Shutting down here lets this task finish but refuses more work; the next
					// start sees isShutdown and creates a fresh executor.
					taskExecutor.shutdown();
					try {
						final Object result = doInBackground();
						Handler localHandler = new Handler(Looper.getMainLooper());
						localHandler.post(new Runnable() {
							@Override
							public final void run()
							{
								state = TaskState.FINISHED;
								onResult((Result) result);
							}
						});
					} catch (Exception localException) {
						// An exception from doInBackground marks the task FAILED and onResult is
						// never called; on success FINISHED is set on the main thread just before
						// onResult.
						state = TaskState.FAILED;
					}
				}
			});
		}
	}

	public final TaskState getState()
	{
		return this.state;
	}
}
