/*
 * Specialises the progress manager for TaskZipExp; handleRetainedTask takes an object only if it
 * is a TaskZipExp, so other retained tasks are ignored.
 */
package org.zenladex.treesfamilies;

import android.content.Context;

public final class AsyncTaskZipExpManager extends AsyncTaskBaseManager<TaskZipExp> {

	public AsyncTaskZipExpManager(Context context, OnTaskZipExpCompleteListener listener) {
		super(context, TaskZipExp.class, listener::onTaskComplete);
	}

	@Override
	protected void track(TaskZipExp task, IProgressTracker tracker) {
		task.setProgressTracker(tracker);
	}
}
