/*
 * Shows the persons of one family in a grid and sends the user on to create, edit, move, delete,
 * search or sort them, or to the family's tree, globe, calendar, photo, video and other screens.
 * onCreate reads the family id from the launching intent, asks DatabaseHelper to fill
 * GeneralValues.personList for the current search text, and binds AdapterPersons over that shared
 * list. The grid, adapter, title view and count are static, so the static updateList can rebind
 * the grid and rewrite the title without an instance. After a child screen returns RESULT_OK, and
 * after a delete, sort toggle or search, the list is reloaded through getListPersons(find). The
 * search text and sort flag are static and are also carried through saved instance state.
 */
package org.zenladex.treesfamilies;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;

public class PersonsActivity extends AppCompatActivity implements OnClickListener {

    /**
     * Sort flag flipped by SortSelect before each reload; static, so it outlives the activity, and
     * it is saved under the key "sort".
     */
    static public boolean sort = false;
    /**
     * Database id of the person last tapped or long-pressed; newPerson sets it to -1 so
     * PersonActivity receives id -1, and ItemDelete passes it to deletePerson.
     */
    static public int selectId = 0;
    /**
     * Grid position of the last selected person, used as the index into GeneralValues.personList;
     * editPerson, movePerson and DeleDialog act only when it is 0 or more.
     */
    static public int selectView = 0;
    private ImageButton buttonBook,buttonTree,buttonGlob,buttonGenr,buttonCaln;
    private ImageButton buttonFoto,buttonKino,buttonSetting,buttonTwitter,buttonFeedback;
    /**
     * Current search text, passed to every getListPersons call; when empty, updateList shows only
     * the count in the title.
     */
    static public String find = "";
    /**
     * Base title text, loaded in onCreate and used by updateList to build the bracketed title.
     */
    static private String titl = "";

    private static final String  LOG_TAG = "LOG_DBFamilyActivity";
    public static int selectFamilyId;
    /**
     * Number shown in brackets by updateList; onStart resets it to 0 on a first run.
     */
    public static Integer countView;
    /**
     * Static so the static updateList can reach it; onDestroy clears it together with gridView and
     * reveal_title.
     */
    public static AdapterPersons adapter;
    public static GridView gridView;
    public static TextView reveal_title;
    private DatabaseHelper dbHelper;
    LinearLayout menu_left;
    LinearLayout menu_right;

    private AdView adView;

    /**
     * Bottom bar handler: four item ids map to newPerson, About, FindSelect and SortSelect;
     * returning true marks the item handled, and any other id returns false.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_new:
                    newPerson();
                    return true;
                case R.id.navigation_info:
                    About();
                    return true;
                case R.id.navigation_find:
                    FindSelect();
                    return true;
                case R.id.navigation_sort:
                    SortSelect();
                    return true;
            }
            return false;
        }
    };


    //==========================================================
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_persons);
        setTitle(getResources().getString(R.string.title_persons));

        // The bottom bar must get its listener here, or its four actions do nothing.
        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);


        // Every side-menu button shares this activity as its click listener, so onClick tells them
        // apart by view id.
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


        // Precondition: the launching intent carries extras with an int "id"; if the key is
        // missing, getInt yields 0. The id is also copied into GeneralValues so other screens see
        // the same family.
        GeneralValues.selectFamilyId = selectFamilyId = getIntent().getExtras().getInt("id");

        dbHelper = new DatabaseHelper(this);
        // The list is filled before the adapter is built, because the adapter takes the
        // GeneralValues.personList reference.
        dbHelper.getListPersons(find);

        gridView = findViewById(R.id.gridView1);

        // Portrait gets 2 columns and anything else 3; for example, a 1080 by 1920 screen has
        // height greater than width, so 2 columns, while equal sides give 3.
        if (GeneralUtils.getScreenHeight() > GeneralUtils.getScreenWidth()) {
            gridView.setNumColumns(2);
        } else {
            gridView.setNumColumns(3);
        }
        // A long press on a cell opens the menu built in onCreateContextMenu, and
        // onContextItemSelected reads the pressed position from it.
        registerForContextMenu(gridView);

        adapter = new AdapterPersons(this, getResources(), GeneralValues.personList);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> argParentView, View argSelectedView, int argPosition, long argId) {
                // A tap records position, id and GeneralValues.person before editPerson runs,
                // since editPerson reads the person at selectView.
                selectView = argPosition;
                selectId = GeneralValues.personList.get(selectView)._field_Id;
                GeneralValues.person = GeneralValues.personList.get(selectView);
                editPerson();
            }
        });

        // Each side menu toggles between VISIBLE and INVISIBLE; INVISIBLE keeps its layout space,
        // unlike GONE.
        menu_left = findViewById(R.id.menu_left);
        ImageButton vis_left = findViewById(R.id.reveal_left);
        vis_left.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (menu_left.getVisibility() == View.VISIBLE) {
                    menu_left.setVisibility(View.INVISIBLE);
                } else {
                    menu_left.setVisibility(View.VISIBLE);
                }
            }
        });

        menu_right = findViewById(R.id.menu_right);
        ImageButton vis_right = findViewById(R.id.reveal_right);
        vis_right.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (menu_right.getVisibility() == View.VISIBLE) {
                    menu_right.setVisibility(View.INVISIBLE);
                } else {
                    menu_right.setVisibility(View.VISIBLE);
                }
            }
        });

        // Static title view later written by updateList.
        reveal_title = findViewById(R.id.reveal_title);
        titl = getResources().getString(R.string.title_persons);


        //==========================================================
        // Admob
        //==========================================================
        MobileAds.initialize(this,
                getResources().getString(R.string.admob_app_id));

        // The banner is created in code and appended to linearLayout; onPause, onResume and
        // onDestroy below forward the lifecycle to it.
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getResources().getString(R.string.admob_publisher_id));

        LinearLayout linearLayout = findViewById(R.id.linearLayout);
        linearLayout.addView(adView);

        // The ad request is sent once per onCreate.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

    }

    @Override
    protected void onDestroy() {
        // Releases the banner before the activity goes away.
        if (adView != null) {
            adView.destroy();
        }
        // The statics are cleared only if they still point at this instance's grid; a newer
        // PersonsActivity may already have replaced them, and clearing then would leave its
        // updateList with nulls.
        if (gridView == findViewById(R.id.gridView1)) {
            gridView = null;
            reveal_title = null;
            adapter = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Pauses the banner before the activity pauses.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The banner resumes before the superclass resume.
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads only when GeneralValues.runPersons is false, then sets it, so later onStart
        // calls skip the reload until something clears the flag.
        if (!GeneralValues.runPersons) {
            GeneralValues.runPersons = true;
            countView = 0;
            dbHelper.getListPersons(find);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads back the two keys written in onSaveInstanceState, overwriting the static values.
        find = savedInstanceState.getString("find");
        sort = savedInstanceState.getBoolean("sort");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Same keys as read in onRestoreInstanceState; renaming one side breaks the round trip.
        outState.putString("find", find);
        outState.putBoolean("sort", sort);
        super.onSaveInstanceState(outState);
    }

    /**
     * Static refresh: rebinding the adapter makes the grid redraw from the shared list. Requires
     * onCreate to have set gridView and reveal_title and onDestroy not to have cleared them.
     */
    public static void updateList() {
        gridView.setAdapter(adapter);

        if (find.isEmpty()) {
            // For example, titl "Persons" and countView 12 give "Persons [12]"; with find "Ann"
            // the other branch gives "Persons [Ann - 12]".
            reveal_title.setText(titl + " [" + countView + "]");
        } else {
            reveal_title.setText(titl + " [" + find + " - " + countView + "]");
        }
    }

    @Override
    public void onClick(View v) {
        // Every button click sets view_person to 2 before branching, as the context menu handler
        // also does.
        Log.v("===", "=== v.getId() = " + v.getId());
        GeneralValues.view_person = 2;

        // Each target screen gets its own request code, but onActivityResult ignores the code and
        // reloads on any RESULT_OK.
        switch (v.getId()) {
            case R.id.button_rich:
                Intent rich = new Intent();
                // Folder path built as textPath plus the family id plus a slash, for example
                // textPath + "3/" for family 3.
                rich.putExtra("path", (GeneralValues.textPath) + selectFamilyId + "/");
                rich.setClass(this, RichActivity.class);
                startActivityForResult(rich, 8);
                break;
            case R.id.button_book:
                // runTask is set before the book, tree, globe and genre screens start.
                GeneralValues.runTask = true;
                Intent book = new Intent();
                book.setClass(this, BookAllActivity.class);
                startActivityForResult(book, 9);
                break;
            case R.id.button_tree:
                GeneralValues.runTask = true;
                Intent tree = new Intent();
                // Two settings pick the tree screen: typeFormatTree 0 selects the first group of
                // classes and any other value the G group, while typeViewTree 0 to 3 picks within
                // the group; for example, format 1 and view 2 start RingGAllActivity.
                if (GeneralValues.typeFormatTree == 0) {
                    if (GeneralValues.typeViewTree == 0) {
                        tree.setClass(this, TreeDownActivity.class);
                    } else if (GeneralValues.typeViewTree == 1) {
                        tree.setClass(this, TreeAllActivity.class);
                    } else if (GeneralValues.typeViewTree == 2) {
                        tree.setClass(this, RingAllActivity.class);
                    } else if (GeneralValues.typeViewTree == 3) {
                        tree.setClass(this, TreeAll3DActivity.class);
                    }
                } else {
                    {
                        if (GeneralValues.typeViewTree == 0) {
                            tree.setClass(this, TreeGDownActivity.class);
                        } else if (GeneralValues.typeViewTree == 1) {
                            tree.setClass(this, TreeGAllActivity.class);
                        } else if (GeneralValues.typeViewTree == 2) {
                            tree.setClass(this, RingGAllActivity.class);
                        } else if (GeneralValues.typeViewTree == 3) {
                            tree.setClass(this, TreeGAll3DActivity.class);
                        }
                    }
                }
                // Starts the chosen tree screen with request code 2.
                startActivityForResult(tree, 2);
                break;
            case R.id.button_glob:
                GeneralValues.runTask = true;
                Intent globe = new Intent();
                globe.setClass(this, GlobAllActivity.class);
                startActivityForResult(globe, 3);
                break;
            case R.id.button_genr:
                GeneralValues.runTask = true;
                Intent genre = new Intent();
                genre.setClass(this, GenrAllActivity.class);
                startActivityForResult(genre, 4);
                break;
            case R.id.button_caln:
                // calendarView is set to 1 before the calendar opens.
                GeneralValues.calendarView = 1;
                Intent calendar = new Intent();
                calendar.setClass(this, CalendarActivity.class);
                startActivityForResult(calendar, 133);
                break;
            case R.id.button_foto:
                // runFotos is cleared and the family's photo folder, fotosPath plus family id plus
                // slash, is passed as "path".
                GeneralValues.runFotos = false;
                Intent foto = new Intent();
                foto.putExtra("path", (GeneralValues.fotosPath) + selectFamilyId + "/");
                foto.setClass(this, FotosActivity.class);
                startActivityForResult(foto, 5);
                break;
            case R.id.button_kino:
                // Same pattern as photos, using runKinos and videoPath.
                GeneralValues.runKinos = false;
                Intent kino = new Intent();
                kino.putExtra("path", (GeneralValues.videoPath) + selectFamilyId + "/");
                kino.setClass(this, KinosActivity.class);
                startActivityForResult(kino, 6);
                break;
            case R.id.button_setting:
                Intent settings = new Intent(this, SettingActivity.class);
                startActivityForResult(settings, 108);
                break;
            case R.id.button_twitter:
                Intent twitter = new Intent();
                twitter.setClass(this, MyTwitter.class);
                startActivity(twitter);
                break;
            case R.id.button_feedback:
                // The market string resource is parsed as a URI and opened with ACTION_VIEW, so
                // whichever app handles that URI is started.
                String strUrl2 = getResources().getString(R.string.app_market);
                Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl2));
                startActivity(intent2);
                break;
            default:
                break;
        }
    }

    public void newPerson() {
        // Sets runPerson and runSpouse, then passes id -1 with the current family id so
        // PersonActivity is opened for a new record under request code 101.
        GeneralValues.runPerson = true;
        GeneralValues.runSpouse = true;
        selectId = -1;
        Intent intent = new Intent();
        intent.putExtra("id", selectId);
        intent.putExtra("familyid", selectFamilyId);
        intent.setClass(this, PersonActivity.class);
        startActivityForResult(intent, 101);
    }

    public void editPerson() {
        // Copies every field of the selected person into extras for PersonActivity; "fname" and
        // "rezerv1" both carry _field_Rezerv1. Request code 102.
        if (selectView >= 0) {
            GeneralValues.runPerson = true;
            GeneralValues.runSpouse = true;
            Intent intent = new Intent();
            intent.putExtra("id", GeneralValues.personList.get(selectView)._field_Id);
            intent.putExtra("familyid", GeneralValues.personList.get(selectView)._field_FamilyId);
            intent.putExtra("name", GeneralValues.personList.get(selectView)._field_Name);
            intent.putExtra("fname", GeneralValues.personList.get(selectView)._field_Rezerv1);
            intent.putExtra("gender", GeneralValues.personList.get(selectView)._field_Gender);
            intent.putExtra("birth", GeneralValues.personList.get(selectView)._field_Birth);
            intent.putExtra("death", GeneralValues.personList.get(selectView)._field_Death);
            intent.putExtra("placeb", GeneralValues.personList.get(selectView)._field_Placeb);
            intent.putExtra("placed", GeneralValues.personList.get(selectView)._field_Placed);
            intent.putExtra("placel", GeneralValues.personList.get(selectView)._field_Placel);
            intent.putExtra("placet", GeneralValues.personList.get(selectView)._field_Placet);
            intent.putExtra("mapsb", GeneralValues.personList.get(selectView)._field_Mapsb);
            intent.putExtra("mapsd", GeneralValues.personList.get(selectView)._field_Mapsd);
            intent.putExtra("mapsl", GeneralValues.personList.get(selectView)._field_Mapsl);
            intent.putExtra("mapst", GeneralValues.personList.get(selectView)._field_Mapst);
            intent.putExtra("foto", GeneralValues.personList.get(selectView)._field_Foto);
            intent.putExtra("nati", GeneralValues.personList.get(selectView)._field_Nati);
            intent.putExtra("occu", GeneralValues.personList.get(selectView)._field_Occu);
            intent.putExtra("relig", GeneralValues.personList.get(selectView)._field_Reli);
            intent.putExtra("educat", GeneralValues.personList.get(selectView)._field_Educ);
            intent.putExtra("call", GeneralValues.personList.get(selectView)._field_Phone);
            intent.putExtra("email", GeneralValues.personList.get(selectView)._field_Email);
            intent.putExtra("http", GeneralValues.personList.get(selectView)._field_Http);
            intent.putExtra("rezerv1", GeneralValues.personList.get(selectView)._field_Rezerv1);
            intent.putExtra("rezerv2", GeneralValues.personList.get(selectView)._field_Rezerv2);
            intent.putExtra("rezerv3", GeneralValues.personList.get(selectView)._field_Rezerv3);
            intent.putExtra("note", GeneralValues.personList.get(selectView)._field_Note);
            intent.setClass(this, PersonActivity.class);
            startActivityForResult(intent, 102);
        }
    }

    public void movePerson() {
        // Sends the selected person's fields, without "fname", to ChoiceActivity under request
        // code 127; unlike editPerson it leaves runPerson and runSpouse unchanged.
        if (selectView >= 0) {
            Intent intent = new Intent();
            intent.putExtra("id", GeneralValues.personList.get(selectView)._field_Id);
            intent.putExtra("familyid", GeneralValues.personList.get(selectView)._field_FamilyId);
            intent.putExtra("name", GeneralValues.personList.get(selectView)._field_Name);
            intent.putExtra("gender", GeneralValues.personList.get(selectView)._field_Gender);
            intent.putExtra("birth", GeneralValues.personList.get(selectView)._field_Birth);
            intent.putExtra("death", GeneralValues.personList.get(selectView)._field_Death);
            intent.putExtra("placeb", GeneralValues.personList.get(selectView)._field_Placeb);
            intent.putExtra("placed", GeneralValues.personList.get(selectView)._field_Placed);
            intent.putExtra("placel", GeneralValues.personList.get(selectView)._field_Placel);
            intent.putExtra("placet", GeneralValues.personList.get(selectView)._field_Placet);
            intent.putExtra("mapsb", GeneralValues.personList.get(selectView)._field_Mapsb);
            intent.putExtra("mapsd", GeneralValues.personList.get(selectView)._field_Mapsd);
            intent.putExtra("mapsl", GeneralValues.personList.get(selectView)._field_Mapsl);
            intent.putExtra("mapst", GeneralValues.personList.get(selectView)._field_Mapst);
            intent.putExtra("foto", GeneralValues.personList.get(selectView)._field_Foto);
            intent.putExtra("nati", GeneralValues.personList.get(selectView)._field_Nati);
            intent.putExtra("occu", GeneralValues.personList.get(selectView)._field_Occu);
            intent.putExtra("relig", GeneralValues.personList.get(selectView)._field_Reli);
            intent.putExtra("educat", GeneralValues.personList.get(selectView)._field_Educ);
            intent.putExtra("call", GeneralValues.personList.get(selectView)._field_Phone);
            intent.putExtra("email", GeneralValues.personList.get(selectView)._field_Email);
            intent.putExtra("http", GeneralValues.personList.get(selectView)._field_Http);
            intent.putExtra("rezerv1", GeneralValues.personList.get(selectView)._field_Rezerv1);
            intent.putExtra("rezerv2", GeneralValues.personList.get(selectView)._field_Rezerv2);
            intent.putExtra("rezerv3", GeneralValues.personList.get(selectView)._field_Rezerv3);
            intent.putExtra("note", GeneralValues.personList.get(selectView)._field_Note);
            intent.setClass(this, ChoiceActivity.class);
            startActivityForResult(intent, 127);
        }
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // Item ids are the values switched on in onContextItemSelected; 101, 102, 108 and 127 are
        // also the request codes of the screens they open.
        menu.add(0, 101, 0, getResources().getString(R.string.menu_new)).setIcon(R.drawable.ic_menu_add);
        menu.add(0, 102, 0, getResources().getString(R.string.menu_open)).setIcon(R.drawable.ic_menu_edit);
        menu.add(0, 127, 0, getResources().getString(R.string.menu_move)).setIcon(R.drawable.ic_menu_move);
        menu.add(0, 105, 0, getResources().getString(R.string.menu_dele)).setIcon(R.drawable.ic_menu_delete);
        menu.add(0, 107, 0, getResources().getString(R.string.menu_find)).setIcon(R.drawable.ic_menu_search);
        menu.add(0, 106, 0, getResources().getString(R.string.menu_sort)).setIcon(R.drawable.ic_menu_sort_alphabetically);
        menu.add(0, 108, 0, getResources().getString(R.string.menu_tune)).setIcon(R.drawable.ic_menu_preferences);
        menu.add(0, 111, 0, getResources().getString(R.string.menu_face)).setIcon(R.drawable.ic_menu_facebook);
        menu.add(0, 112, 0, getResources().getString(R.string.menu_twit)).setIcon(R.drawable.ic_menu_twitter);
        menu.add(0, 115, 0, getResources().getString(R.string.menu_feed)).setIcon(R.drawable.ic_menu_comment);
        menu.add(0, 109, 0, getResources().getString(R.string.menu_abou)).setIcon(R.drawable.ic_menu_info_details);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // The position comes from the grid's context menu info; selection and GeneralValues.person
        // are updated before any action, even ones like sort or find that do not use them.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        selectView = info.position;

        selectId = GeneralValues.personList.get(selectView)._field_Id;
        GeneralValues.person = GeneralValues.personList.get(selectView);

        // Same view_person value as set by the side-menu buttons.
        GeneralValues.view_person = 2;

        switch (item.getItemId()) {
            case 101:  // new
                newPerson();
                break;
            case 102:  // edit
                editPerson();
                break;
            case 105:  // dele
                DeleDialog();
                break;
            case 106:  // sort
                SortSelect();
                break;
            case 107:  // find
                FindSelect();
                break;
            case 108:  // settings
                Intent settings = new Intent(this, SettingActivity.class);
                startActivityForResult(settings, 108);
                break;
            case 109:  // about
                About();
                break;
            case 112:  // twitter
                Intent twitter = new Intent();
                twitter.setClass(this, MyTwitter.class);
                startActivity(twitter);
                break;
            case 115:  // feedback
                String strUrl2 = getResources().getString(R.string.app_market);
                Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl2));
                startActivity(intent2);
                break;
            case 127:  // move
                movePerson();
                break;
            default:
                // Ids not handled above go to the superclass, and its result is returned.
                return super.onContextItemSelected(item);
        }
        return true;
    }

    //===============================================================
    // About
    //===============================================================
    public void About() {
        Intent about = new Intent();
        about.setClass(this, AboutActivity.class);
        startActivity(about);
    }

    //******************* Result **********************************
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any child returning RESULT_OK causes a reload with the current search text, whatever the
        // request code; other results leave the list as it is.
        if (resultCode == RESULT_OK) {
            Bundle extras = intent.getExtras();
            dbHelper.getListPersons(find);
        }
    }

    public void DeleDialog() {
        // The confirmation cannot be dismissed by back or outside touch, so only the Yes button
        // reaches ItemDelete.
        if (selectView >= 0) {

            AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
            // The message is the resource text followed directly by the person's name.
            alt_bld.setMessage(getResources().getString(R.string.msg_del_person) + GeneralValues.personList.get(selectView)._field_Name);
            alt_bld.setPositiveButton(getResources().getString(R.string.menu_yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ItemDelete();
                        }
                    });
            alt_bld.setNegativeButton(getResources().getString(R.string.menu_no),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            alt_bld.setCancelable(false);
            AlertDialog alert = alt_bld.create();
            alert.show();
        }
    }

    public void ItemDelete() {

        // Name and id are read from personList at selectView before getListPersons runs at the
        // end, because the reload replaces the list contents.
        toast(getResources().getString(R.string.msg_deld_person) + GeneralValues.personList.get(selectView)._field_Name);

        // Removes the single portrait file fotoPath + id + ".jpg" if it exists; for person 17 that
        // is fotoPath + "17.jpg".
        String filefoto = (GeneralValues.fotoPath) + GeneralValues.personList.get(selectView)._field_Id + ".jpg";
        File fa = new File(filefoto);
        if (fa.exists()) {
            fa.delete();
        }

        // Removes the person's photo folder inside the family folder; for family 3 and person 17
        // that is fotosPath + "3/17/". The video folder below follows the same layout.
        String dirfoto = (GeneralValues.fotosPath) + selectFamilyId + "/" + GeneralValues.personList.get(selectView)._field_Id + "/";
        GeneralUtils.DeleteDirRecursive(new File(dirfoto));

        String dirvideo = (GeneralValues.videoPath) + selectFamilyId + "/" + GeneralValues.personList.get(selectView)._field_Id + "/";
        GeneralUtils.DeleteDirRecursive(new File(dirvideo));

        // The database row goes last, after its files, and uses selectId, which was taken from the
        // same position.
        dbHelper.deletePerson(selectId);
        dbHelper.getListPersons(find);
    }

    public void SortSelect() {
        // Flips the sort flag and reloads with the current search text.
        sort = !sort;
        dbHelper.getListPersons(find);
    }

    //====================================================
    // Find
    //====================================================
    public void FindSelect() {

        //==========================================
        final EditText input;
        // 4 is the dialog theme id
        AlertDialog.Builder builder = new AlertDialog.Builder(this, 4);
        // A search dialog with three outcomes: apply the entered text, clear it, or cancel and
        // keep the old one.
        builder.setIcon(R.drawable.icon);
        builder.setTitle(getString(R.string.title_search));

        // Set an EditText view to get user input
        input = new EditText(this);
        // Prefilled with the current search so the user edits the previous query.
        input.setText(find);
        builder.setView(input);

        builder.setPositiveButton(getString(R.string.menu_find), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The entered text becomes the static search value and the list reloads with it;
                // an empty entry has the same effect as the clear button.
                find = input.getEditableText().toString();
                dbHelper.getListPersons(find);
            }
        });

        builder.setNeutralButton(getString(R.string.menu_delete), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Clearing sets the search text to empty, so updateList shows only the count.
                find = "";
                dbHelper.getListPersons(find);
            }
        });

        builder.setNegativeButton(getString(R.string.menu_cancel), new DialogInterface.OnClickListener() {
            // Cancel leaves find and the list unchanged.
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public void toast(String msg) {
        // A long toast at the bottom with the app icon inserted at index 0 of its layout, ahead of
        // the message.
        Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        // Assumes the toast's default view is a LinearLayout; the cast throws if it is any other
        // view type.
        LinearLayout toastLayout = (LinearLayout) toast.getView();
        ImageView toastImageView = new ImageView(getApplicationContext());
        toastImageView.setImageResource(R.drawable.icon);
        toastLayout.addView(toastImageView, 0);
        toast.show();
    }
}
