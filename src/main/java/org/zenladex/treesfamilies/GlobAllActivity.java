/*
 * The persons on the world map. Once the map is ready, a TaskGlobAll run through
 * AsyncTaskGlobAllManager puts on it a marker for each person placed at the place chosen by
 * GeneralValues.view_glob, and a line from each placed father and mother to the child. The run
 * survives a configuration change through onRetainNonConfigurationInstance; a map is not kept
 * across one, so a run that ended on the map of the screen before is made again on this one.
 */
package org.zenladex.treesfamilies;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

public class GlobAllActivity extends Activity
		implements OnMapReadyCallback, AsyncTaskBaseManager.Listener<TaskGlobAll> {

	private MapView mapView;
	private GoogleMap mMap;
	private AsyncTaskGlobAllManager mAsyncTaskGlobAllManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mapView = new MapView(this);
		mapView.onCreate(savedInstanceState);
		setContentView(mapView);

		mAsyncTaskGlobAllManager = new AsyncTaskGlobAllManager(this, this);
		mAsyncTaskGlobAllManager.handleRetainedTask(getLastNonConfigurationInstance());
		mapView.getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;
		if (GeneralValues.runTask && !mAsyncTaskGlobAllManager.isWorking()) runGlob();
	}

	private void runGlob() {
		// runDone, left set by another screen, would stop the run before its first person.
		GeneralValues.runDone = false;
		mAsyncTaskGlobAllManager.setupTask(new TaskGlobAll(getResources(), getBaseContext(), mMap));
	}

	@Override
	public void onTaskComplete(TaskGlobAll task) {
		if (task.isCancelled()) {
			Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG).show();
		} else if (mMap != null && task.mMap != mMap) {
			// The task draws after telling of its end: run again once it is done with that map.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					runGlob();
				}
			});
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return mAsyncTaskGlobAllManager.retainTask();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		super.onDestroy();
	}
}
