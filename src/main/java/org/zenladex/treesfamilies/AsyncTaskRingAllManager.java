/*
 * Ties TaskRingAll to the shared dialog manager; its listener is adapted by method reference, and
 * retaining the task detaches its tracker by passing null.
 */
package org.zenladex.treesfamilies;

import android.content.Context;

public final class AsyncTaskRingAllManager extends AsyncTaskBaseManager<TaskRingAll> {

	public AsyncTaskRingAllManager(Context context, OnTaskRingAllCompleteListener listener) {
		super(context, TaskRingAll.class, listener::onTaskComplete);
	}

	@Override
	protected void track(TaskRingAll task, IProgressTracker tracker) {
		task.setProgressTracker(tracker);
	}
}
