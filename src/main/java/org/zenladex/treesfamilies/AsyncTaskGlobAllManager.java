/*
 * Specialises the base manager for TaskGlobAll; unlike the others it takes the base Listener type
 * directly, so no method-reference adapter is needed.
 */
package org.zenladex.treesfamilies;

import android.content.Context;

public final class AsyncTaskGlobAllManager extends AsyncTaskBaseManager<TaskGlobAll> {

	public AsyncTaskGlobAllManager(Context context, Listener<TaskGlobAll> listener) {
		super(context, TaskGlobAll.class, listener);
	}

	@Override
	protected void track(TaskGlobAll task, IProgressTracker tracker) {
		task.setProgressTracker(tracker);
	}
}
