package ru.rennevia.moduleconfigurator.task;

import android.content.res.Resources;
import android.os.AsyncTask;

/**
 * Background job whose progress text and end reach an IProgressTracker.
 */
public abstract class Task extends AsyncTask<Void, String, Boolean> {

	private final Resources mResources;
	private String mProgressMessage;
	private IProgressTracker mProgressTracker;
	private boolean mCompleted;

	public Task(Resources resources, String progressMessage) {
		mResources = resources;
		mProgressMessage = progressMessage;
	}

	public Resources getResources() {
		return mResources;
	}

	/**
	 * A new tracker gets the current message at once, and the end if the task has already ended.
	 */
	void setProgressTracker(IProgressTracker progressTracker) {
		mProgressTracker = progressTracker;
		if (mProgressTracker != null) {
			mProgressTracker.onProgress(mProgressMessage);
			if (mCompleted)
				mProgressTracker.onComplete();
		}
	}

	@Override
	protected void onProgressUpdate(String... values) {
		mProgressMessage = values[0];
		if (mProgressTracker != null)
			mProgressTracker.onProgress(mProgressMessage);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		complete();
	}

	@Override
	protected void onCancelled() {
		complete();
	}

	private void complete() {
		mCompleted = true;
		if (mProgressTracker != null)
			mProgressTracker.onComplete();
	}
}
