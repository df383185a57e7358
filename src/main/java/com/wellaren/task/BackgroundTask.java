/*
 * execute runs onPreExecute right away on the calling thread, then queues doInBackground on one
 * worker thread shared by every instance. The result is posted to the main looper for
 * onPostExecute, and status becomes FINISHED only after that callback returns.
 */
package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground on a background thread between onPreExecute and onPostExecute, which run on
 * the main thread. Tasks run one after another, in the order they were executed.
 */
public abstract class BackgroundTask {

	public enum Status {
		PENDING, RUNNING, FINISHED
	}

	private static final Executor SERIAL_EXECUTOR = Executors.newSingleThreadExecutor();

	/**
	 * volatile so that a thread other than the one that wrote the status sees the change.
	 */
	public volatile Status status = Status.PENDING;

	public final void execute(Void... params) {
		status = Status.RUNNING;
		onPreExecute();
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		SERIAL_EXECUTOR.execute(() -> {
			final Object result = doInBackground();
			mainHandler.post(() -> {
				onPostExecute(result);
				status = Status.FINISHED;
			});
		});
	}

	protected abstract void onPreExecute();

	protected abstract Object doInBackground();

	protected abstract void onPostExecute(Object result);

	protected abstract void onCancelled();
}
