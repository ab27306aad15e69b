/*
 * Shows an edit form for one family member record: name, birth and death dates, three places with
 * map locations, a note and a photo. The form is filled from the launching intent's extras, or
 * left empty when the "id" extra is -1. A photo can come from the gallery, a file browser or the
 * camera. Each photo result arrives in onActivityResult, is resized to 128 by 128, shown, and kept
 * as a Base64 string in foto64. Dates are edited through DatePickerDialog instances built in
 * onCreateDialog, whose static listeners write the static date fields and EditTexts. The save
 * navigation item inserts or updates the record through DatabaseHelper, writes the photo as a JPEG
 * named after the record id, and finishes with RESULT_OK.
 */
package org.zenladex.treesfamilies;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class FamilyActivity extends AppCompatActivity implements View.OnClickListener {

	TextView reveal_title;
	/**
	 * Views are kept in static fields so the static date listeners and static update methods below
	 * can reach them; each onCreate overwrites them with the views of the newest instance.
	 */
	private static ImageButton buttonBook;
	private static ImageButton buttonTree;
	private static ImageButton buttonGlob;
	private static ImageButton buttonGenr;
	private static ImageButton buttonCaln;
	private static ImageButton buttonFoto;
	private static ImageButton buttonKino;
	private static ImageButton buttonSetting;
	private static ImageButton buttonTwitter;
	private static ImageButton buttonFeedback;

	private static ImageButton imgbtnBirth;
	private static ImageButton imgbtnDeath;
	private static ImageButton buttonPlaceb;
	private static ImageButton buttonPlaced;
	private static ImageButton buttonPlacel;
	private static ImageButton iconBtnPlus;
	private static ImageButton iconBtnMinus;
	private static EditText mName;
	private static EditText mBirth;
	private static EditText mDeath;
	private static EditText mPlaceb;
	private static EditText mPlaced;
	private static EditText mPlacel;
	private static TextView mMapsb;
	private static TextView mMapsd;
	private static TextView mMapsl;
	private static EditText mNote;

	private static ImageView mFoto;

	/**
	 * Record id from the "id" extra; -1 means a new record, and SaveInformation replaces it with
	 * the inserted row id.
	 */
	private static int selectId;
	/**
	 * Set to iconPath + id + ".jpg" when an existing record arrives with a photo, empty otherwise.
	 */
	private	static String fotoPath;
	/**
	 * Photo as the Base64 string passed to the database and carried across recreation; an empty
	 * string means no photo.
	 */
	private	static String foto64;

	/**
	 * Bitmap currently shown in mFoto; isFoto tells whether it is a real photo rather than the
	 * empty placeholder, and it gates the delete action.
	 */
	private static Bitmap bmp;
	private static boolean isFoto = false;

	/**
	 * Values handed to and returned from the date pickers; months are zero-based as in Calendar,
	 * so March is 2.
	 */
	private static int mBirthYear;
	private static int mBirthMonth;
	private static int mBirthDay;

	private static int mDeathYear;
	private static int mDeathMonth;
	private static int mDeathDay;
	/**
	 * Last date parsed from or written to the matching EditText; null when the field text did not
	 * parse.
	 */
	private static Date dateBirth;
	private static Date dateDeath;

	LinearLayout menu_left;
	LinearLayout menu_right;

	private AdView adView;
	/**
	 * Set in onCreate to 1 January of year 1 and 1 December 9999, since GregorianCalendar months
	 * are zero-based.
	 */
	private static Calendar minCal;
	private static Calendar maxCal;

	private DatabaseHelper dbHelper;
	/**
	 * Only the save item is consumed (returns true) and triggers SaveInformation; any other item
	 * returns false, so it is not shown as selected.
	 */
	private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

		@Override
		public boolean onNavigationItemSelected(MenuItem item) {
			Log.v("===","=== item = " + item.toString());
			switch (item.getItemId()) {
				case R.id.navigation_save:
					SaveInformation();
					return true;
			}
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family);
		setTitle(getResources().getString(R.string.title_family));

		dbHelper = new DatabaseHelper(this);

		BottomNavigationView navigation = findViewById(R.id.navigation);
		navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

		minCal = new GregorianCalendar(1, 0, 1);
		maxCal = new GregorianCalendar(9999, 11, 1);

		buttonBook = findViewById(R.id.button_book);
		buttonTree = findViewById(R.id.button_tree);
		buttonGlob = findViewById(R.id.button_glob);
		buttonGenr = findViewById(R.id.button_genr);
		buttonCaln = findViewById(R.id.button_caln);
		buttonFoto = findViewById(R.id.button_foto);
		buttonKino = findViewById(R.id.button_kino);
		buttonBook.setOnClickListener(this);
		buttonTree.setOnClickListener(this);
		buttonGlob.setOnClickListener(this);
		buttonGenr.setOnClickListener(this);
		buttonCaln.setOnClickListener(this);
		buttonFoto.setOnClickListener(this);
		buttonKino.setOnClickListener(this);

		buttonSetting = findViewById(R.id.button_setting);
		buttonTwitter = findViewById(R.id.button_twitter);
		buttonFeedback = findViewById(R.id.button_feedback);
		buttonSetting.setOnClickListener(this);
		buttonTwitter.setOnClickListener(this);
		buttonFeedback.setOnClickListener(this);

		reveal_title = findViewById(R.id.reveal_title);
		imgbtnBirth = findViewById(R.id.button_birth);
		imgbtnDeath = findViewById(R.id.button_death);
		buttonPlaceb = findViewById(R.id.button_placeb);
		buttonPlacel = findViewById(R.id.button_placel);
		buttonPlaced = findViewById(R.id.button_placed);
		iconBtnPlus = findViewById(R.id.icon_plus);
		iconBtnMinus = findViewById(R.id.icon_minus);
		mFoto = findViewById(R.id.imageView1);

		mName = findViewById(R.id.edit_mans);
		mBirth = findViewById(R.id.edit_birth);
		mDeath = findViewById(R.id.edit_death);
		mPlaceb = findViewById(R.id.edit_placeb);
		mPlaced = findViewById(R.id.edit_placed);
		mPlacel = findViewById(R.id.edit_placel);
		mMapsb = findViewById(R.id.edit_mapsb);
		mMapsd = findViewById(R.id.edit_mapsd);
		mMapsl = findViewById(R.id.edit_mapsl);
		mNote = findViewById(R.id.edit_note);

		// The launching intent must carry extras. An "id" of -1 opens an empty form; any other
		// value fills the fields from the remaining extras, and the id is also published in
		// GeneralValues.selectFamilyId.
		Bundle extras = getIntent().getExtras();
		GeneralValues.selectFamilyId = selectId = extras.getInt("id");
		fotoPath = "";

		if (selectId == -1) {
			foto64 = ("");
		}
		else {
			mName.setText(extras.getString("name"));
			mBirth.setText(extras.getString("birth"));
			mDeath.setText(extras.getString("death"));
			mPlaceb.setText(extras.getString("placeb"));
			mPlaced.setText(extras.getString("placed"));
			mPlacel.setText(extras.getString("placel"));
			mMapsb.setText(extras.getString("mapsb"));
			mMapsd.setText(extras.getString("mapsd"));
			mMapsl.setText(extras.getString("mapsl"));
			foto64 = extras.getString("foto");
			// For an existing record the "foto" extra must be non-null, because isEmpty is called
			// on it; a non-empty string is decoded back into the shown bitmap.
			if (!foto64.isEmpty()) {
				bmp = GeneralUtils.decodeBase64ToImage(foto64);
				mFoto.setImageBitmap(bmp);
				fotoPath = GeneralValues.iconPath + selectId + ".jpg";
				isFoto = true;
			}
			mNote.setText(extras.getString("note"));
		}

		menu_left = findViewById(R.id.menu_left);
		ImageButton reveal_left = findViewById(R.id.reveal_left);
		// Toggles between VISIBLE and INVISIBLE; INVISIBLE keeps the menu's space in the layout,
		// so nothing around it shifts.
		reveal_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (menu_left.getVisibility() == View.VISIBLE) {
					menu_left.setVisibility(View.INVISIBLE);
				}
				else {
					menu_left.setVisibility(View.VISIBLE);
				}
			}
		});

		menu_right = findViewById(R.id.menu_right);
		ImageButton reveal_right = findViewById(R.id.reveal_right);
		reveal_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (menu_right.getVisibility() == View.VISIBLE) {
					menu_right.setVisibility(View.INVISIBLE);
				}
				else {
					menu_right.setVisibility(View.VISIBLE);
				}
			}
		});

		// The right reveal button is hidden while selectId is -1, that is, before the record
		// exists in the database.
		if (selectId == -1) {
			reveal_right.setVisibility(View.INVISIBLE);
		}
		else {
			reveal_right.setVisibility(View.VISIBLE);
		}

		// Shows the name as loaded at creation; the title does not follow later edits of mName.
		reveal_title = findViewById(R.id.reveal_title);
		reveal_title.setText(mName.getText());

		// The item order must match the switch: 0 opens the gallery, 1 the file browser, 2 the
		// camera.
		mFoto.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(FamilyActivity.this);
				builder.setTitle(getResources().getString(R.string.select_action));
				String[] items = {getResources().getString(R.string.select_photo_from_gallery),
						getResources().getString(R.string.select_photo_file_browser),
						getResources().getString(R.string.capture_photo_from_camera) };
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case 0:
								choosePhotoFromGallary();
								break;
							case 1:
								takePhotoFromBrowser();
								break;
							case 2:
								takePhotoFromCamera();
								break;
						}
					}
				});
				builder.show();

			}
		});

		// Offers the same chooser as tapping the photo itself, with the same index mapping.
		iconBtnPlus.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {

				AlertDialog.Builder builder = new AlertDialog.Builder(FamilyActivity.this);
				builder.setTitle(getResources().getString(R.string.select_action));
				String[] items = {
						getResources().getString(R.string.select_photo_from_gallery),
						getResources().getString(R.string.select_photo_file_browser),
						getResources().getString(R.string.capture_photo_from_camera)
				};
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case 0:
								choosePhotoFromGallary();
								break;
							case 1:
								takePhotoFromBrowser();
								break;
							case 2:
								takePhotoFromCamera();
								break;
						}
					}
				});
				builder.show();

			}
		});

		// Does nothing unless a real photo is shown. On Yes the placeholder is displayed and
		// foto64 becomes empty, so the next save stores no photo data. The dialog is not
		// cancelable, so only Yes or No closes it.
		iconBtnMinus.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if (isFoto) {
					AlertDialog.Builder builder = new AlertDialog.Builder(FamilyActivity.this);
					builder.setMessage(getResources().getString(R.string.msg_del_foto) + mName.getText().toString());
					builder.setPositiveButton(getResources().getString(R.string.menu_yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							isFoto = false;
							bmp = BitmapFactory.decodeResource(getResources(), R.drawable.empty);
							mFoto.setImageBitmap(bmp);
							foto64 = "";
						}
					});
					builder.setNegativeButton(getResources().getString(R.string.menu_no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					builder.setCancelable(false);
					builder.show();
				}
			}
		});


		imgbtnBirth.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Id 0 is the birth date picker and id 1 the death picker, both built in
				// onCreateDialog.
				showDialog(0);
			}
		});

		imgbtnDeath.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				showDialog(1);
			}
		});


		// Each place button sends its current map text and a caseplace code (1 for mMapsb, 3 for
		// mMapsl, 4 for mMapsd) with request code 1006. onActivityResult uses the returned code to
		// pick which TextView receives the location.
		buttonPlaceb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("caseplace", 1); intent.putExtra("locationmap", mMapsb.getText().toString());
				intent.setClass(FamilyActivity.this, MapViewActivity.class);
				startActivityForResult(intent, 1006);
			}
		});

		buttonPlacel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("caseplace", 3); intent.putExtra("locationmap", mMapsl.getText().toString());
				intent.setClass(FamilyActivity.this, MapViewActivity.class);
				startActivityForResult(intent, 1006);
			}
		});

		buttonPlaced.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("caseplace", 4); intent.putExtra("locationmap", mMapsd.getText().toString());
				intent.setClass(FamilyActivity.this, MapViewActivity.class);
				startActivityForResult(intent, 1006);
			}
		});

		// Loads one banner into linearLayout; adView is paused, resumed and destroyed along with
		// the activity in the lifecycle methods below.
		MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(getResources().getString(R.string.admob_publisher_id));
		LinearLayout linearLayout = findViewById(R.id.linearLayout);
		linearLayout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

	}

	/**
	 * Releases the banner before the activity is torn down.
	 */
	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (adView != null) {
			adView.resume();
		}
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Restores what onSaveInstanceState wrote: the photo string and the three map TextViews. Plain
	 * TextViews do not keep their text across recreation by default, unlike EditTexts with ids, so
	 * these values are carried by hand.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		Log.d("LOG_TAG", "== onRestoreInstanceState");

		foto64 = savedInstanceState.getString("foto64");
		// An empty string leaves mFoto and isFoto as they were; otherwise the photo is decoded
		// again and marked as real.
		if (!foto64.isEmpty()) {
			bmp = GeneralUtils.decodeBase64ToImage(foto64);
			mFoto.setImageBitmap(bmp);
			isFoto = true;
		}
		mMapsb.setText(savedInstanceState.getString("mMapsb"));
		mMapsd.setText(savedInstanceState.getString("mMapsd"));
		mMapsl.setText(savedInstanceState.getString("mMapsl"));

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.d("LOG_TAG", "== onSaveInstanceState");

		// The keys must match those read in onRestoreInstanceState.
		outState.putString("foto64", foto64);
		outState.putString("mMapsb", mMapsb.getText().toString());
		outState.putString("mMapsd", mMapsd.getText().toString());
		outState.putString("mMapsl", mMapsl.getText().toString());

		super.onSaveInstanceState(outState);
	}

	/**
	 * Request code 130 routes the picked image to the gallery branch of onActivityResult.
	 */
	private void choosePhotoFromGallary() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, 130);
	}


	/**
	 * Opens FileBrowser in type 1 with image extensions in both letter cases, starting at dlgPath.
	 * The chosen path comes back in the "file" extra under request code 132.
	 */
	private void takePhotoFromBrowser() {
		String[] masks = {"jpg","jpeg","png","JPG","JPEG","PNG"};
		Intent intent = new Intent();
		intent.putExtra("type", FileBrowser.TypeOpen); intent.putExtra("mask", masks);
		intent.putExtra("path", GeneralValues.dlgPath); intent.putExtra("temp", "");
		intent.setClass(FamilyActivity.this, FileBrowser.class);
		startActivityForResult(intent, 132);
	}

	/**
	 * Without an output URI the camera returns only a small bitmap in the "data" extra, which the
	 * 131 branch reads.
	 */
	private void takePhotoFromCamera() {
		Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(captureIntent, 131);
	}

	/**
	 * Dispatches by request code only when resultCode is RESULT_OK; a cancelled pick leaves every
	 * field unchanged. Every photo branch ends the same way: show bmp and re-encode it into
	 * foto64.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		int caseMap;
		String m;

		if (resultCode == RESULT_OK) {
			Bundle extras = data.getExtras();
			switch (requestCode) {
				case 1006:
					// caseplace echoes the code sent by the place button; codes other than 1, 3
					// and 4 change nothing.
					caseMap = extras.getInt("caseplace"); m = extras.getString("locationmap");
					switch (caseMap) {
						case 1:
							mMapsb.setText(m);
							break;
						case 3:
							mMapsl.setText(m);
							break;
						case 4:
							mMapsd.setText(m);
							break;
					}
					break;

				case 130:

					if (data != null) {
						// The gallery's content URI is turned into a file path; null means it
						// could not be resolved, and the placeholder is shown instead.
						String filePath = GeneralImage.getPathFromURI(this, data.getData());

						if (filePath != null) {
							// The image is downscaled to fit 128 by 128, which keeps foto64 small.
							bmp = GeneralImage.getResizedBitmap(filePath, 128, 128, 1);

							// EXIF orientation is read from the original file, because a decoded
							// bitmap carries no metadata. If the file cannot be read, o stays 1
							// (ORIENTATION_NORMAL) and no rotation is applied.
							ExifInterface ei = null;
							try {
								File file = new File(filePath);
								ei = new ExifInterface(file.getAbsolutePath());
							} catch (IOException e) {
								e.printStackTrace();
							}
							int o = 1;
							if (ei != null) {
								o = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
							}
							// Only pure rotations are corrected; for example, a shot tagged
							// ORIENTATION_ROTATE_90 is turned 90 degrees. Mirrored orientations
							// fall through unchanged.
							switch (o) {
								case ExifInterface.ORIENTATION_NORMAL:
									break;
								case ExifInterface.ORIENTATION_ROTATE_90:
									bmp = GeneralImage.rotateBitmap(bmp, 90);
									break;
								case ExifInterface.ORIENTATION_ROTATE_180:
									bmp = GeneralImage.rotateBitmap(bmp, 180);
									break;
								case ExifInterface.ORIENTATION_ROTATE_270:
									bmp = GeneralImage.rotateBitmap(bmp, 270);
									break;
							}

							isFoto = true;
						}
						else {
							bmp = BitmapFactory.decodeResource(getResources(), R.drawable.empty);
							isFoto = false;
						}

						// Both branches reach this point, so when no path was found foto64 holds
						// the encoded placeholder.
						mFoto.setImageBitmap(bmp);
						foto64 = GeneralUtils.convertToBase64(bmp);

					}
					break;

				case 131: {
					// The camera thumbnail from the "data" extra is scaled to 128 by 128 with no
					// EXIF correction.
					bmp = GeneralImage.getResizedBmp((Bitmap) data.getExtras().get("data"), 128, 128);
					isFoto = true;
					mFoto.setImageBitmap(bmp);
					foto64 = (GeneralUtils.convertToBase64(bmp));
					break;
				}

				case 132: {

					// The path comes from FileBrowser; a missing file shows the placeholder, and
					// no rotation is applied in this branch.
					String filePath = extras.getString("file");
					File file = new File(filePath);

					if (file.exists()) {
						bmp = GeneralImage.getResizedBitmap(filePath, 128, 128, 1);
						isFoto = true;
					}
					else {
						bmp = BitmapFactory.decodeResource(getResources(), R.drawable.empty);
						isFoto = false;
					}
					mFoto.setImageBitmap(bmp);
					foto64 = (GeneralUtils.convertToBase64(bmp));
					break;
				}

			}
		}
	}

	/**
	 * A new record (selectId -1) is inserted, and selectId takes the returned row id cast to int;
	 * an existing record is updated in place. The argument order in both calls must match
	 * DatabaseHelper's parameters.
	 */
	public void SaveInformation() {

		if (selectId == -1) {
			selectId = (int)dbHelper.insertFamily(
					mName.getText().toString(),
					mBirth.getText().toString(),
					mDeath.getText().toString(),
					mPlaceb.getText().toString(),
					mPlaced.getText().toString(),
					mPlacel.getText().toString(),
					mMapsb.getText().toString(),
					mMapsd.getText().toString(),
					mMapsl.getText().toString(),
					foto64,
					mNote.getText().toString());
		}  else {
			dbHelper.updateFamily(selectId,
					mName.getText().toString(),
					mBirth.getText().toString(),
					mDeath.getText().toString(),
					mPlaceb.getText().toString(),
					mPlaced.getText().toString(),
					mPlacel.getText().toString(),
					mMapsb.getText().toString(),
					mMapsd.getText().toString(),
					mMapsl.getText().toString(),
					foto64,
					mNote.getText().toString());
		}

		// The photo file is named by record id: id 42 gives iconPath + "42.jpg". It is written
		// from foto64 on every save, after the insert, so a new record already has its real id.
		String id = GeneralValues.iconPath + selectId + ".jpg";

		Log.v("===","=== JPEG = " + id);

		Bitmap b = GeneralUtils.decodeBase64ToImage(foto64);
		GeneralUtils.saveBitmapJPEG(b, id);

		// Signals success to the caller with an empty result intent, then closes the form.
		Intent returnIntent = new Intent();
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	/**
	 * Every button first sets view_person to 1, then opens its screen with a fixed request code.
	 * Book, tree, glob and genr also set runTask, while kino and foto clear runKinos or runFotos.
	 */
	public void onClick(View v) {
		Intent intent;
		GeneralValues.view_person = 1;
		switch (v.getId()) {
			case R.id.button_book:
				GeneralValues.runTask = true;
				intent = new Intent();
				intent.setClass(FamilyActivity.this, BookAllActivity.class);
				startActivityForResult(intent, 9);
				break;
			case R.id.button_caln:
				GeneralValues.calendarView = 1;
				intent = new Intent();
				intent.setClass(FamilyActivity.this, CalendarActivity.class);
				startActivityForResult(intent, 133);
				break;
			case R.id.button_tree:
				GeneralValues.runTask = true;
				intent = new Intent();
				// A typeFormatTree of 0 selects the first set of tree screens, and any other value
				// selects the G variants; typeViewTree values 0 to 3 pick the screen within each
				// set.
				if (GeneralValues.typeFormatTree == 0) {
                    if (GeneralValues.typeViewTree == 0)
                        intent.setClass(FamilyActivity.this, TreeDownActivity.class);
                    else if (GeneralValues.typeViewTree == 1)
                        intent.setClass(FamilyActivity.this, TreeAllActivity.class);
					else if (GeneralValues.typeViewTree == 2)
						intent.setClass(FamilyActivity.this, RingAllActivity.class);
                    else if (GeneralValues.typeViewTree == 3)
                        intent.setClass(FamilyActivity.this, TreeAll3DActivity.class);
                }
				else {
                    if (GeneralValues.typeViewTree == 0)
                        intent.setClass(FamilyActivity.this, TreeGDownActivity.class);
                    else if (GeneralValues.typeViewTree == 1)
                        intent.setClass(FamilyActivity.this, TreeGAllActivity.class);
					else if (GeneralValues.typeViewTree == 2)
						intent.setClass(FamilyActivity.this, RingGAllActivity.class);
                    else if (GeneralValues.typeViewTree == 3)
                        intent.setClass(FamilyActivity.this, TreeGAll3DActivity.class);
				}

                startActivityForResult(intent, 2);
				break;
			case R.id.button_glob:
				GeneralValues.runTask = true;
				intent = new Intent();
				intent.setClass(FamilyActivity.this, GlobAllActivity.class);
				startActivityForResult(intent, 3);
				break;
			case R.id.button_genr:
				GeneralValues.runTask = true;
				intent = new Intent();
				intent.setClass(FamilyActivity.this, GenrAllActivity.class);
				startActivityForResult(intent, 4);
				break;
			case R.id.button_kino:
				GeneralValues.runKinos = false;
				intent = new Intent();
				// Media folders are per record: selectId 7 gives videoPath + "7/". Photos and text
				// use the same pattern with fotosPath and textPath.
				intent.putExtra("path", GeneralValues.videoPath + selectId + "/");
				intent.setClass(FamilyActivity.this, KinosActivity.class);
				startActivityForResult(intent, 6);
				break;
			case R.id.button_foto:
				GeneralValues.runFotos = false;
				intent = new Intent();
				intent.putExtra("path", GeneralValues.fotosPath + selectId + "/");
				intent.setClass(FamilyActivity.this, FotosActivity.class);
				startActivityForResult(intent, 5);
				break;
			case R.id.button_rich:
				intent = new Intent();
				intent.putExtra("path", GeneralValues.textPath + selectId + "/");
				intent.setClass(FamilyActivity.this, RichActivity.class);
				startActivityForResult(intent, 8);
				break;
			case R.id.button_setting:
				startActivityForResult(new Intent(this, SettingActivity.class), 108);
				break;
			case R.id.button_twitter:
				intent = new Intent();
				intent.setClass(FamilyActivity.this, MyTwitter.class);
				startActivity(intent);
				break;
			case R.id.button_feedback:
				// Opens the app_market resource string with ACTION_VIEW, leaving it to whatever
				// app handles that URI.
				String url = getResources().getString(R.string.app_market);
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
				break;
		}
	}

	/**
	 * Formats with the pattern in GeneralValues.format; a new SimpleDateFormat per call means no
	 * formatter instance is shared.
	 */
	public static String getDateString(Date d) {
		SimpleDateFormat sdf = new SimpleDateFormat(GeneralValues.format);
		return sdf.format(d).toString();
	}

	/**
	 * Returns null when the text does not match GeneralValues.format, for example an empty field;
	 * onCreateDialog treats null as "start at today".
	 */
	public static Date getStringDate(String s) {
		SimpleDateFormat sdf = new SimpleDateFormat(GeneralValues.format);
		Date d = null;
		try { d = sdf.parse(s); } catch (ParseException e) {}
		return d;
	}

	/**
	 * Stores the picked values in the static birth fields and rewrites mBirth through
	 * updateBirthDisplay; it is static so the static update method can be called directly.
	 */
	private static DatePickerDialog.OnDateSetListener mDateBirthListener =
			new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year,
									  int monthOfYear, int dayOfMonth) {
					mBirthYear = year;
					mBirthMonth = monthOfYear;
					mBirthDay = dayOfMonth;
					updateBirthDisplay();
				}
			};

	/**
	 * Same as the birth listener, but for the death fields and mDeath.
	 */
	private static DatePickerDialog.OnDateSetListener mDateDeathListener =
			new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year,
									  int monthOfYear, int dayOfMonth) {
					mDeathYear = year;
					mDeathMonth = monthOfYear;
					mDeathDay = dayOfMonth;
					updateDeathDisplay();
				}
			};

	/**
	 * Builds the birth (id 0) or death (id 1) picker. It starts at the date parsed from the field,
	 * or at today when the field is empty or unparsable, and returns null for any other id. For
	 * example, a field parsing to 5 March 1950 starts the picker at year 1950, month 2, day 5.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		switch (id) {
			case 0:
				dateBirth = getStringDate(mBirth.getText().toString());
				if (dateBirth != null) {
					Calendar c = Calendar.getInstance();
					c.setTime(dateBirth);
					// Time fields are cleared; only year, month and day reach the picker.
					c.set(Calendar.HOUR_OF_DAY, 0);
					c.set(Calendar.MINUTE, 0);
					c.set(Calendar.SECOND, 0);
					c.set(Calendar.MILLISECOND, 0);
					mBirthYear = c.get(Calendar.YEAR);
					mBirthMonth = c.get(Calendar.MONTH);
					mBirthDay = c.get(Calendar.DAY_OF_MONTH);
				}
				else {
					Calendar c = Calendar.getInstance();
					c.set(Calendar.HOUR_OF_DAY, 0);
					c.set(Calendar.MINUTE, 0);
					c.set(Calendar.SECOND, 0);
					c.set(Calendar.MILLISECOND, 0);
					mBirthYear = c.get(Calendar.YEAR);
					mBirthMonth = c.get(Calendar.MONTH);
					mBirthDay = c.get(Calendar.DATE);
				}
				return new DatePickerDialog(this, mDateBirthListener, mBirthYear, mBirthMonth, mBirthDay);

			case 1:

				// The death text is trimmed before parsing; the birth text is not.
				dateDeath = getStringDate(mDeath.getText().toString().trim());
				if (dateDeath != null) {
					Calendar c = Calendar.getInstance();
					c.setTime(dateDeath);
					c.set(Calendar.HOUR_OF_DAY, 0);
					c.set(Calendar.MINUTE, 0);
					c.set(Calendar.SECOND, 0);
					c.set(Calendar.MILLISECOND, 0);
					mDeathYear = c.get(Calendar.YEAR);
					mDeathMonth = c.get(Calendar.MONTH);
					mDeathDay = c.get(Calendar.DAY_OF_MONTH);
				}
				else {
					Calendar c = Calendar.getInstance();
					c.set(Calendar.HOUR_OF_DAY, 0);
					c.set(Calendar.MINUTE, 0);
					c.set(Calendar.SECOND, 0);
					c.set(Calendar.MILLISECOND, 0);
					mDeathYear = c.get(Calendar.YEAR);
					mDeathMonth = c.get(Calendar.MONTH);
					mDeathDay = c.get(Calendar.DATE);
				}
				return new DatePickerDialog(this, mDateDeathListener, mDeathYear, mDeathMonth, mDeathDay);
		}
		return null;
	}

	/**
	 * Rebuilds a Date from the picked values with the time at midnight. It writes the date back
	 * into mBirth in GeneralValues.format, so the same text parses again the next time a picker
	 * reads it.
	 */
	private static void updateBirthDisplay() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, mBirthYear);
		c.set(Calendar.MONTH, mBirthMonth);
		c.set(Calendar.DAY_OF_MONTH, mBirthDay);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);

		dateBirth = c.getTime();
		mBirth.setText(getDateString(dateBirth));
	}

	/**
	 * Mirror of updateBirthDisplay for the death fields and mDeath.
	 */
	private static void updateDeathDisplay() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, mDeathYear);
		c.set(Calendar.MONTH, mDeathMonth);
		c.set(Calendar.DAY_OF_MONTH, mDeathDay);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		dateDeath = c.getTime();
		mDeath.setText(getDateString(dateDeath));
	}

	/**
	 * Shadows android.app.DatePickerDialog inside this activity so every date picker shows the app
	 * icon; getFormat returns a new formatter for GeneralValues.format.
	 */
	class DatePickerDialog extends android.app.DatePickerDialog {
		public DatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
			setIcon(R.drawable.icon);
		}

		public SimpleDateFormat getFormat() {
			return new SimpleDateFormat(GeneralValues.format);
		}
	}

	/**
	 * Shows a short toast through the application context rather than the activity.
	 */
	public void toast(String msg) {
		Toast.makeText(this.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

}
