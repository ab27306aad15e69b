/*
 * Manager for the plain Task type: the base class shows its progress, and an
 * OnTaskCompleteListener is called through a method reference when it ends.
 */
package org.zenladex.treesfamilies;

import android.content.Context;

public final class AsyncTaskManager extends AsyncTaskBaseManager<Task> {

	public AsyncTaskManager(Context context, OnTaskCompleteListener listener) {
		super(context, Task.class, listener::onTaskComplete);
	}

	@Override
	protected void track(Task task, IProgressTracker tracker) {
		task.setProgressTracker(tracker);
	}
}
