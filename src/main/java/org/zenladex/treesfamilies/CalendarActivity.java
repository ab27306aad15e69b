/*
 * Shows a month grid of birthdays for people stored in a local SQLite table, with a spinner that
 * switches among the twelve months of one year. onCreate settles the starting year, month and day
 * in GeneralValues, fills month lengths and localized names, then calls DrawMonth, which runs
 * again whenever the spinner picks a different month. DrawMonth has the inner DatabaseHelper
 * refill the static persons list, keeps the people born in the chosen month as five parallel
 * lists, and hands them to the two grid adapters. A banner ad under the layout follows the
 * activity lifecycle.
 */
package org.zenladex.treesfamilies;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class CalendarActivity extends Activity {

	private Spinner mMonth;
	private GridView gridView1;
	private GridView gridView2;
	/**
	 * Row and column counts for the two layouts of twelve months: 3 by 4 for the horizontal form
	 * and 4 by 3 for the vertical one. cmatriz01 and rmatriz01 hold the months 1 to 12 in those
	 * shapes, row by row.
	 */
	private static int col01 = 4;
	private static int crl01 = 3;
	private static int row01 = 3;
	private static int rrw01 = 4;
	private static int[][] cmatriz01 = { { 1, 2, 3, 4 }, { 5, 6, 7, 8 },
			{ 9, 10, 11, 12 } };
	private static int[][] rmatriz01 = { { 1, 2, 3 }, { 4, 5, 6 },
			{ 7, 8, 9 }, { 10, 11, 12 } };
	private static int TypeList = 0;
	private static int ScreenHeight = 0;
	private static int ScreenWidth = 0;
	private static int ColCnt = 0;
	private static int RowCnt = 0;
	private static int localizat = 0;
	private static int HorzLines = 0;
	private static int VertLines = 0;
	private DatabaseHelper dbHelper;
	/**
	 * DatabaseHelper replaces the contents on each query, and the static field is shared by every
	 * instance of the activity.
	 */
	private static List<DBPerson> persons;
	private static Integer countView;
	private static int TypeWeek = 0;
	private GridPersonAdapter personAdapter;
	private GridCalendarAdapter calendarAdapter;
	/**
	 * Parallel lists: index i in each of the five refers to the same person, so they are cleared
	 * and appended together to keep ids, names and photos matched in the adapters.
	 */
	private static ArrayList<Integer> listId;
	private static ArrayList<Integer> listGender;
	private static ArrayList<String> listBirth;
	private static ArrayList<String> listMans;
	private static ArrayList<String> listFoto;
	private static int cnt_persons;
	private static int leap = 0;

	private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar);

		setTitle(getResources().getString(R.string.title_calendar));

		persons = new ArrayList<DBPerson>();
		listId = new ArrayList<Integer>();
		listGender = new ArrayList<Integer>();
		listBirth = new ArrayList<String>();
		listMans = new ArrayList<String>();
		listFoto = new ArrayList<String>();

		ScreenHeight = GeneralUtils.getScreenHeight();
		ScreenWidth = GeneralUtils.getScreenWidth();

		Log.v("===", "=== CalendarActivity = " + GeneralValues.year + "-"
				+ GeneralValues.month + "-" + GeneralValues.day);

		// Views 0 and 1 open on today's date. Any other value opens on the birth date of
		// GeneralValues.person, falling back to today when that date is blank or
		// GeneralUtils.getStringDate returns null.
		if (GeneralValues.calendarView == 0) {
			Calendar calendar = Calendar.getInstance();
			GeneralValues.year = calendar.get(Calendar.YEAR);
			GeneralValues.month = calendar.get(Calendar.MONTH);
			GeneralValues.day = calendar.get(Calendar.DAY_OF_MONTH);

		} else if (GeneralValues.calendarView == 1) {
			Calendar calendar = Calendar.getInstance();
			GeneralValues.year = calendar.get(Calendar.YEAR);
			GeneralValues.month = calendar.get(Calendar.MONTH);
			GeneralValues.day = calendar.get(Calendar.DAY_OF_MONTH);
		} else {
			String bird_date = GeneralValues.person._field_Birth.trim();
			Log.v("===",
					"=== CalendarActivity = "
							+ GeneralValues.person._field_Birth);
			if (bird_date.trim().length() > 0) {
				Date dt = GeneralUtils.getStringDate(bird_date,
						GeneralValues.format);
				Log.v("===", "=== CalendarActivity 1= " + dt);
				if (dt == null) {
					dt = Calendar.getInstance().getTime();
				}
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(dt.getTime());
				GeneralValues.year = calendar.get(Calendar.YEAR);
				GeneralValues.month = calendar.get(Calendar.MONTH);
				GeneralValues.day = calendar.get(Calendar.DAY_OF_MONTH);

				Log.v("===", "=== CalendarActivity 2= "
						+ GeneralValues.person._field_Birth);


			} else {
				Date dt = Calendar.getInstance().getTime();
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(dt.getTime());
				GeneralValues.year = calendar.get(Calendar.YEAR);
				GeneralValues.month = calendar.get(Calendar.MONTH);
				GeneralValues.day = calendar.get(Calendar.DAY_OF_MONTH);
			}
		}

		Log.v("===", "=== CalendarActivity = " + GeneralValues.year + "-"
				+ GeneralValues.month + "-" + GeneralValues.day);

		// Runs after the year is settled, since February's length depends on it. The spinner only
		// changes the month, so these lengths stay valid for the whole screen.
		SetLengthMonth1();

		// The names are built by formatting fixed dates in 2000 with DateFormat, so they follow
		// the device locale.
		for (int i = 0; i < 12; i++) {
			String month = (String) android.text.format.DateFormat.format(
					"MMMM", GeneralUtils.getDate(2000, i, 1));
			GeneralValues.smonth[i] = month;
		}

		for (int i = 0; i < 7; i++) {
			String week = (String) android.text.format.DateFormat.format("EEE",
					GeneralUtils.getDate(2000, 1, i));
			GeneralValues.swek[i] = week;
		}

		gridView1 = (GridView) findViewById(R.id.gridView1);
		gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {

			}
		});
		gridView2 = (GridView) findViewById(R.id.gridView2);

		mMonth = (Spinner) findViewById(R.id.viev_month);
		// The position is the month index 0 to 11, because the adapter lists the months in order.
		// The equality check stops the initial selection event, which reports the month already
		// set, from drawing the grid a second time after the explicit DrawMonth call below.
		mMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				if (GeneralValues.month != position) {
					GeneralValues.month = position;
					DrawMonth();
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		ArrayList<String> cities = new ArrayList<String>();
		for (int i = 0; i < GeneralValues.smonth.length; i++) {
			cities.add(GeneralValues.year + " " + GeneralValues.smonth[i]);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, cities);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mMonth.setAdapter(adapter);
		mMonth.setSelection(GeneralValues.month);

		DrawMonth();

		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(getResources().getString(R.string.admob_publisher_id));
		LinearLayout mRelativeLayout = (LinearLayout) findViewById(R.id.linearLayout);
		mRelativeLayout.addView(adView);
		AdRequest request = new AdRequest.Builder().build();
		adView.loadAd(request);

	}

	@Override
	public void onResume() {
		super.onResume();

		// The banner is resumed after super.onResume, and paused or destroyed before the matching
		// super call.
		if (adView != null) {
			adView.resume();
		}

	}

	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();

	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	private void DrawMonth() {

		// TypeList and HorzLines are zero here, so this takes the horizontal branch with 1, which
		// sets RowCnt to 3 and ColCnt to 4.
		if (TypeList == 0) {
			CntMonthHorz(HorzLines + 1);
		} else {
			CntMonthVert(VertLines + 1);
		}

		// A new helper is made on every redraw. View 1 limits the people to the family in
		// GeneralValues.family, and every other view loads all people.
		dbHelper = new DatabaseHelper(CalendarActivity.this);
		if (GeneralValues.calendarView == 0) {
			dbHelper.getListPerson1();
		} else if (GeneralValues.calendarView == 1) {
			dbHelper.getListPerson2(GeneralValues.family._field_Id);
		} else {
			dbHelper.getListPerson1();
		}

		cnt_persons = persons.size();

		Log.v("===", "==== cnt_persons = " + cnt_persons);
		Log.v("===", "==== listBirth = " + listMans.size());

		// only the persons born in the selected month are shown
		listId.clear();
		listGender.clear();
		listMans.clear();
		listBirth.clear();
		listFoto.clear();

		// The trim check also drops birth strings made only of spaces, which the helper's isEmpty
		// test keeps. Unparsable dates are skipped. Only the month is compared, so people born in
		// any year match.
		for (int i = 0; i < cnt_persons; i++) {
			if (persons.get(i)._field_Birth.trim().length() > 0) {
				Date dt = GeneralUtils.getStringDate(
						persons.get(i)._field_Birth, GeneralValues.format);
				if (dt != null) {
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(dt.getTime());
					int gmonth = calendar.get(Calendar.MONTH);
					int gday = calendar.get(Calendar.DAY_OF_MONTH);
					if (gmonth == GeneralValues.month) {
						listId.add(persons.get(i)._field_Id);
						listGender.add(persons.get(i)._field_Gender);

						listMans.add(persons.get(i)._field_Name);
						listBirth.add(persons.get(i)._field_Birth);
						listFoto.add(persons.get(i)._field_Foto);
					}

				}
			}
		}

		// Day 0 resolves leniently to the last day of the previous month. day1 is therefore the
		// weekday of the day before the first, from 1 for Sunday to 7 for Saturday.
		GregorianCalendar gc = new GregorianCalendar(GeneralValues.year,
				GeneralValues.month, 0);
		gc.set(GregorianCalendar.HOUR, 0);
		gc.set(GregorianCalendar.MINUTE, 0);
		gc.set(GregorianCalendar.SECOND, 0);

		GeneralValues.day1 = gc.get(Calendar.DAY_OF_WEEK);


		ArrayList<Integer> data = new ArrayList<Integer>();
		// For example, with day1 of 3 and a 31-day month, the grid gets 3 + 6 + 31 = 40 cells
		// holding the indices 0 to 39.
		int cellCount = GeneralValues.day1 + 6
				+ GeneralValues.longmonth[GeneralValues.month];
		for (int i = 0; i < cellCount; i++) {
			data.add(i);
		}

		calendarAdapter = new GridCalendarAdapter(this, getResources(), data, listBirth);
		gridView1.setNumColumns(7);
		gridView1.setAdapter(calendarAdapter);

		personAdapter = new GridPersonAdapter(this, getResources(), listId, listGender, listBirth,listMans, listFoto);
		gridView2.setAdapter(personAdapter);

	}

	/**
	 * Fills GeneralValues.longmonth with the day count of each month, indexed 0 for January to 11
	 * for December. February gets 28 plus leap, so it has 29 days in a leap year.
	 */
	private static void SetLengthMonth1() {
		GeneralValues.longmonth[0] = 31;
		leap = LeapYear(GeneralValues.year);
		GeneralValues.longmonth[1] = 28 + leap;
		GeneralValues.longmonth[2] = 31;
		GeneralValues.longmonth[3] = 30;
		GeneralValues.longmonth[4] = 31;
		GeneralValues.longmonth[5] = 30;
		GeneralValues.longmonth[6] = 31;
		GeneralValues.longmonth[7] = 31;
		GeneralValues.longmonth[8] = 30;
		GeneralValues.longmonth[9] = 31;
		GeneralValues.longmonth[10] = 30;
		GeneralValues.longmonth[11] = 31;
	}

	/**
	 * Gregorian rule: returns 1 for years divisible by 4 but not by 100, and for years divisible
	 * by 400. A year divisible by 100 but not by 400 gives 0.
	 */
	private static int LeapYear(int year) {
		int rezult = 0;
		if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
			rezult = 1;
		return rezult;
	}

	/**
	 * Only nm equal to 1 sets the counts, and any other value leaves RowCnt and ColCnt unchanged.
	 * Returns 0 in every case.
	 */
	private int CntMonthHorz(int nm) {
		switch (nm) {
		case 1:
			RowCnt = row01;
			ColCnt = col01;
			break;
		}
		return 0;
	}

	/**
	 * With nm 0, returns the month at row rw (0 to 2) and column cl (0 to 3), so row 1, column 2
	 * gives 7. Any other nm gives 0.
	 */
	private int NumMonthHorz(int nm, int rw, int cl) {
		int r = 0;
		switch (nm) {
		case 0:
			r = cmatriz01[rw][cl];
			break;
		}
		return r;
	}

	private int CntMonthVert(int nm) {
		switch (nm) {
		case 1:
			RowCnt = rrw01;
			ColCnt = crl01;
			break;
		}
		return 0;
	}

	/**
	 * Same lookup for the 4 by 3 shape, with rw 0 to 3 and cl 0 to 2, so row 2, column 1 gives 8.
	 */
	private int NumMonthVert(int nm, int rw, int cl) {
		int r = 0;
		switch (nm) {
		case 0:
			r = rmatriz01[rw][cl];
			break;
		}
		return r;
	}

	/**
	 * Inner, non-static class, so its query methods write the activity's static persons, countView
	 * and cnt_persons directly. It opens the database file itself rather than through
	 * getWritableDatabase.
	 */
	public class DatabaseHelper extends SQLiteOpenHelper {

		private Context context;
		private SQLiteDatabase database = null;

		public DatabaseHelper(Context ctx) {
			super(ctx, GeneralConst.DB_NAME, null, GeneralConst.DB_VERSION);
			context = ctx;
			Log.d("LOG_TAG", "== DatabaseHelper(Context context)");
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.d("LOG_TAG", "== onCreate(SQLiteDatabase db)");
		}

		public void openDatabase() {
			// Also records the resolved path in GeneralValues.dbPath. An open handle is reused.
			// After closeDatabase the reference stays but isOpen is false, so the next call opens
			// a new handle.
			File databasePath = context.getDatabasePath("FamilyTree.s3db");
			GeneralValues.dbPath = databasePath.getPath();
			Log.d("LOG_TAG", "== openDatabase() == "
					+ GeneralValues.dbPath);
			if (database != null && database.isOpen()) {
				return;
			}
			database = SQLiteDatabase.openDatabase(GeneralValues.dbPath, null,
					SQLiteDatabase.OPEN_READWRITE);
		}

		public void closeDatabase() {
			Log.d("LOG_TAG", "== closeDatabase()");
			if (database != null) {
				database.close();
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

		public void getListPerson1() {
			Log.d("LOG_TAG", "== getListPerson()");
			Cursor c;
			try {
				// Cleared first so the list holds only this query's rows. Columns are read by
				// position 0 to 25, with ints at 0, 1 and 3, so their order in Person must match
				// the DBPerson constructor. Rows with an empty birth string are left out. An
				// exception is printed, and the rows read before it stay in the list.
				persons.clear();
				openDatabase();
				c = database.rawQuery("SELECT * FROM Person", null);
				countView = c.getCount();
				Log.v("===", "==== countView = " + String.valueOf(countView));
				c.moveToFirst();
				while (!c.isAfterLast()) {
					DBPerson person = new DBPerson(c.getInt(0), c.getInt(1),
							c.getString(2), c.getInt(3), c.getString(4),
							c.getString(5), c.getString(6), c.getString(7),
							c.getString(8), c.getString(9), c.getString(10),
							c.getString(11), c.getString(12), c.getString(13),
							c.getString(14), c.getString(15), c.getString(16),
							c.getString(17), c.getString(18), c.getString(19),
							c.getString(20), c.getString(21), c.getString(22),
							c.getString(23), c.getString(24), c.getString(25));
					if (!person._field_Birth.isEmpty()) {
						persons.add(person);
					}
					c.moveToNext();
				}
				c.close();
				closeDatabase();
			} catch (Exception e) {
				e.printStackTrace();
			}
			cnt_persons = persons.size();
			Log.d("LOG_TAG", "== getListPerson() = " + persons.size());
		}

		public void getListPerson2(int family_id) {
			Log.d("LOG_TAG", "== getListPerson()");
			Cursor c;
			try {
				persons.clear();
				openDatabase();
				// The family id is appended as an integer literal; reading and filtering then work
				// as in getListPerson1.
				String strSQL = "SELECT * FROM Person"
						+ " WHERE field_FamilyId=" + family_id;
				c = database.rawQuery(strSQL, null);
				countView = c.getCount();
				Log.v("===", "==== countView = " + String.valueOf(countView));
				c.moveToFirst();
				while (!c.isAfterLast()) {
					DBPerson person = new DBPerson(c.getInt(0), c.getInt(1),
							c.getString(2), c.getInt(3), c.getString(4),
							c.getString(5), c.getString(6), c.getString(7),
							c.getString(8), c.getString(9), c.getString(10),
							c.getString(11), c.getString(12), c.getString(13),
							c.getString(14), c.getString(15), c.getString(16),
							c.getString(17), c.getString(18), c.getString(19),
							c.getString(20), c.getString(21), c.getString(22),
							c.getString(23), c.getString(24), c.getString(25));
					if (!person._field_Birth.isEmpty()) {
						persons.add(person);
					}
					c.moveToNext();
				}
				c.close();
				closeDatabase();
			} catch (Exception e) {
				e.printStackTrace();
			}
			cnt_persons = persons.size();
			Log.d("LOG_TAG", "== getListPerson() = " + persons.size());
		}

		/**
		 * Returns null when no row has that id, because reading an empty cursor throws and the
		 * catch leaves person unset. It also returns null on any other error.
		 */
		public DBPerson getPerson(int _id) {
			DBPerson person = null;
			Cursor c;
			try {
				openDatabase();
				String strSQL = "SELECT * FROM Person"
						+ " WHERE field_Id=" + _id;
				c = database.rawQuery(strSQL, null);
				c.moveToFirst();
				person = new DBPerson(c.getInt(0), c.getInt(1), c.getString(2),
						c.getInt(3), c.getString(4), c.getString(5),
						c.getString(6), c.getString(7), c.getString(8),
						c.getString(9), c.getString(10), c.getString(11),
						c.getString(12), c.getString(13), c.getString(14),
						c.getString(15), c.getString(16), c.getString(17),
						c.getString(18), c.getString(19), c.getString(20),
						c.getString(21), c.getString(22), c.getString(23),
						c.getString(24), c.getString(25));
				c.close();
				closeDatabase();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return person;
		}

	}
}
