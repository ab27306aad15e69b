/*
 * Runs a TaskLoadHttp behind the progress dialog; track sets the task's tracker, and an
 * OnTaskLoadHttpCompleteListener receives the task when it completes or is cancelled.
 */
package org.zenladex.treesfamilies;

import android.content.Context;

public final class AsyncTaskLoadHttpManager extends AsyncTaskBaseManager<TaskLoadHttp> {

	public AsyncTaskLoadHttpManager(Context context, OnTaskLoadHttpCompleteListener listener) {
		super(context, TaskLoadHttp.class, listener::onTaskComplete);
	}

	@Override
	protected void track(TaskLoadHttp task, IProgressTracker tracker) {
		task.setProgressTracker(tracker);
	}
}
