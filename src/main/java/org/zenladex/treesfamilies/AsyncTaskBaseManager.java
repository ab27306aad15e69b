package org.zenladex.treesfamilies;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

/**
 * Runs one task of type T behind a progress dialog: the task reports through IProgressTracker,
 * the dialog's cancel cancels the task, and the listener hears of the task when it completes or
 * is cancelled (task.isCancelled() tells which). Every AsyncTask*Manager is this class for its
 * own task type; the task classes share no supertype, so each one says how its tracker is set.
 */
public abstract class AsyncTaskBaseManager<T extends AsyncTask<Void, String, ?>>
		implements IProgressTracker, DialogInterface.OnCancelListener {

	public interface Listener<T> {
		void onTaskComplete(T task);
	}

	private final ProgressDialog mProgressDialog;
	private final Class<T> mType;
	private final Listener<T> mListener;
	private T mTask;

	protected AsyncTaskBaseManager(Context context, Class<T> type, Listener<T> listener) {
		mType = type;
		mListener = listener;
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setOnCancelListener(this);
	}

	protected abstract void track(T task, IProgressTracker tracker);

	public void setupTask(T task) {
		mTask = task;
		track(mTask, this);
		mTask.execute();
	}

	@Override
	public void onProgress(String message) {
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
		mProgressDialog.setMessage(message);
	}

	@Override
	public void onComplete() {
		mProgressDialog.dismiss();
		T task = mTask;
		mTask = null;
		mListener.onTaskComplete(task);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		T task = mTask;
		mTask = null;
		if (task != null) {
			task.cancel(true);
			mListener.onTaskComplete(task);
		}
	}

	public Object retainTask() {
		mProgressDialog.dismiss();
		if (mTask != null) {
			track(mTask, null);
		}
		return mTask;
	}

	/** The same retained object may be offered to several managers: only a T is taken. */
	public void handleRetainedTask(Object instance) {
		if (mType.isInstance(instance)) {
			mTask = mType.cast(instance);
			track(mTask, this);
		}
	}

	public boolean isWorking() {
		return mTask != null;
	}
}
