package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground on one background thread shared by all tasks, in the order they were
 * executed; onPreExecute and onPostExecute run on the main thread.
 */
public abstract class BackgroundTask {
	public enum Status {
		PENDING, RUNNING, FINISHED
	}

	private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

	public volatile Status status = Status.PENDING;

	protected void onPreExecute() {
	}

	protected abstract Object doInBackground();

	protected void onPostExecute(Object result) {
	}

	protected void onCancelled() {
	}

	public final BackgroundTask execute(Void... params) {
		status = Status.RUNNING;
		onPreExecute();
		final Handler mainThread = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {
			public void run() {
				final Object result = doInBackground();
				mainThread.post(new Runnable() {
					public void run() {
						onPostExecute(result);
						status = Status.FINISHED;
					}
				});
			}
		});
		return this;
	}
}
