/*
 * Fixes the base manager's type to TaskGenrAll, whose completion or cancellation reaches an
 * OnTaskGenrAllCompleteListener through a method reference, while track sets its progress tracker.
 */
package org.zenladex.treesfamilies;

import android.content.Context;

public final class AsyncTaskGenrAllManager extends AsyncTaskBaseManager<TaskGenrAll> {

	public AsyncTaskGenrAllManager(Context context, OnTaskGenrAllCompleteListener listener) {
		super(context, TaskGenrAll.class, listener::onTaskComplete);
	}

	@Override
	protected void track(TaskGenrAll task, IProgressTracker tracker) {
		task.setProgressTracker(tracker);
	}
}
