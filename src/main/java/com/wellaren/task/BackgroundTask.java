/*
 * Wraps a new AsyncTask for each execute call and forwards its callbacks to the subclass's hooks,
 * so subclasses override plain methods and deal with Object instead of AsyncTask's generics.
 * status goes from PENDING to RUNNING at execute, and to FINISHED after onPostExecute or on
 * cancellation.
 */
package com.wellaren.task;

import android.os.AsyncTask;

/**
 * Work off the main thread: tasks run one after another in the order they are started, as
 * AsyncTask's execute does, and their results come back on the main thread.
 */
public abstract class BackgroundTask {

	public enum Status {
		PENDING, RUNNING, FINISHED
	}

	public volatile Status status = Status.PENDING;

	protected void onPreExecute() {
	}

	protected abstract Object doInBackground();

	protected void onPostExecute(Object result) {
	}

	protected void onCancelled() {
	}

	/**
	 * params are only passed through, and the hooks never see them; each call creates a new
	 * AsyncTask, so one object can run more than once.
	 */
	public final void execute(Void... params) {
		status = Status.RUNNING;
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected void onPreExecute() {
				BackgroundTask.this.onPreExecute();
			}

			@Override
			protected Object doInBackground(Void... params) {
				return BackgroundTask.this.doInBackground();
			}

			@Override
			protected void onPostExecute(Object result) {
				try {
					BackgroundTask.this.onPostExecute(result);
				} finally {
					// In finally, so status becomes FINISHED even when the subclass's
					// onPostExecute throws.
					status = BackgroundTask.Status.FINISHED;
				}
			}

			@Override
			protected void onCancelled() {
				// Set before the hook runs, so the subclass's onCancelled already sees FINISHED.
				status = BackgroundTask.Status.FINISHED;
				BackgroundTask.this.onCancelled();
			}
		}.execute(params);
	}
}
