/*
 * Specialises the base manager for TaskTreeDown: completion or cancel goes to an
 * OnTaskTreeDownCompleteListener, and track attaches or, with null, detaches the tracker.
 */
package org.zenladex.treesfamilies;

import android.content.Context;

public final class AsyncTaskTreeDownManager extends AsyncTaskBaseManager<TaskTreeDown> {

	public AsyncTaskTreeDownManager(Context context, OnTaskTreeDownCompleteListener listener) {
		super(context, TaskTreeDown.class, listener::onTaskComplete);
	}

	@Override
	protected void track(TaskTreeDown task, IProgressTracker tracker) {
		task.setProgressTracker(tracker);
	}
}
