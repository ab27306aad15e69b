/*
 * Lets the user pick another family for one person and moves that person there. onCreate copies
 * the person's id, current family id and every personal field from the launching Intent into
 * static fields. It then fills a grid from GeneralValues.familyList through AdapterFamilys and
 * adds a banner ad. Tapping a family other than the current one calls MoveInformation, which moves
 * the person's photo, video and note folders under the new family id, rewrites the database record
 * and finishes with RESULT_OK. The bottom menu toggles sort order or opens a search dialog, and
 * both reload the family list through dbHelper with the current filter; find and sort are kept
 * across recreation through the saved instance state.
 */
package org.zenladex.treesfamilies;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;

@SuppressWarnings("deprecation")
public class ChoiceActivity extends AppCompatActivity
{
	private DatabaseHelper	dbHelper;
	private GridView		gridView;
	private AdapterFamilys	adapter;
	/**
	 * Person id, current family id and chosen family id; being static, they are shared by every
	 * instance of this activity.
	 */
	private static int		selectId;
	private static int		selectFamilyId;
	private static int		selectFamilyNewId;
	// персональные данные
	private static String	mName = "", mBirth = "", mDeath = "", mNote = "";
	private static String	mPlaceb = "", mPlaced = "";
	private static String	mPlacel = "", mPlacet = "";
	private static String	mMapsb = "", mMapsd = "";
	private static String	mMapsl = "", mMapst = "";
	private static String	mNati = "", mOccu = "", mEducat = "";
	private static String	mRelig = "", mCall = "", mEmail = "";
	private static String	mHttp = "", mRezerv1 = "", mRezerv2 = "", mRezerv3 = "";
	private static int		iGender;
	// для поиска
	private static String	find			= "";
	/**
	 * Package-visible so other classes in the package can read the current order; flipped by
	 * SortSelect and saved with the instance state.
	 */
	static boolean	sort			= false;
	// фото
	private static String	foto64			= "";
	private static Integer	countView;
	// ADMOD
	private AdView			adView;
	// context для диалоговых окон
	private Context			context;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice);
		// get context
		context = this;
		// открываем подключение к БД
		dbHelper = new DatabaseHelper(this);
		// bottom menu
		BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
		navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
		// получаем данные родственника переданные через Intent
		Bundle extras = getIntent().getExtras();
		// The activity expects to be launched with these extras; getInt yields 0 for a missing
		// key.
		selectId = extras.getInt("id");
		selectFamilyId = extras.getInt("familyid");
		// получаем данные о персоне
		mName = extras.getString("name");
		iGender = extras.getInt("gender");
		mBirth = extras.getString("birth");
		mDeath = extras.getString("death");
		mPlaceb = extras.getString("placeb");
		mPlaced = extras.getString("placed");
		mPlacel = extras.getString("placel");
		mPlacet = extras.getString("placet");
		mMapsb = extras.getString("mapsb");
		mMapsd = extras.getString("mapsd");
		mMapsl = extras.getString("mapsl");
		mMapst = extras.getString("mapst");
		mNati = extras.getString("nati");
		mOccu = extras.getString("occu");
		mCall = extras.getString("call");
		mEmail = extras.getString("email");
		mEducat = extras.getString("educat");
		mRelig = extras.getString("relig");
		mHttp = extras.getString("http");
		mRezerv1 = extras.getString("rezerv1");
		mRezerv2 = extras.getString("rezerv2");
		mRezerv3 = extras.getString("rezerv3");
		foto64 = extras.getString("foto");
		mNote = extras.getString("note");
		// наполняем AdapterFamilys данными
		adapter = new AdapterFamilys(this, getResources(), GeneralValues.familyList);
		gridView = (GridView) findViewById(R.id.gridView1);
		// число столбцов
		if(GeneralUtils.getScreenHeight() > GeneralUtils.getScreenWidth())
			gridView.setNumColumns(1);
		else
			gridView.setNumColumns(2);
		registerForContextMenu(gridView);
		gridView.setAdapter(adapter);
		// обработка нажатия на семью
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// новый ID назначения
				selectFamilyNewId = GeneralValues.familyList.get(position)._field_Id;
				Log.d("LOG_TAG", "== field_Id == " + selectFamilyNewId);
				// переносим данные !
				if(selectFamilyId != selectFamilyNewId)
					MoveInformation();
			}
		});
		// ADMOD
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		// id рекламного блока
		adView.setAdUnitId(getResources().getString(R.string.admob_publisher_id));
		// скомпоновываем !
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
		linearLayout.addView(adView);
		AdRequest request = new AdRequest.Builder().build();
		adView.loadAd(request);
	}

	@Override
	protected void onDestroy()
	{
		// The ad view is destroyed, paused and resumed along with the activity lifecycle; the null
		// checks cover the case where onCreate did not get far enough to create it.
		if(adView != null)
			adView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		if(adView != null)
			adView.pause();
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		if(adView != null)
			adView.resume();
		super.onResume();
	}

	// DB
	public void MoveInformation()
	{
		// фото
		String folder_old = GeneralValues.fotosPath + selectFamilyId + File.separator + selectId + File.separator;
		// Media folders follow base/familyId/personId/; e.g. person 17 moving from family 3 to 5
		// goes from fotosPath+"3/17/" to fotosPath+"5/17/".
		String folder_new = GeneralValues.fotosPath + selectFamilyNewId + File.separator + selectId + File.separator;
		File dir = new File(folder_old);
		Log.v("===", "==== folder_old = " + folder_old);
		// Only runs when the old folder exists, so a person without photos skips the copy; the
		// copy comes before the delete so files are written to the new folder before the old one
		// is removed.
		if(dir.exists())
		{
			Log.v("===", "==== folder_new = " + folder_new);
			GeneralUtils.createDirSubDir(folder_new);
			GeneralUtils.copyFilesFolder(folder_old, folder_new, this.getResources(), this);
			GeneralUtils.DeleteDirRecursive(dir);
		}
		// видео
		String video_old = GeneralValues.videoPath + selectFamilyId + File.separator + selectId + File.separator;
		String video_new = GeneralValues.videoPath + selectFamilyNewId + File.separator + selectId + File.separator;
		// Same copy-then-delete steps for the person's video folder.
		File vdir = new File(video_old);
		Log.v("===", "==== folder_old = " + video_old);
		if(vdir.exists())
		{
			Log.v("===", "==== folder_new = " + video_new);
			GeneralUtils.createDirSubDir(video_new);
			GeneralUtils.copyFilesFolder(video_old, video_new, this.getResources(), this);
			GeneralUtils.DeleteDirRecursive(vdir);
		}
		// заметки
		String text_old = GeneralValues.textPath + selectFamilyId + File.separator + selectId + File.separator;
		String text_new = GeneralValues.textPath + selectFamilyNewId + File.separator + selectId + File.separator;
		// Same steps for the notes folder, without the logging.
		File tdir = new File(text_old);
		if(tdir.exists())
		{
			GeneralUtils.createDirSubDir(text_new);
			GeneralUtils.copyFilesFolder(text_old, text_new, this.getResources(), this);
			GeneralUtils.DeleteDirRecursive(tdir);
		}
		// Every field is passed as read from the Intent; only the family id changes, so the rest
		// of the record keeps its values.
		dbHelper.updatePerson(selectId, selectFamilyNewId, mName, iGender, mBirth, mDeath, mPlaceb,
				mPlaced, mPlacel, mPlacet, mMapsb, mMapsd, mMapsl, mMapst, mNati, mOccu,
				mRelig, mEducat, mCall, mEmail, mHttp, mRezerv1, mRezerv2, mRezerv3, foto64, mNote);
		// RESULT_OK tells the caller the move took place, and finish closes the screen at once, so
		// only one move is made per launch.
		setResult(RESULT_OK, new Intent());
		finish();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the search text and sort flag saved by onSaveInstanceState under the same keys.
		find = savedInstanceState.getString("find");
		sort = savedInstanceState.getBoolean("sort");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		outState.putString("find", find);
		outState.putBoolean("sort", sort);
		super.onSaveInstanceState(outState);
	}

	void updateList()
	{
		// Setting the same adapter again makes the grid rebind its rows from familyList.
		gridView.setAdapter(adapter);
	}

	// нажатие пунктов bottom menu
	private BottomNavigationView.OnNavigationItemSelectedListener	mOnNavigationItemSelectedListener	= new BottomNavigationView.OnNavigationItemSelectedListener()
																									{
																										@Override
																										public boolean onNavigationItemSelected(
																												MenuItem item)
																										{
																											// Returns true for the two handled items so the
																											// selection is shown, false for any other.
																											int itemId = item.getItemId();
																											if(itemId == R.id.navigation_find)
																											{
																												FindSelect();
																												return true;
																											}
																											if(itemId == R.id.navigation_sort)
																											{
																												SortSelect();
																												return true;
																											}
																											return false;
																										}
																									};

	// сортировать по возрастанию / убыванию
	public void SortSelect()
	{
		// меняем сортировку
		sort = !sort;
		// The flag is flipped first, and then the list is reloaded with the current search text.
		dbHelper.getListFamilys(find);
	}

	// реализация поиска
	public void FindSelect()
	{
		// The stored context makes the dialog attach to this activity, shown with the dark device
		// theme.
		AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		builder.setIcon(R.drawable.icon);
		builder.setTitle(getString(R.string.title_search));
		final EditText input = new EditText(context);
		// Prefilled with the current search so the user can edit it instead of retyping.
		input.setText(find);
		builder.setView(input);
		builder.setPositiveButton(getString(R.string.menu_find), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				// The text is stored in find before the reload, so it also survives recreation
				// through the saved state.
				find = input.getEditableText().toString();
				dbHelper.getListFamilys(find);
			}
		});
		builder.setNeutralButton(getString(R.string.menu_delete), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				// The neutral button clears the filter and reloads the full list.
				find = "";
				dbHelper.getListFamilys(find);
			}
		});
		builder.setNegativeButton(getString(R.string.menu_cancel), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				// Cancel closes the dialog and leaves find as it was.
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
