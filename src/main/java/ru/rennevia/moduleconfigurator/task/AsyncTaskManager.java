/*
 * setupTask makes this manager the task's tracker before starting it. Progress messages then show
 * the dialog, and the task's end dismisses it. onComplete and onCancel each clear mAsyncTask
 * before notifying, so the listener hears about a task only once. handleRetainedTask lets a new
 * manager pick up a running task after a configuration change.
 */
package ru.rennevia.moduleconfigurator.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Runs a Task behind a cancelable progress dialog and tells the listener when it ends or is
 * cancelled.
 */
public class AsyncTaskManager implements IProgressTracker, DialogInterface.OnCancelListener {

	private final OnTaskCompleteListener mTaskCompleteListener;
	private final ProgressDialog mProgressDialog;
	private Task mAsyncTask;

	public AsyncTaskManager(Context context, OnTaskCompleteListener taskCompleteListener) {
		mTaskCompleteListener = taskCompleteListener;
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setOnCancelListener(this);
	}

	public void setupTask(Task asyncTask) {
		mAsyncTask = asyncTask;
		mAsyncTask.setProgressTracker(this);
		mAsyncTask.execute();
	}

	@Override
	public void onProgress(String message) {
		// The dialog is shown on the first message. A reattached task shows it again because
		// setProgressTracker replays the current message.
		if (!mProgressDialog.isShowing())
			mProgressDialog.show();
		mProgressDialog.setMessage(message);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Task task = mAsyncTask;
		mAsyncTask = null;
		if (task == null)
			return;
		// Detaching before cancel(true) keeps the task's onCancelled from reaching onComplete, so
		// only this path tells the listener.
		task.setProgressTracker(null);
		task.cancel(true);
		mTaskCompleteListener.onTaskComplete(task);
	}

	@Override
	public void onComplete() {
		Task task = mAsyncTask;
		mAsyncTask = null;
		mProgressDialog.dismiss();
		if (task != null) {
			task.setProgressTracker(null);
			mTaskCompleteListener.onTaskComplete(task);
		}
	}

	/**
	 * Takes back a task kept over a configuration change; anything else is ignored.
	 */
	public void handleRetainedTask(Object instance) {
		if (instance instanceof Task) {
			mAsyncTask = (Task) instance;
			mAsyncTask.setProgressTracker(this);
		}
	}
}
