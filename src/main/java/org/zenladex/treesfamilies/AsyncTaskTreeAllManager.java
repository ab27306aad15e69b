/*
 * Gives TaskTreeAll the base manager's dialog, cancel and retain handling; track is the only
 * type-specific step, setting the task's progress tracker.
 */
package org.zenladex.treesfamilies;

import android.content.Context;

public final class AsyncTaskTreeAllManager extends AsyncTaskBaseManager<TaskTreeAll> {

	public AsyncTaskTreeAllManager(Context context, OnTaskTreeAllCompleteListener listener) {
		super(context, TaskTreeAll.class, listener::onTaskComplete);
	}

	@Override
	protected void track(TaskTreeAll task, IProgressTracker tracker) {
		task.setProgressTracker(tracker);
	}
}
