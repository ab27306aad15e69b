/*
 * Shows the family trees kept in the app's database as a grid and launches the other screens from
 * a bottom bar, two slide-out button panels and a long-press context menu. onCreate asks for
 * storage permission, then runs InitLocale, InitPrefs, InitVars and InitDirs in that order to fill
 * the shared GeneralValues with locale, date format, preference choices and file paths. It copies
 * the database in from mainPath when the app has none, then binds the grid to AdapterFamilys over
 * GeneralValues.familyList. The list is reloaded through dbHelper.getListFamilys(find): from
 * onStart when runFamilys is false, after a launched screen returns RESULT_OK, and after search,
 * sort or delete. A tap or long press stores the selection in selectView, selectId and
 * GeneralValues.family before the edit, delete and person screens read it; the exit button and a
 * double back press copy the database back to mainPath.
 */
package org.zenladex.treesfamilies;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Implements View.OnClickListener so that all fourteen panel buttons share the single onClick
 * switch below. Many fields are static so that the static updateList can reach the grid and title
 * without an instance.
 */
public class TreesFamiliesActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Tag for the Log.d calls of this activity; several other log calls use the literal "==="
     * instead.
     */
    private static final String LOG_TAG = "LOG_DBFamilyActivity";
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_WRITE_STORAGE = 112;
    /**
     * Position in GeneralValues.familyList of the item last tapped or long-pressed. editFamily,
     * editPersons, DeleDialog and ItemDelete all index the list with it.
     */
    public static int selectView;
    /**
     * Database id (_field_Id) of the selected family. newFamily sets it to -1, and ItemDelete
     * passes it to deleteFamily.
     */
    public static int selectId;
    /**
     * Static, like the adapter and the title, so that updateList can reach them; onDestroy clears
     * them only when they still belong to the instance being destroyed.
     */
    public static GridView gridView;
    public static TextView reveal_title;
    /**
     * Time (elapsedRealtime) of the last back press that did not exit. It is compared in
     * onBackPressed to detect a second press within one second.
     */
    private static long lastTime;
    /**
     * Current search text passed to every getListFamilys call; the empty string means no filter.
     * It is saved and restored with the instance state.
     */
    public static String find = "";
    /**
     * Sort toggle flipped by SortSelect; it is saved and restored together with find.
     */
    public static boolean sort;
    /**
     * Count shown in the title by updateList; onStart resets it to 0 before a reload.
     */
    public static Integer countView;
    /**
     * Title prefix read from resources in onCreate and used by the static updateList.
     */
    private static String titl = "";
    public static AdapterFamilys adapter;
    private AdView adView;
    /**
     * Created in onCreate before any reload, so onStart, onActivityResult and the dialog handlers
     * can rely on it being set.
     */
    private DatabaseHelper dbHelper;
    LinearLayout menu_left;
    LinearLayout menu_right;
    /**
     * These button references are static and are set to null in onDestroy when the instance still
     * owns the grid.
     */
    private static ImageButton buttonBook;
    private static ImageButton buttonTree;
    private static ImageButton buttonGlob;
    private static ImageButton buttonGenr;
    private static ImageButton buttonCaln;
    private static ImageButton buttonFoto;
    private static ImageButton buttonKino;
    private static ImageButton buttonSetting;
    private static ImageButton buttonOwner;
    private static ImageButton buttonGedcom;
    private static ImageButton buttonChat;
    private static ImageButton buttonTwitter;
    private static ImageButton buttonFeedback;
    private static ImageButton buttonExit;

    /**
     * Maps the four bottom-bar items to new family, search, sort toggle and About; any other id
     * returns false, so the bar does not mark it selected.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            Log.v("===", "=== item = " + item.toString());
            switch (item.getItemId()) {
                case R.id.navigation_new:
                    newFamily();
                    return true;
                case R.id.navigation_find:
                    FindSelect();
                    return true;
                case R.id.navigation_sort:
                    SortSelect();
                    return true;
                case R.id.navigation_info:
                    About();
                    return true;
            }
            return false;
        }
    };

    /**
     * MultiDex.install runs after super.attachBaseContext because it needs the attached context.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        MultiDex.install(this);
    }

    /**
     * Only REQUEST_WRITE_STORAGE is handled. On a grant the activity restarts itself so that
     * preferences, paths and folders are set up again now that storage can be written.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE: {
                // An empty result array, which is returned when the request is interrupted, is
                // treated the same as a denial and only shows the toast.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Setting these flags makes the new instance rerun InitLocale and InitPrefs
                    // and reload the list in onStart. finish comes before
                    // startActivity(getIntent()), so the old instance is replaced rather than
                    // stacked.
                    GeneralValues.reLoadPref = true;
                    GeneralValues.runFamilys = false;
                    GeneralValues.runMain = false;
                    finish();
                    startActivity(getIntent());

                } else {
                    Toast.makeText(this, getResources().getString(R.string.msg_allowed_write_storage), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * The order matters: InitPrefs sets mainPath, InitVars builds every sub-path from it, and
     * InitDirs creates those folders. The database copy and the first list load then depend on
     * those paths.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trees_families);

        // Stored before InitPrefs, which reads versionSDK to choose the storage root.
        GeneralValues.versionSDK = android.os.Build.VERSION.SDK_INT;
        Log.v("===", "=== Version Android = " + GeneralValues.versionSDK);

        // The request is asynchronous. onCreate carries on with the current access, and a grant
        // later restarts the activity through onRequestPermissionsResult.
        boolean hasPermission = (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        if (!hasPermission) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
        }

        InitLocale();
        InitPrefs();
        InitVars();
        InitDirs();

        // Bottom bar with new, find, sort and info, handled by mOnNavigationItemSelectedListener.
        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // Buttons in the left panel: book, tree, map, generations, calendar, photos and videos.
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

        // Buttons in the right panel: settings, owner, GEDCOM, chat, Twitter, feedback and exit.
        buttonSetting = findViewById(R.id.button_setting);
        buttonOwner = findViewById(R.id.button_owner);
        buttonGedcom = findViewById(R.id.button_gedcom);
        buttonChat = findViewById(R.id.button_chat);
        buttonTwitter = findViewById(R.id.button_twitter);
        buttonFeedback = findViewById(R.id.button_feedback);
        buttonExit = findViewById(R.id.button_exit);
        buttonSetting.setOnClickListener(this);
        buttonOwner.setOnClickListener(this);
        buttonGedcom.setOnClickListener(this);
        buttonChat.setOnClickListener(this);
        buttonTwitter.setOnClickListener(this);
        buttonFeedback.setOnClickListener(this);
        buttonExit.setOnClickListener(this);

        // If the app's own database file is missing but a FamilyTree.s3db exists under mainPath,
        // the file is copied in. It is the same file that BackUp and a double back press write
        // out, so data can pass between installs through the shared folder.
        Log.d(LOG_TAG, "== GeneralValues.dbPath = " + GeneralValues.dbPath);
        if (!GeneralUtils.fileExists(GeneralValues.dbPath)) {
            String srcPath = GeneralValues.mainPath + "FamilyTree.s3db";
            Log.d(LOG_TAG, "== Copy tables 1= " + srcPath);
            if (GeneralUtils.fileExists(srcPath)) {
                Log.d(LOG_TAG, "== Copy tables 2= " + srcPath);
                // reLoadDB takes the result returned by SCopyFile; it stays unchanged when no copy
                // is attempted.
                GeneralValues.reLoadDB = GeneralUtils.SCopyFile(srcPath, GeneralValues.dbPath);
                Log.d(LOG_TAG, "== Copy tables 3= " + GeneralValues.reLoadDB);
            }
        }

        Log.d(LOG_TAG, "== Create tables =");
        // The helper is built after the copy step, so it opens the copied file when one was found.
        // The first getListFamilys applies the current find filter.
        dbHelper = new DatabaseHelper(this);
        dbHelper.getListFamilys(find);

        // The grid gets one column when the screen is taller than wide and two otherwise; the
        // check happens once, in onCreate.
        gridView = findViewById(R.id.gridView1);

        //Определяем высоту экрана устройства
        if (GeneralUtils.getScreenHeight() > GeneralUtils.getScreenWidth()) {
            gridView.setNumColumns(1);
        } else {
            gridView.setNumColumns(2);
        }

        // Registering the grid makes a long press on an item open the menu built in
        // onCreateContextMenu, with AdapterContextMenuInfo giving the position.
        registerForContextMenu(gridView);

        // The adapter is built over the shared GeneralValues.familyList. updateList later
        // reattaches the same adapter so that it picks up the list's new contents.
        adapter = new AdapterFamilys(this, getResources(), GeneralValues.familyList);
        gridView.setAdapter(adapter);

        // A tap stores the position, the family's id and the family object, then opens its persons
        // screen.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
                selectView = position;
                Log.d(LOG_TAG, "== position == " + selectView);
                //показываем позицию нажатого элемента
                selectId = GeneralValues.familyList.get(selectView)._field_Id;
                Log.d(LOG_TAG, "== field_Id == " + selectId);
                // GeneralValues.family holds the selected object for the screens launched next.
                GeneralValues.family = GeneralValues.familyList.get(selectView);
                editPersons();
            }
        });

        // Each reveal button toggles its panel between VISIBLE and INVISIBLE; INVISIBLE keeps the
        // panel's space in the layout.
        menu_left = (LinearLayout) findViewById(R.id.menu_left);
        ImageButton reveal_left = (ImageButton) findViewById(R.id.reveal_left);
        reveal_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(menu_left.getVisibility() == View.VISIBLE) {
                    menu_left.setVisibility(View.INVISIBLE);
                } else {
                    menu_left.setVisibility(View.VISIBLE);
                }
            }
        });

        menu_right = (LinearLayout) findViewById(R.id.menu_right);
        ImageButton reveal_right = (ImageButton) findViewById(R.id.reveal_right);
        reveal_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(menu_right.getVisibility() == View.VISIBLE) {
                    menu_right.setVisibility(View.INVISIBLE);
                } else {
                    menu_right.setVisibility(View.VISIBLE);
                }
            }
        });

        // Title view rewritten by updateList with the filter and count.
        reveal_title = (TextView) findViewById(R.id.reveal_title);

        // Read after InitLocale has applied the chosen locale, so the prefix is in the app's
        // language.
        titl = getResources().getString(R.string.title_familys);

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));

        // Create an ad.
        adView = new AdView(this);
        // A banner AdView is created in code and added to the layout; onPause, onResume and
        // onDestroy forward the lifecycle to it.
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getResources().getString(R.string.admob_publisher_id));

        // Add the AdView to the view hierarchy.
        LinearLayout layoutAd = (LinearLayout) findViewById(R.id.linearLayout);
        layoutAd.addView(adView);

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Start loading the ad.
        adView.loadAd(adRequest);

    }

    /**
     * Another instance may already have replaced the static views, for example after a locale
     * restart started a new activity before this one finished. Comparing gridView with this
     * activity's own grid makes sure only this instance's references are cleared.
     */
    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        if (gridView != null && gridView == findViewById(R.id.gridView1)) {
            gridView = null;
            adapter = null;
            reveal_title = null;
            buttonBook = buttonTree = buttonGlob = buttonGenr = buttonCaln = buttonFoto = buttonKino = null;
            buttonSetting = buttonOwner = buttonGedcom = buttonChat = buttonTwitter = buttonFeedback = buttonExit = null;
        }
        super.onDestroy();
        Log.d(LOG_TAG, "=== onDestroy =");
    }

    /**
     * The ad is paused before super.onPause and resumed before super.onResume.
     */
    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
        Log.d(LOG_TAG, "=== onPause =");
    }

    @Override
    protected void onResume() {
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
        Log.d(LOG_TAG, "=== onResume =");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(LOG_TAG, "=== onRestart =");
    }

    /**
     * onStart also runs after returning from other screens, so each step is guarded by a flag that
     * other code sets when work is needed, and the flag is reset before the work is done.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.d(LOG_TAG, "=== onStart = ");
        // Set by the permission grant, so locale and preferences are read again.
        if (GeneralValues.reLoadPref) {
            Log.d(LOG_TAG, "=== onStart() reLoadPref =");
            GeneralValues.reLoadPref = false;
            InitLocale();
            InitPrefs();
        }
        // Forces a reload with the count reset to 0 when runFamilys is false. It is set to true
        // here, so later starts skip the reload until something clears the flag again.
        if (!GeneralValues.runFamilys) {
            Log.d(LOG_TAG, "=== onStart() runFamilys =");
            GeneralValues.runFamilys = true;
            countView = 0;
            dbHelper.getListFamilys(find);
        }
        // A locale change needs fresh resources, so a new instance is started and this one
        // finished. onDestroy's ownership check keeps the new instance's static views intact.
        if (GeneralValues.reLoadLocale) {
            GeneralValues.reLoadLocale = false;
            startActivity(new Intent(this, TreesFamiliesActivity.class));
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(LOG_TAG, "=== onStop");
    }

    /**
     * Restores the filter and sort saved below. onRestoreInstanceState runs after onStart, so
     * these values apply to later reloads.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.d(LOG_TAG, "== onRestoreInstanceState");
        find = savedInstanceState.getString("find");
        sort = savedInstanceState.getBoolean("sort");
    }

    /**
     * The values are saved before super.onSaveInstanceState, which stores the bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d(LOG_TAG, "== onSaveInstanceState");
        outState.putString("find", find);
        outState.putBoolean("sort", sort);
        super.onSaveInstanceState(outState);
    }

    /**
     * Reattaches the adapter so that the grid redraws from the current familyList, then writes the
     * title. With countView 3, an empty find gives titl + " [3]" and find "abc" gives titl + "
     * [abc - 3]".
     */
    public static void updateList() {
        Log.d(LOG_TAG, "== updateList = " + GeneralValues.familyList.size());
        gridView.setAdapter(adapter);
        if (find.isEmpty())
            reveal_title.setText(titl + " [" + countView + "]");
        else
            reveal_title.setText(titl + " [" + find + " - " + countView + "]");
    }

    /**
     * Sets the app locale and the date format in GeneralValues from the preferences, with the
     * system locale as the fallback.
     */
    private void InitLocale() {
        Locale myLocale;
        Log.d("===", "=== InitLocale() === ");
        // From API 24 the first entry of the locale list is used; older versions read the single
        // locale field.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N){
            myLocale = Resources.getSystem().getConfiguration().getLocales().get(0);
        } else {
            myLocale = Resources.getSystem().getConfiguration().locale;
        }
        // Locale.toString gives forms such as "en_US"; this is kept as the default name.
        GeneralValues.nameLocaleDefault = myLocale.toString();
        Log.d("===", "=== GeneralValues.nameLocaleDefault= " + GeneralValues.nameLocaleDefault);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String strLocale = sharedPref.getString(GeneralConst.PREF_APPELOCALE, "0");
        // The stored preference is an index into R.array.listapplocale; the entry it selects is
        // then cut down to a language code below.
        GeneralValues.nameLocaleSet = getResources().getStringArray(R.array.listapplocale)[Integer.parseInt(strLocale)];
        Log.d("===", "=== GeneralValues.nameLocaleSet 0= " + GeneralValues.nameLocaleSet);

        // Index "0" means the system language: "en_US" is cut at "_" to "en", and that Locale
        // becomes both the JVM default and the one applied to the base context's resources.
        if (strLocale.equals("0")) {
            GeneralValues.nameLocaleSet = GeneralValues.nameLocaleDefault;
            int z = GeneralValues.nameLocaleSet.indexOf("_");
            if (z > -1)
                GeneralValues.nameLocaleSet = GeneralValues.nameLocaleSet.substring(0, z);
            Locale locale = new Locale(GeneralValues.nameLocaleSet);
            Locale.setDefault(locale);
            final Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(
                    config,
                    getBaseContext().getResources().getDisplayMetrics());
            Log.d("===", "=== GeneralValues.nameLocaleSet 1= " + GeneralValues.nameLocaleSet);

        } else if (GeneralValues.nameLocaleSet.trim().length() > 0) {
            // Otherwise the code is taken from the parentheses of the array entry: "Name (xx)"
            // gives "xx" from z1+1 to z2, and "Name (xx-YY)" gives "xx" from z1+1 up to the "-".
            int z1 = GeneralValues.nameLocaleSet.indexOf("(");
            int z2 = GeneralValues.nameLocaleSet.indexOf(")");
            int z3 = GeneralValues.nameLocaleSet.indexOf("-");
            Log.d("===", "=== GeneralValues.nameLocaleSet = " + z1 + ":" + z2 + ":" + z3);
            if (z3 > -1) {
                GeneralValues.nameLocaleSet = GeneralValues.nameLocaleSet.substring(z1 + 1, z3);
            } else {
                GeneralValues.nameLocaleSet = GeneralValues.nameLocaleSet.substring(z1 + 1, z2);
            }
            // The same steps as the system case apply the chosen code to Locale.setDefault and the
            // resource configuration.
            Locale locale = new Locale(GeneralValues.nameLocaleSet);
            Locale.setDefault(locale);
            final Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(
                    config,
                    getBaseContext().getResources().getDisplayMetrics());
            Log.d("===", "=== GeneralValues.nameLocaleSet 2= " + GeneralValues.nameLocaleSet);

        } else {
            // A blank entry leaves the locale unchanged and only records the system name.
            GeneralValues.nameLocaleSet = GeneralValues.nameLocaleDefault;
            Log.d("===", "=== GeneralValues.nameLocaleSet 3= " + GeneralValues.nameLocaleSet);
        }
        // The title is set after updateConfiguration, so it is read in the new language.
        setTitle(getResources().getString(R.string.title_familys));

        // The date format preference is also an index, into R.array.listappdate.
        String strFormat = sharedPref.getString(GeneralConst.PREF_APPEDATE, "0");
        GeneralValues.format = getResources().getStringArray(R.array.listappdate)[Integer.parseInt(strFormat)];
        // Upper-case D and Y become lower case for date patterns; "DD.MM.YYYY" becomes
        // "dd.MM.yyyy". A blank entry falls back to R.string.date_format.
        if (GeneralValues.format.trim().length() > 0) {
            GeneralValues.format = GeneralValues.format.replaceAll("D", "d");
            GeneralValues.format = GeneralValues.format.replaceAll("Y", "y");
        } else
            GeneralValues.format = getResources().getString(R.string.date_format);

        // The separator is taken from the first of ".", "-" and "/" found in the format;
        // "dd.MM.yyyy" gives ".". If none is found, DateSeparate keeps its earlier value.
        if (GeneralValues.format.indexOf(".") != -1)
            GeneralValues.DateSeparate = ".";
        else if (GeneralValues.format.indexOf("-") != -1)
            GeneralValues.DateSeparate = "-";
        else if (GeneralValues.format.indexOf("/") != -1)
            GeneralValues.DateSeparate = "/";

    }

    /**
     * Chooses the storage root, sets mainPath under it, and copies the tree, map, reminder and
     * GEDCOM charset preferences into GeneralValues.
     */
    private void InitPrefs() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // From API 30 (Android 11) files live under the app's data directory instead of shared
        // storage.
        if (GeneralValues.versionSDK >= 30) {
            Log.v("===", "=== InitPrefs getDataDir = " + ContextCompat.getDataDir(this));
            GeneralValues.SDCard0 = ContextCompat.getDataDir(this) + "";
        } else if (GeneralUtils.hasExternalSDCard()) {
            // With an external card present, each entry from getExternalFilesDirs is cut before
            // "/Android/" to get the volume root; index 0 is the primary volume and index 1 the
            // card.
            Log.v("===", "=== InitVars hasExternalSDCard() YES= ");
            File[] dirsFile = ContextCompat.getExternalFilesDirs(this, null);
            if (dirsFile.length > 0)
                GeneralValues.SDCard0 = GeneralUtils.getSubStringBeforeLastMark(dirsFile[0].getAbsolutePath(), "/Android/");
            if (dirsFile.length > 1)
                GeneralValues.SDCard1 = GeneralUtils.getSubStringBeforeLastMark(dirsFile[1].getAbsolutePath(), "/Android/");
        } else {
            Log.v("===", "=== InitVars hasExternalSDCard() NOT= ");
            // Without a card, the root is the shared external storage directory with a trailing
            // separator.
            GeneralValues.SDCard0 = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
        }
        // InitVars later overwrites dlgPath with the external storage directory.
        GeneralValues.dlgPath = GeneralValues.SDCard0;
        // lastIndexOf can never equal length(), so the separator is always appended and mainPath
        // ends in one. InitVars relies on this when it appends folder names directly.
        GeneralValues.mainPath = GeneralValues.SDCard0 + File.separator + "TreesFamilies";
        if (GeneralValues.mainPath.lastIndexOf(File.separator) != GeneralValues.mainPath.length())
            GeneralValues.mainPath = GeneralValues.mainPath + File.separator;

        Log.v("===", "=== InitPrefs GeneralValues.SDCard0 = " + GeneralValues.SDCard0);
        Log.v("===", "=== InitPrefs GeneralValues.SDCard1 = " + GeneralValues.SDCard1);

        Log.v("===", "=== InitPrefs GeneralValues.dlgPath = " + GeneralValues.dlgPath);
        Log.v("===", "=== InitPrefs GeneralValues.mainPath = " + GeneralValues.mainPath);

        GeneralValues.chatPath = prefs.getString(GeneralConst.PREF_CHAT, getResources().getString(R.string.pref_chat_default));
        Log.v("===", "=== InitPrefs GeneralValues.chatPath = " + GeneralValues.chatPath);

        // ListPreference values are strings. Only the listed values are mapped, and any other
        // string leaves the previous value in place.
        String strView = prefs.getString(GeneralConst.PREF_VIEWITEMTREE, "0");
        if (strView.toString().equals("0"))
            GeneralValues.typeViewTree = 0;
        else if (strView.toString().equals("1"))
            GeneralValues.typeViewTree = 1;
        else if (strView.toString().equals("2"))
            GeneralValues.typeViewTree = 2;
        else if (strView.toString().equals("3"))
            GeneralValues.typeViewTree = 3;

        strView = prefs.getString(GeneralConst.PREF_DIRECTITEMTREE, "0");
        if (strView.toString().equals("0"))
            GeneralValues.typeDirectTree = 0;
        else if (strView.toString().equals("1"))
            GeneralValues.typeDirectTree = 1;

        strView = prefs.getString(GeneralConst.PREF_FORMATTREE, "0");
        if (strView.toString().equals("0"))
            GeneralValues.typeFormatTree = 0;
        else if (strView.toString().equals("1"))
            GeneralValues.typeFormatTree = 1;

        strView = prefs.getString(GeneralConst.PREF_MAPSTREE, "0");
        if (strView.toString().equals("0"))
            GeneralValues.view_glob = 0;
        else if (strView.toString().equals("1"))
            GeneralValues.view_glob = 1;
        else if (strView.toString().equals("2"))
            GeneralValues.view_glob = 2;

        // These preferences are stored as strings and parsed to ints; parseInt throws on a value
        // that is not a number.
        GeneralValues.reminderDay = Integer.parseInt(prefs.getString(GeneralConst.PREF_REMINDERDAY, "0"));
        GeneralValues.reminderHour = Integer.parseInt(prefs.getString(GeneralConst.PREF_REMINDERHOUR, "0"));

        // Boolean switches default to true when unset.
        GeneralValues.treeAllTree = prefs.getBoolean(GeneralConst.PREF_TREEALLTREE, true);
        GeneralValues.treeAllFather = prefs.getBoolean(GeneralConst.PREF_TREEALLFATHER, true);
        GeneralValues.treeAllMother = prefs.getBoolean(GeneralConst.PREF_TREEALLMOTHER, true);

        GeneralValues.treeGender = Integer.parseInt(prefs.getString(GeneralConst.PREF_TREEGENDER, "0"));

        // The charset is stored as an int index into R.array.listcharset, with 0 as the default.
        int item = prefs.getInt(GeneralConst.PREF_GEDCOMCHARSET, 0);
        GeneralValues.nameCharSet = getResources().getStringArray(R.array.listcharset)[item];

    }

    /**
     * Sets file names, the database path, the sub-paths under mainPath, the screen metrics and the
     * placeholder avatar. It must run after InitPrefs, which sets mainPath.
     */
    private void InitVars() {
        GeneralValues.fileRTF = "familytree.rtf";
        GeneralValues.fileFotos = "familytree.fts";
        GeneralValues.fileKinos = "familytree.vid";

        // The database sits in the app's private databases folder; isDB records whether it exists
        // at this point, before onCreate's copy step.
        GeneralValues.dbPath = this.getDatabasePath("FamilyTree.s3db").getPath();
        if (GeneralUtils.fileExists(GeneralValues.dbPath)) {
            Log.d("LOG_TAG", "== onCreate Main = 1");
            GeneralValues.isDB = true;
        } else {
            Log.d("LOG_TAG", "== onCreate Main = 2");
            GeneralValues.isDB = false;
        }
        GeneralValues.dlgPath = Environment.getExternalStorageDirectory().getAbsolutePath();

        // Each folder path ends with a separator, so file names can be appended directly.
        GeneralValues.iconPath = GeneralValues.mainPath + "icon" + File.separator;
        GeneralValues.fotoPath = GeneralValues.mainPath + "foto" + File.separator;
        GeneralValues.textPath = GeneralValues.mainPath + "text" + File.separator;
        GeneralValues.fotosPath = GeneralValues.mainPath + "fotos" + File.separator;
        GeneralValues.videoPath = GeneralValues.mainPath + "kinos" + File.separator;
        GeneralValues.filePost = GeneralValues.mainPath + "TreesFamilies.html";
        GeneralValues.fileJpeg = GeneralValues.mainPath + "TreesFamilies.jpg";
        GeneralValues.fileTemp = GeneralValues.mainPath + "temp.html";

        // The screen sizes are cached for other screens. screenMean is half the width, using
        // integer division, so a width of 1080 gives 540.
        GeneralValues.screenMax = GeneralUtils.getScreenMax();
        GeneralValues.screenHeight = GeneralUtils.getScreenHeight();
        GeneralValues.screenWidth = GeneralUtils.getScreenWidth();
        GeneralValues.screenMean = GeneralValues.screenWidth / 2;

        // The empty drawable is encoded to Base64 once and kept as the default avatar.
        final Bitmap avatarBMP = BitmapFactory.decodeResource(getResources(), R.drawable.empty);

        GeneralValues.avatar64 = GeneralUtils.convertToBase64(avatarBMP);

    }

    /**
     * Creates the folder tree under mainPath and writes the placeholder picture there.
     */
    private void InitDirs() {

        // An older "video" folder takes over the name "kinos": any existing "kinos" folder is
        // deleted first, then "video" is renamed.
        String vidoPath = GeneralValues.mainPath + "video" + File.separator;
        if (GeneralUtils.fileExists(vidoPath)) {
            if (GeneralUtils.fileExists(GeneralValues.videoPath)) {
                GeneralUtils.DeleteDirRecursive(new File(GeneralValues.videoPath));
            }
            GeneralUtils.renameFolder(vidoPath, GeneralValues.videoPath);
        }

        // mkdir creates a single level, so mainPath has to exist before its subfolders are made;
        // the order of these blocks matters. mkdir failures are ignored.
        File f = new File(GeneralValues.mainPath);
        if (!f.exists()) {
            f.mkdir();
        }

        f = new File(GeneralValues.iconPath);
        if (!f.exists()) {
            f.mkdir();
        }

        f = new File(GeneralValues.fotoPath);
        if (!f.exists()) {
            f.mkdir();
        }

        f = new File(GeneralValues.textPath);
        if (!f.exists()) {
            f.mkdir();
        }

        f = new File(GeneralValues.fotosPath);
        if (!f.exists()) {
            f.mkdir();
        }

        f = new File(GeneralValues.videoPath);
        if (!f.exists()) {
            f.mkdir();
        }

        // the HTML trees show this picture for a person without a photo
        f = new File(GeneralValues.mainPath + "empty.png");
        // The file is written only when it is missing, so an existing copy is never replaced.
        if (!f.exists()) {
            try (InputStream in = getResources().openRawResource(R.drawable.empty);
                 OutputStream out = new FileOutputStream(f)) {
                // The raw resource is copied in 1024-byte chunks until read returns -1. An
                // IOException is only printed and leaves whatever has been written so far.
                byte[] buffer = new byte[1024];
                int length;
                while ((length = in.read(buffer)) > 0) out.write(buffer, 0, length);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Launches the screen for the pressed panel button. Each request code is ignored by
     * onActivityResult, which reloads on any RESULT_OK.
     */
    public void onClick(View v) {
        Log.v("===", "=== v.getId() = " + v.toString() + "==" + GeneralValues.typeFormatTree + "==" + GeneralValues.typeViewTree);
        // Reset before any screen is launched; onContextItemSelected resets it the same way.
        GeneralValues.view_person = 0;
        // The intent is built empty and given its target per case; the feedback case replaces it
        // with an ACTION_VIEW intent.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.button_book:  //книга
                GeneralValues.runTask = true;
                intent.setClass(this, BookAllActivity.class);
                startActivityForResult(intent, 9);
                break;
            case R.id.button_tree: //древо
                GeneralValues.runTask = true;
                // The tree screen depends on two preferences: typeFormatTree 0 picks the first
                // family of four views and any other value the "G" family, and typeViewTree 0 to 3
                // picks down tree, trees, ring or 3D within it.
                if (GeneralValues.typeFormatTree == 0) {
                    if (GeneralValues.typeViewTree == 0)
                        intent.setClass(this, TreeDownActivity.class);
                    else if (GeneralValues.typeViewTree == 1)
                        intent.setClass(this, TreesActivity.class);
                    else if (GeneralValues.typeViewTree == 2)
                        intent.setClass(this, RingAllActivity.class);
                    else if (GeneralValues.typeViewTree == 3)
                        intent.setClass(this, TreeAll3DActivity.class);
                } else {
                    if (GeneralValues.typeViewTree == 0)
                        intent.setClass(this, TreeGDownActivity.class);
                    else if (GeneralValues.typeViewTree == 1)
                        intent.setClass(this, TreesGActivity.class);
                    else if (GeneralValues.typeViewTree == 2)
                        intent.setClass(this, RingGAllActivity.class);
                    else if (GeneralValues.typeViewTree == 3)
                        intent.setClass(this, TreeGAll3DActivity.class);
                }
                startActivityForResult(intent, 2);
                break;
            case R.id.button_glob:
                GeneralValues.runTask = true;
                intent.setClass(this, GlobAllActivity.class);
                startActivityForResult(intent, 3);
                break;
            case R.id.button_genr: //генерации
                GeneralValues.runTask = true;
                intent.setClass(this, GenrAllActivity.class);
                startActivityForResult(intent, 4);
                break;
            case R.id.button_caln: //календарь
                // calendarView 0 is set before CalendarActivity opens.
                GeneralValues.calendarView = 0;
                intent.setClass(this, CalendarActivity.class);
                startActivityForResult(intent, 133);
                break;
            case R.id.button_foto: //фото
                // The photo and video screens receive their folder as the "path" extra, and their
                // run flags are cleared first.
                GeneralValues.runFotos = false;
                intent.putExtra("path", GeneralValues.fotosPath);
                intent.setClass(this, FotosActivity.class);
                startActivityForResult(intent, 5);
                break;
            case R.id.button_kino: //видео
                GeneralValues.runKinos = false;
                intent.putExtra("path", GeneralValues.videoPath);
                intent.setClass(this, KinosActivity.class);
                startActivityForResult(intent, 6);
                break;
            case R.id.button_rich:
                intent.putExtra("path", GeneralValues.textPath);
                intent.setClass(this, RichActivity.class);
                startActivityForResult(intent, 8);
                break;
            // Settings, owner and GEDCOM share request code 108; a RESULT_OK from any of them
            // reloads the list.
            case R.id.button_setting: //настройки
                startActivityForResult(new Intent(this, SettingActivity.class), 108);
                break;
            case R.id.button_owner: //владелец
                startActivityForResult(new Intent(this, OwnerActivity.class), 108);
                break;
            case R.id.button_gedcom:
                startActivityForResult(new Intent(this, GedcomActivity.class), 108);
                break;
            case R.id.button_chat: //чат
                intent.setClass(this, ChatActivity.class);
                // Chat and Twitter use startActivity, so they never trigger onActivityResult.
                startActivity(intent);
                break;
            case R.id.button_twitter: //твиттер
                intent.setClass(this, MyTwitter.class);
                startActivity(intent);
                break;
            case R.id.button_feedback: //отзыв
                // Opens the store address from R.string.app_market with ACTION_VIEW.
                String url = getResources().getString(R.string.app_market);
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                break;
            // Exit copies the database to mainPath through BackUp before finishing.
            case R.id.button_exit: //выход
                BackUp();
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // A second press within 1000 ms copies the database to mainPath and finishes. An earlier
        // press only records the time and shows the exit hint, so a press 1500 ms after the hint
        // starts the cycle again.
        if (SystemClock.elapsedRealtime() - lastTime < 1000) {
            String fileBack = GeneralValues.mainPath + "FamilyTree.s3db";
            GeneralUtils.SCopyFile(GeneralValues.dbPath, fileBack);
            finish();
        } else {
            lastTime = SystemClock.elapsedRealtime();
            toast(getString(R.string.msg_exit));
        }

    }


    /**
     * Copies the private database to mainPath as FamilyTree.s3db, the file onCreate copies back in
     * on a fresh install, then finishes.
     */
    public void BackUp() {
        String fileBack = GeneralValues.mainPath + "FamilyTree.s3db";
        GeneralUtils.SCopyFile(GeneralValues.dbPath, fileBack);
        finish();
    }

    /**
     * Opens FamilyActivity with id -1 to mean a new family; request 101 leads to a reload on
     * RESULT_OK.
     */
    public void newFamily() {
        selectId = -1;
        Intent intent = new Intent();
        intent.putExtra("id", selectId);
        intent.setClass(this, FamilyActivity.class);
        startActivityForResult(intent, 101);
    }

    public void editFamily() {
        // The guard skips negative positions; each extra comes from the same familyList entry, so
        // the editor opens already filled in.
        if (selectView >= 0) {
            Intent intent = new Intent();
            intent.putExtra("id", GeneralValues.familyList.get(selectView)._field_Id);
            intent.putExtra("name", GeneralValues.familyList.get(selectView)._field_Name);
            intent.putExtra("birth", GeneralValues.familyList.get(selectView)._field_Birth);
            intent.putExtra("death", GeneralValues.familyList.get(selectView)._field_Death);
            intent.putExtra("placeb", GeneralValues.familyList.get(selectView)._field_Placeb);
            intent.putExtra("placed", GeneralValues.familyList.get(selectView)._field_Placed);
            intent.putExtra("placel", GeneralValues.familyList.get(selectView)._field_Placel);
            intent.putExtra("mapsb", GeneralValues.familyList.get(selectView)._field_Mapsb);
            intent.putExtra("mapsd", GeneralValues.familyList.get(selectView)._field_Mapsd);
            intent.putExtra("mapsl", GeneralValues.familyList.get(selectView)._field_Mapsl);
            intent.putExtra("foto", GeneralValues.familyList.get(selectView)._field_Foto);
            intent.putExtra("note", GeneralValues.familyList.get(selectView)._field_Note);
            intent.setClass(this, FamilyActivity.class);
            startActivityForResult(intent, 102);
        }
    }

    /**
     * Opens the persons screen of the selected family, passing only its id. runPersons is cleared
     * before launching.
     */
    public void editPersons() {
        if (selectView >= 0) {
            // Cleared before launching so that the persons screen can tell it was opened fresh.
            GeneralValues.runPersons = false;
            Intent intent = new Intent();
            intent.putExtra("id", GeneralValues.familyList.get(selectView)._field_Id);
            intent.setClass(this, PersonsActivity.class);
            startActivityForResult(intent, 102);
        }
    }

    /**
     * Builds the long-press menu for the grid. Item ids 101, 102 and 108 match the request codes
     * used when those screens are launched.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.add(0, 101, 0, getResources().getString(R.string.menu_new)).setIcon(
                R.drawable.ic_menu_add);
        menu.add(0, 102, 0, getResources().getString(R.string.menu_open)).setIcon(
                R.drawable.ic_menu_edit);
        menu.add(0, 105, 0, getResources().getString(R.string.menu_dele)).setIcon(
                R.drawable.ic_menu_delete);
        menu.add(0, 107, 0, getResources().getString(R.string.menu_find)).setIcon(
                R.drawable.ic_menu_search);
        menu.add(0, 106, 0, getResources().getString(R.string.menu_sort)).setIcon(
                R.drawable.ic_menu_sort_alphabetically);
        menu.add(0, 108, 0, getResources().getString(R.string.menu_tune)).setIcon(
                R.drawable.ic_menu_preferences);
        menu.add(0, 134, 0, getResources().getString(R.string.menu_chat)).setIcon(
                R.drawable.ic_menu_chat1);
        menu.add(0, 112, 0, getResources().getString(R.string.menu_twit)).setIcon(
                R.drawable.ic_menu_twitter);
        menu.add(0, 115, 0, getResources().getString(R.string.menu_feed)).setIcon(
                R.drawable.ic_menu_comment);
        menu.add(0, 109, 0, getResources().getString(R.string.menu_abou)).setIcon(
                R.drawable.ic_menu_info_details);
        menu.add(0, 110, 0, getResources().getString(R.string.menu_exit)).setIcon(
                R.drawable.ic_menu_close_clear_cancel);
    }

    /**
     * Every item, even ones that do not need it, first takes the long-pressed position as the
     * selection, so edit and delete act on the pressed family.
     */
    public boolean onContextItemSelected(MenuItem item) {
        // The cast holds because only the grid was registered for a context menu, and AdapterView
        // supplies AdapterContextMenuInfo.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        selectView = info.position;
        Log.d(LOG_TAG, "== position == " + selectView);
        //показываем позицию нажатого элемента
        selectId = GeneralValues.familyList.get(selectView)._field_Id;
        Log.d(LOG_TAG, "== field_Id == " + selectId);
        GeneralValues.family = GeneralValues.familyList.get(selectView);
        GeneralValues.view_person = 0;

        switch (item.getItemId()) {
            case 101:
                newFamily();
                break;
            case 102:
                editFamily();
                break;
            case 105:
                DeleDialog();
                break;
            case 107:
                FindSelect();
                break;
            case 106:
                SortSelect();
                break;
            case 108:
                startActivityForResult(new Intent(this, SettingActivity.class), 108);
                break;
            case 134:
                Intent intent = new Intent();
                intent.setClass(this, ChatActivity.class);
                startActivity(intent);
                break;
            case 112:
                intent = new Intent();
                intent.setClass(this, MyTwitter.class);
                startActivity(intent);
                break;
            case 115:
                String url = getResources().getString(R.string.app_market);
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                break;
            case 109:
                About();
                break;
            // Item 110 finishes directly, without the database copy made by BackUp and the double
            // back press.
            case 110:
                finish();
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    public void About() {
        Intent intent = new Intent();
        intent.setClass(this, AboutActivity.class);
        startActivity(intent);
    }

    /**
     * Any request code with RESULT_OK reloads the list with the current filter; other results
     * change nothing.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Log.v("===", "=== SaveInformation");
            dbHelper.getListFamilys(find);
        }
    }

    /**
     * Asks for confirmation with the family's name appended to the message; only Yes calls
     * ItemDelete.
     */
    public void DeleDialog() {
        if (selectView >= 0) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setMessage(getResources().getString(R.string.msg_del_person) + GeneralValues.familyList.get(selectView)._field_Name);
            dlg.setPositiveButton(getResources().getString(R.string.menu_yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ItemDelete();
                        }
                    });
            dlg.setNegativeButton(getResources().getString(R.string.menu_no),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            //ничего не делаем - диалоговое окно закрывается
                            dialog.cancel();
                        }
                    }
            );
            // Not cancelable, so the dialog closes only through Yes or No.
            dlg.setCancelable(false);
            dlg.show();
        }
    }

    /**
     * Removes the family's files and then its database row, and reloads. File paths use the
     * selectView entry's id, the database call uses selectId, and both are set together from the
     * same position.
     */
    public void ItemDelete() {
        toast(getResources().getString(R.string.msg_deld_person) + GeneralValues.familyList.get(selectView)._field_Name);
        // The icon is stored as <id>.jpg in iconPath; it is deleted only if it exists.
        String flIcon = GeneralValues.iconPath + GeneralValues.familyList.get(selectView)._field_Id + ".jpg";
        File f = new File(flIcon);
        if (f.exists()) {
            f.delete();
        }

        // The photo and video folders are named after the family id and removed with their
        // contents.
        flIcon = GeneralValues.fotosPath + GeneralValues.familyList.get(selectView)._field_Id + "/";
        GeneralUtils.DeleteDirRecursive(new File(flIcon));
        flIcon = GeneralValues.videoPath + GeneralValues.familyList.get(selectView)._field_Id + "/";
        GeneralUtils.DeleteDirRecursive(new File(flIcon));
        // The database row is deleted after the files, then the list is reloaded so the grid drops
        // the item.
        dbHelper.deleteFamily(selectId);
        dbHelper.getListFamilys(find);
    }

    /**
     * Flips the static sort flag and reloads with the current filter.
     */
    public void SortSelect() {
        sort = !sort;
        dbHelper.getListFamilys(find);
    }

    /**
     * Search dialog: Find applies the typed text, the neutral button clears the filter to show all
     * families, and Cancel keeps the current one.
     */
    public void FindSelect() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        builder.setIcon(R.drawable.icon);
        builder.setTitle(getString(R.string.title_search));
        // The field starts with the current filter so it can be edited.
        final EditText input = new EditText(this);
        input.setText(find);
        builder.setView(input);
        // The text is stored in the static find, so it persists for later reloads and through
        // instance state.
        builder.setPositiveButton(getString(R.string.menu_find), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                find = input.getEditableText().toString();
                dbHelper.getListFamilys(find);
            }
        });
        builder.setNeutralButton(getString(R.string.menu_delete), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                find = "";
                dbHelper.getListFamilys(find);
            }
        });
        builder.setNegativeButton(getString(R.string.menu_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * A long toast at the bottom with the app icon added to its layout.
     */
    public void toast(String info) {
        Toast toast = Toast.makeText(getApplicationContext(), info, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        // The icon is inserted at index 0, before the message, which assumes the toast's default
        // view is a LinearLayout.
        LinearLayout toastLayout = (LinearLayout) toast.getView();
        ImageView toastIcon = new ImageView(getApplicationContext());
        toastIcon.setImageResource(R.drawable.icon);
        toastLayout.addView(toastIcon, 0);
        toast.show();
    }
}
