/*
 * Binds the base manager to TaskBookAll: an OnTaskBookAllCompleteListener is adapted by method
 * reference, and track sets the task's tracker, or null on retain.
 */
package org.zenladex.treesfamilies;

import android.content.Context;

public final class AsyncTaskBookAllManager extends AsyncTaskBaseManager<TaskBookAll> {

	public AsyncTaskBookAllManager(Context context, OnTaskBookAllCompleteListener listener) {
		super(context, TaskBookAll.class, listener::onTaskComplete);
	}

	@Override
	protected void track(TaskBookAll task, IProgressTracker tracker) {
		task.setProgressTracker(tracker);
	}
}
