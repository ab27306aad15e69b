/*
 * Drives a TaskGedImp through the shared dialog lifecycle; track hands the task this manager as
 * its tracker, or null once the task is retained.
 */
package org.zenladex.treesfamilies;

import android.content.Context;

public final class AsyncTaskGedImpManager extends AsyncTaskBaseManager<TaskGedImp> {

	public AsyncTaskGedImpManager(Context context, OnTaskGedImpCompleteListener listener) {
		super(context, TaskGedImp.class, listener::onTaskComplete);
	}

	@Override
	protected void track(TaskGedImp task, IProgressTracker tracker) {
		task.setProgressTracker(tracker);
	}
}
