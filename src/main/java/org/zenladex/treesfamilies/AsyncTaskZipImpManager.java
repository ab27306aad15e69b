/*
 * Binds TaskZipImp to the base manager; an OnTaskZipImpCompleteListener receives the task when it
 * completes or is cancelled, and track sets its progress tracker.
 */
package org.zenladex.treesfamilies;

import android.content.Context;

public final class AsyncTaskZipImpManager extends AsyncTaskBaseManager<TaskZipImp> {

	public AsyncTaskZipImpManager(Context context, OnTaskZipImpCompleteListener listener) {
		super(context, TaskZipImp.class, listener::onTaskComplete);
	}

	@Override
	protected void track(TaskZipImp task, IProgressTracker tracker) {
		task.setProgressTracker(tracker);
	}
}
