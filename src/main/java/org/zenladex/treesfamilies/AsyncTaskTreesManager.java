/*
 * Runs a TaskTrees behind the base dialog; track sets its tracker on setup and on taking a
 * retained task back, and sets null on retain.
 */
package org.zenladex.treesfamilies;

import android.content.Context;

public final class AsyncTaskTreesManager extends AsyncTaskBaseManager<TaskTrees> {

	public AsyncTaskTreesManager(Context context, OnTaskTreesCompleteListener listener) {
		super(context, TaskTrees.class, listener::onTaskComplete);
	}

	@Override
	protected void track(TaskTrees task, IProgressTracker tracker) {
		task.setProgressTracker(tracker);
	}
}
