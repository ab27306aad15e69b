/*
 * Lets the user pick one person from the family-tree database and hands that choice back to the
 * caller as an activity result. The caller's extras give the person to leave out, an optional
 * gender filter and a caseplace value that is passed back unchanged. onStart and the sort and
 * search actions go through DatabaseHelper. Its AsyncTaskPerson builds a query from the static
 * find, sort, selectGender and selectId fields and reads Person rows on a background thread. It
 * then refills the shared GeneralValues.selectList and calls updateList to redraw the grid and
 * title; tapping a cell returns that row's id and name with the caseplace and finishes.
 */
package org.zenladex.treesfamilies;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;

//-------------------------------------------------------------------------------------------------
public class SelectActivity extends AppCompatActivity implements View.OnClickListener {
//-------------------------------------------------------------------------------------------------

	private static String find = "";
	/**
	 * These fields are static, like find, sort and the select fields, so their values carry across
	 * instances of the activity; find is empty when no name filter is active.
	 */
	private static String selectName = "";
	/**
	 * Row count of the latest query, set on the background thread and shown in the title by
	 * updateList.
	 */
	private static Integer countView;
	private Context context;
	private DatabaseHelper dbHelper;
	private GridView gridView;
	private AdapterPersons adapter;
	TextView reveal_title;
	private AdView adView;

	/**
	 * Holds the person left out of the list on entry and the chosen person's id after a tap; a
	 * selectGender of 0 means any gender.
	 */
	private static int selectId = 0;
	private static int selectCase = 0;
	private static int selectGender = 0;
	private static int selectView = 0;
	/**
	 * Toggled by the sort menu item; when true the query adds ORDER BY field_Name.
	 */
	private static boolean sort;

//-------------------------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select);
		this.setTitle(getResources().getString(R.string.title_select));

		context = this;
	
		BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
		navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
		
		reveal_title = (TextView) findViewById(R.id.reveal_title);

		// Keys missing from the extras read as 0 through getInt, so an absent gender means any
		// gender.
		Bundle extra = getIntent().getExtras();
		selectId = extra.getInt("id");
		selectGender = extra.getInt("gender");
		selectCase = extra.getInt("caseplace");
		
		gridView = (GridView) findViewById(R.id.gridView1);
		int mode = GeneralUtils.getScreenHeight();
		int mode2 = GeneralUtils.getScreenWidth();
		// Taller than wide gives 2 columns, otherwise 3; for example a 1080 by 1920 screen yields
		// 2.
		if (mode > mode2){
			gridView.setNumColumns(2);
		} else {
			gridView.setNumColumns(3);
		}

		// The adapter is bound to the shared GeneralValues.selectList, so the grid changes when
		// onPostExecute refills that list and updateList resets the adapter.
		adapter = new AdapterPersons(SelectActivity.this, getResources(), GeneralValues.selectList);
		gridView.setAdapter(adapter);	
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				// position indexes selectList directly, which matches the grid's order because the
				// adapter shows that same list.
				SelectActivity.selectView = position;
				SelectActivity.selectId = GeneralValues.selectList.get(SelectActivity.selectView)._field_Id;
				SelectActivity.selectName = GeneralValues.selectList.get(SelectActivity.selectView)._field_Name;

				// caseplace is echoed back unchanged from the extras read in onCreate, alongside
				// the chosen id and name.
				Intent resultIntent = new Intent();
				resultIntent.putExtra("id", SelectActivity.selectId);
				resultIntent.putExtra("name", SelectActivity.selectName);
				resultIntent.putExtra("caseplace", SelectActivity.selectCase);
				SelectActivity.this.setResult(Activity.RESULT_OK, resultIntent);
			  	SelectActivity.this.finish();
			}
		});

		// Banner ad built in code and appended to the linearLayout container; onPause, onResume
		// and onDestroy below pause, resume and destroy it.
		MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));
		adView = new AdView(this);
		adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
		adView.setAdUnitId(getResources().getString(R.string.admob_publisher_id));
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
		linearLayout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

//-------------------------------------------------------------------------------------------------
	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

//-------------------------------------------------------------------------------------------------
	@Override
	protected void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

//-------------------------------------------------------------------------------------------------
	@Override
	protected void onResume() {
		if (adView != null) {
			adView.resume();
		}
		super.onResume();
	}

//-------------------------------------------------------------------------------------------------
	@Override
	protected void onStart() {
		super.onStart();
		// Loading runs only when GeneralValues.runSelect is false; this path also sets
		// GeneralValues.runPersons and creates the dbHelper that the search dialog later reuses.
		if(!GeneralValues.runSelect){
			GeneralValues.runPersons = true;
			dbHelper = new DatabaseHelper(this);
			dbHelper.getListPerson(find);
		}
	}

//-------------------------------------------------------------------------------------------------
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the search text and sort order stored by onSaveInstanceState; both are also
		// static, so they carry over anyway within the same process.
		find = savedInstanceState.getString("find");
		sort = savedInstanceState.getBoolean("sort");
	}
    
//-------------------------------------------------------------------------------------------------
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("find", find);
		outState.putBoolean("sort", sort);
		super.onSaveInstanceState(outState);
	}

//-------------------------------------------------------------------------------------------------
	@Override
	public void onClick(View v) {
	}

//-------------------------------------------------------------------------------------------------
	private void updateList(){
		// Setting the adapter again makes the grid rebuild from the refilled selectList.
		gridView.setAdapter(adapter);
		// Example: with find "An" and 5 rows the title becomes the select title followed by " [An
		// - 5]"; with no filter it ends in " [5]".
		if(find.isEmpty()){
			reveal_title.setText(getResources().getString(R.string.title_select)+" ["+countView+"]");
		} else {
			reveal_title.setText(getResources().getString(R.string.title_select)+" ["+find+" - "+countView+"]");
		}
	}

//-------------------------------------------------------------------------------------------------
// Menu
	private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
			= new BottomNavigationView.OnNavigationItemSelectedListener() {

		@Override
		public boolean onNavigationItemSelected(@NonNull MenuItem item) {
			// Each handled item returns true to mark it consumed; any other id falls through to
			// false.
			switch (item.getItemId()) {
				case R.id.navigation_find: {
					FindSelect();
					return true;
				}
				case R.id.navigation_sort: {
					// Flipping sort, then reloading with the current find, rebuilds the list in
					// the new order through a fresh DatabaseHelper.
					sort = !sort;
					dbHelper = new DatabaseHelper(context);
					dbHelper.getListPerson(find);
					return true;
				}
				case R.id.navigation_info: {
					About();
					return true;
				}
			}
			return false;
		}
	};

	public void About(){
		Intent intent = new Intent();
		intent.setClass(this, AboutActivity.class);
		startActivity(intent);
	}

//-------------------------------------------------------------------------------------------------
	public void FindSelect() {
		// The text box starts with the current filter; Find stores the typed text and Delete
		// clears it, both reloading through the existing dbHelper, while Cancel leaves find and
		// the list alone.
		AlertDialog.Builder alert = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

		alert.setIcon(R.drawable.icon);
		alert.setTitle(getString(R.string.title_search));

		final EditText input = new EditText(context);
		input.setText(find);
		alert.setView(input);

		alert.setPositiveButton(getString(R.string.menu_find), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				find = input.getEditableText().toString();
				dbHelper.getListPerson(find);
			}
		});

		alert.setNeutralButton(getString(R.string.menu_delete), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				find = "";
				dbHelper.getListPerson(find);
			}
		});

		alert.setNegativeButton(getString(R.string.menu_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
				dialog.cancel();
			}
		});
		alert.create().show();
	}

//-------------------------------------------------------------------------------------------------
	public class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * Handle opened by openDatabase and closed by closeDatabase after each query.
		 */
		private Context context;
		private SQLiteDatabase database = null;
	
	//---------------------------------------------------------------------------------------------
		public DatabaseHelper(Context c) {
			super(c, GeneralConst.DB_NAME, null, GeneralConst.DB_VERSION);
			context = c;
		}
	
	//---------------------------------------------------------------------------------------------
		public void openDatabase(){
			// Opens the file by a fixed name in the app's database directory directly, not through
			// getWritableDatabase, so the empty onCreate and onUpgrade here are not invoked by
			// this path.
			String path = context.getDatabasePath("FamilyTree.s3db").getPath();
			// Opens a new handle only if none exists or the last one was closed; a call while it
			// is open does nothing.
			if ((database==null) || (!database.isOpen())) {
				database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);  
			} else {
				return;
			}
		}
		
	//---------------------------------------------------------------------------------------------
		public void closeDatabase(){
			if (database!=null){
				database.close();
			}
		}
	
	//---------------------------------------------------------------------------------------------
		public void getListPerson(String filter){
			// Each call starts a new AsyncTaskPerson; the task reads the filter from the static
			// find field, not from the passed array.
			new AsyncTaskPerson().execute(new String[]{filter});
		}
	
	//-----------------------------------------------------------------------------------------
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

	//-----------------------------------------------------------------------------------------
		@Override
		public void onCreate(SQLiteDatabase db) {
		}

	//-----------------------------------------------------------------------------------------
		private class AsyncTaskPerson extends AsyncTask<String, String, String> {
			/**
			 * query, cur and rows belong to a single execution; cur counts rows read and drives
			 * the progress bar.
			 */
			private String query;
			private String resp;
			private int cur;
			private final ArrayList<DBPerson> rows = new ArrayList<DBPerson>();
			ProgressDialog progressDialog;

			@Override
			protected String doInBackground(String... params) {
				Cursor cur1 = null;
				try {
					// Every branch below excludes selectId. A nonzero selectGender adds a gender
					// match, a non-empty find adds field_Name LIKE ? bound to find plus "%", and
					// sort adds ORDER BY field_Name. Example: gender 2, id 7, find "Jo", sort on
					// gives WHERE field_Gender=2 AND field_Id!=7 AND field_Name LIKE ? ORDER BY
					// field_Name with argument "Jo%", matching names that start with Jo. args is
					// null exactly when find is empty, the branches with no placeholder.
					openDatabase();

					// the name filter is passed as a bound argument
					String[] args = find.isEmpty() ? null : new String[]{find + "%"};

					// any gender, excluding the current person
					if(selectGender == 0){
						if(find.isEmpty()){
							if(sort){
								query = "SELECT * FROM Person WHERE field_Id!=" + selectId + " " +
										"ORDER BY field_Name";
							} else {
								query = "SELECT * FROM Person WHERE field_Id!=" + selectId;
							}
						} else {
							if(sort){
								query = "SELECT * FROM Person WHERE field_Id!=" + selectId + " AND " +
										"field_Name LIKE ? " +
										"ORDER BY field_Name";
							} else {
								query = "SELECT * FROM Person WHERE field_Id!=" + selectId + " AND " +
										"field_Name LIKE ?";
							}
						}

						// only the requested gender, excluding the current person
					} else {
						if(find.isEmpty()){
							if(sort){
								query = "SELECT * FROM Person WHERE " +
										"field_Gender=" + selectGender + " AND " +
										"field_Id!=" + selectId + " " +
										"ORDER BY field_Name";
							} else {
								query = "SELECT * FROM Person WHERE " +
										"field_Gender=" + selectGender + " AND " +
										"field_Id!=" + selectId;
							}
						} else {
							if(sort){
								query = "SELECT * FROM Person WHERE " +
										"field_Gender=" + selectGender + " AND " +
										"field_Id!=" + selectId + " AND " +
										"field_Name LIKE ? " +
										"ORDER BY field_Name";
							} else {
								query = "SELECT * FROM Person WHERE " +
										"field_Gender=" + selectGender + " AND " +
										"field_Id!=" + selectId + " AND " +
										"field_Name LIKE ?";
							}
						}
					}
					// Logs the final SQL text at verbose level.
					Log.v("===", "=== query = " + query);
					cur1 = database.rawQuery(query, args);
					// The count sets both the title's number and the progress maximum before any
					// row is read.
					countView = cur1.getCount();
					progressDialog.setMax(countView);
					cur1.moveToFirst();
					while (cur1.isAfterLast() == false) {
						cur++;
						// Each row publishes its running count, so for example the third row moves
						// the bar to 3 of countView.
						publishProgress(String.valueOf(cur));
						// Columns are read by position from SELECT *, so the argument order
						// depends on the Person table's column order: indexes 0, 1 and 3 as ints,
						// 2 and 4 through 25 as strings.
						DBPerson person = new DBPerson(cur1.getInt(0),
								cur1.getInt(1),
								cur1.getString(2),
								cur1.getInt(3),
								cur1.getString(4),
								cur1.getString(5),
								cur1.getString(6),
								cur1.getString(7),
								cur1.getString(8),
								cur1.getString(9),
								cur1.getString(10),
								cur1.getString(11),
								cur1.getString(12),
								cur1.getString(13),
								cur1.getString(14),
								cur1.getString(15),
								cur1.getString(16),
								cur1.getString(17),
								cur1.getString(18),
								cur1.getString(19),
								cur1.getString(20),
								cur1.getString(21),
								cur1.getString(22),
								cur1.getString(23),
								cur1.getString(24),
								cur1.getString(25));
						rows.add(person);
						cur1.moveToNext();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A failure ends the read, and rows keeps whatever was added before it. The
					// error message becomes the task result, which onPostExecute does not use.
					resp = e.getMessage();
				} finally {
					// The cursor and database are closed whether the read succeeded or failed.
					if (cur1 != null) {
						cur1.close();
					}
					closeDatabase();
				}
				return resp;
			}
		
			@Override
			protected void onPostExecute(String result) {
				// Dismisses only while the activity still exists and the dialog is showing, since
				// the user can cancel it and the activity may be gone by the time the task
				// finishes.
				if (!SelectActivity.this.isDestroyed() && progressDialog.isShowing()) {
					progressDialog.dismiss(); 
				}
				// Clearing then adding replaces the contents in place, keeping the same list
				// object the adapter holds.
				GeneralValues.selectList.clear();
				GeneralValues.selectList.addAll(rows);
				updateList();
				// runWork stays true from onPreExecute until here, marking a load in progress.
				GeneralValues.runWork = false;
			}
		
			@Override
			protected void onPreExecute() {
				GeneralValues.runWork = true;
				// Resets the row counter and shows a cancelable horizontal progress bar on the UI
				// thread before the background read begins.
				cur = 0;
				progressDialog = new ProgressDialog(SelectActivity.this); 
				progressDialog.setCancelable(true);
				progressDialog.setMessage(context.getResources().getString(R.string.task_loading));
		        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		        progressDialog.setIndeterminate(false);
		        progressDialog.setProgress(0);
		        progressDialog.show(); 
			}
		
			@Override
			protected void onProgressUpdate(String... text) {
				// Progress arrives as a string from publishProgress and is parsed back to an int
				// for the bar.
				progressDialog.setProgress(Integer.parseInt(text[0]));
			}
		}
	}
}
