/*
 * Wraps a TaskTreeAll3D in the base progress-dialog manager, adapting an
 * OnTaskTreeAll3DCompleteListener and setting the task's tracker to this manager or to null.
 */
package org.zenladex.treesfamilies;

import android.content.Context;

public final class AsyncTaskTreeAll3DManager extends AsyncTaskBaseManager<TaskTreeAll3D> {

	public AsyncTaskTreeAll3DManager(Context context, OnTaskTreeAll3DCompleteListener listener) {
		super(context, TaskTreeAll3D.class, listener::onTaskComplete);
	}

	@Override
	protected void track(TaskTreeAll3D task, IProgressTracker tracker) {
		task.setProgressTracker(tracker);
	}
}
