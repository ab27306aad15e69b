/*
 * Manages a TaskGedExp behind the progress dialog; its end reaches an
 * OnTaskGedExpCompleteListener, and track points the task's tracker here, or null when retained.
 */
package org.zenladex.treesfamilies;

import android.content.Context;

public final class AsyncTaskGedExpManager extends AsyncTaskBaseManager<TaskGedExp> {

	public AsyncTaskGedExpManager(Context context, OnTaskGedExpCompleteListener listener) {
		super(context, TaskGedExp.class, listener::onTaskComplete);
	}

	@Override
	protected void track(TaskGedExp task, IProgressTracker tracker) {
		task.setProgressTracker(tracker);
	}
}
