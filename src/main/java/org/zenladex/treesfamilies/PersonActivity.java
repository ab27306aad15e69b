/*
 * Edits one person of a family tree. onCreate fills the form from the starting intent's extras, or
 * leaves it blank when the "id" extra is -1. Father, mother and spouse links live in parallel
 * static lists that change only in memory until SaveInformation writes the person row and then the
 * link changes through DatabaseHelper, and finishes with RESULT_OK. Photos, map locations and
 * chosen relatives come back through onActivityResult by request code, and dates are edited
 * through dialogs built in onCreateDialog. The lists and photo survive recreation through
 * onSaveInstanceState and onRestoreInstanceState.
 */
package org.zenladex.treesfamilies;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class PersonActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set when the current picture is a real photo rather than the empty placeholder. The
     * remove-photo button only asks for confirmation while this is true.
     */
    private static boolean isFoto = false;
    /**
     * Built as GeneralValues.fotoPath + id + ".jpg", the same name SaveInformation writes the JPEG
     * to. It is reset to "" at each onCreate.
     */
    private static String fotoPath = "";
    /**
     * fio is the full name from the "name" extra, shown in the reveal title and the delete-photo
     * prompt. foto64 is the encoded photo that SaveInformation passes to
     * insertPerson/updatePerson, and "" means no photo.
     */
    private static String fio, foto64;
    /**
     * Spinner position of the gender: 0 none, 1 male, 2 female. Being static, it still holds the
     * previous instance's value when onCreate first picks the background.
     */
    private static int iGender = 0;
    /**
     * Working bitmap for the portrait. Each photo path overwrites it before it is encoded into
     * foto64 or drawn with a border.
     */
    private static Bitmap bmp;
    /**
     * The last date parsed from or written to each field by onCreateDialog and the update*Display
     * methods.
     */
    private static Date dateBirth;
    private static Date dateDeath;
    private static Date dateWeddi;
    /**
     * The activity of the latest onCreate. The static updateList* methods need it to build their
     * spinner adapters.
     */
    private static Context context;

    /**
     * Public static so other code can reach the same helper. Each onCreate replaces it with one
     * bound to the new activity.
     */
    public static DatabaseHelper dbHelper;

    private static ImageButton buttonBook, buttonTree, buttonGlob, buttonGenr, buttonCaln, buttonFoto, buttonKino;
    private static ImageButton buttonSetting, buttonTwitter, buttonFeedback;

    /**
     * The views are static because the static list rebuilders, date listeners and update*Display
     * methods write into them.
     */
    private static EditText sName, nName, mName, fName;
    private static Spinner mGender, mFather, mMother, mSpouse;
    private static ImageButton buttonBIRTH, buttonDEATH, buttonWEDDI, buttonPlaceb, buttonPlacew, buttonPlacel, buttonPlaced, buttonPlacet;
    private static ImageButton buttonCall, buttonEmail;

    private static TextView letBirth, letDeath;
    private static ImageButton iconBtnPlus, iconBtnMinus, fatherBtnPlus, fatherBtnMinus, motherBtnPlus, motherBtnMinus,
            spouseBtnPlus, spouseBtnMinus;
    private static LinearLayout lfName, rectDate, rectBirth, rectDeath;
    private static ImageView mFoto;
    private static EditText mPlaceb, mPlaced, mPlacew, mPlacel, mPlacet, mWeddin;

    private static EditText mNati, mOccu, mCall, mEmail;
    private static EditText mEducat, mRelig, mBirth, mDeath;
    private static TextView mMapsb, mMapsd, mMapsw, mMapsl, mMapst;
    private static EditText mNote;

    /**
     * selectId is -1 for a new person until SaveInformation stores the id returned by
     * insertPerson. selectFamilyId is the family passed to insert/update and used in the media
     * folder paths.
     */
    public static int selectId, selectFamilyId;

    /**
     * The parallel father lists are index-aligned and must grow and shrink together. id_father is
     * the stored link id (0 for a link added in this session). di_father is the id returned by
     * SelectActivity. flag_father follows the flag scheme in SaveInformation. inx_father maps
     * spinner positions to list indexes, and s_father/c_father hold the names.
     */
    public static ArrayList<Integer> id_father, di_father, flag_father, inx_father;
    public static ArrayList<String> s_father, c_father;
    public static ArrayList<Integer> id_mother, di_mother, flag_mother, inx_mother;
    public static ArrayList<String> s_mother, c_mother;
    /**
     * Spouse lists follow the father scheme. They also hold, per spouse, the wedding date, place
     * and map text that share the single mWeddin/mPlacew/mMapsw fields.
     */
    public static ArrayList<Integer> id_spouse, di_spouse, flag_spouse, inx_spouse;
    public static ArrayList<String> s_spouse, s_weddin, s_placew, s_mapsw, c_spouse;

    /**
     * Year, zero-based month and day of each date dialog. onCreateDialog fills them from the text
     * and the OnDateSetListeners overwrite them with the picked date.
     */
    private static int mBirthYear, mBirthMonth, mBirthDay;
    private static int mDeathYear, mDeathMonth, mDeathDay;
    private static int mWeddiYear, mWeddiMonth, mWeddiDay;

    private AdView adView;

    /**
     * Set when onSaveInstanceState cleared runSpouse in this instance, so onResume can set it
     * again when the activity was not recreated.
     */
    private boolean spouseStateSaved = false;

    /**
     * Spinner position of the spouse whose wedding data is currently in the shared wedding fields.
     * Code that flushes those fields back into the s_ lists writes at this slot or at its
     * inx_spouse mapping.
     */
    public static int iSpouse;
    LinearLayout menu_left;
    LinearLayout menu_right;
    LinearLayout conteiner;
    TextView reveal_title;
    /**
     * Default labels, replaced in onCreate by the genders string array. MyAdapter indexes this
     * array and imagesGender by the same spinner position.
     */
    String[] textGender = {"none", "Male", "Female"};
    /**
     * Icon per gender position. Position 0 has no icon, and MyAdapter hides its ImageView instead
     * of loading resource 0.
     */
    Integer[] imagesGender = {0, R.drawable.male, R.drawable.female,};
    /**
     * Bounds from year 1, January 1 to year 9999, December 1. GregorianCalendar months are
     * zero-based, so 0 is January and 11 is December.
     */
    private static Calendar minCal, maxCal;

    /**
     * Binds every view, wires the listeners and fills the form. For an existing person it also
     * loads or keeps the relation lists and shows the age. It ends by loading the ad banner. The
     * starting intent must carry extras, since "id" and "familyid" are read without a null check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_person);

        setTitle(getResources().getString(R.string.title_person));

        // A new helper and context are stored on each creation, so the static members always refer
        // to the current activity.
        dbHelper = new DatabaseHelper(this);
        context = this;

        BottomNavigationView navView = findViewById(R.id.navigation);
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        minCal = new GregorianCalendar(1, 0, 1);
        maxCal = new GregorianCalendar(9999, 11, 1);

        buttonBook = (ImageButton) findViewById(R.id.button_book);
        buttonTree = (ImageButton) findViewById(R.id.button_tree);
        buttonGlob = (ImageButton) findViewById(R.id.button_glob);
        buttonGenr = (ImageButton) findViewById(R.id.button_genr);
        buttonCaln = (ImageButton) findViewById(R.id.button_caln);
        buttonFoto = (ImageButton) findViewById(R.id.button_foto);
        buttonKino = (ImageButton) findViewById(R.id.button_kino);

        buttonBook.setOnClickListener(this);
        buttonTree.setOnClickListener(this);
        buttonGlob.setOnClickListener(this);
        buttonGenr.setOnClickListener(this);
        buttonCaln.setOnClickListener(this);
        buttonFoto.setOnClickListener(this);
        buttonKino.setOnClickListener(this);

        buttonSetting = (ImageButton) findViewById(R.id.button_setting);
        buttonTwitter = (ImageButton) findViewById(R.id.button_twitter);
        buttonFeedback = (ImageButton) findViewById(R.id.button_feedback);

        buttonSetting.setOnClickListener(this);
        buttonTwitter.setOnClickListener(this);
        buttonFeedback.setOnClickListener(this);

        buttonBIRTH = (ImageButton) findViewById(R.id.button_birth);
        buttonWEDDI = (ImageButton) findViewById(R.id.button_wedding);
        buttonDEATH = (ImageButton) findViewById(R.id.button_death);

        iconBtnPlus = (ImageButton) findViewById(R.id.icon_plus);
        iconBtnMinus = (ImageButton) findViewById(R.id.icon_minus);
        fatherBtnPlus = (ImageButton) findViewById(R.id.father_plus);
        fatherBtnMinus = (ImageButton) findViewById(R.id.father_minus);
        motherBtnPlus = (ImageButton) findViewById(R.id.mother_plus);
        motherBtnMinus = (ImageButton) findViewById(R.id.mother_minus);
        spouseBtnPlus = (ImageButton) findViewById(R.id.spouse_plus);
        spouseBtnMinus = (ImageButton) findViewById(R.id.spouse_minus);

        buttonPlaceb = (ImageButton) findViewById(R.id.button_placeb);
        buttonPlacew = (ImageButton) findViewById(R.id.button_placew);
        buttonPlacel = (ImageButton) findViewById(R.id.button_placel);
        buttonPlaced = (ImageButton) findViewById(R.id.button_placed);

        buttonCall = (ImageButton) findViewById(R.id.button_call);
        buttonEmail = (ImageButton) findViewById(R.id.button_email);

        buttonPlacet = (ImageButton) findViewById(R.id.button_placet);

        rectDate = (LinearLayout) findViewById(R.id.rect_Date);
        rectBirth = (LinearLayout) findViewById(R.id.rect_Birth);
        rectDeath = (LinearLayout) findViewById(R.id.rect_Death);

        letBirth = (TextView) findViewById(R.id.let_birth);
        letDeath = (TextView) findViewById(R.id.let_death);

        lfName = (LinearLayout) findViewById(R.id.ll_famname);

        mFoto = (ImageView) findViewById(R.id.imageView1);
        mBirth = (EditText) findViewById(R.id.edit_birth);
        mDeath = (EditText) findViewById(R.id.edit_death);
        mWeddin = (EditText) findViewById(R.id.edit_wedding);

        sName = (EditText) findViewById(R.id.edit_surname);
        sName.setInputType(InputType.TYPE_CLASS_TEXT);
        nName = (EditText) findViewById(R.id.edit_name);
        nName.setInputType(InputType.TYPE_CLASS_TEXT);
        mName = (EditText) findViewById(R.id.edit_midname);
        mName.setInputType(InputType.TYPE_CLASS_TEXT);
        fName = (EditText) findViewById(R.id.edit_famname);
        fName.setInputType(InputType.TYPE_CLASS_TEXT);

        mGender = (Spinner) findViewById(R.id.edit_gender);
        mFather = (Spinner) findViewById(R.id.edit_father);
        mMother = (Spinner) findViewById(R.id.edit_mother);
        mSpouse = (Spinner) findViewById(R.id.edit_spouse);

        mPlaceb = (EditText) findViewById(R.id.edit_placeb);
        mPlaceb.setInputType(InputType.TYPE_CLASS_TEXT);
        mPlaced = (EditText) findViewById(R.id.edit_placed);
        mPlaced.setInputType(InputType.TYPE_CLASS_TEXT);
        mPlacew = (EditText) findViewById(R.id.edit_placew);
        mPlacew.setInputType(InputType.TYPE_CLASS_TEXT);
        mNati = (EditText) findViewById(R.id.edit_nati);
        mNati.setInputType(InputType.TYPE_CLASS_TEXT);
        mOccu = (EditText) findViewById(R.id.edit_occu);
        mOccu.setInputType(InputType.TYPE_CLASS_TEXT);
        mPlacel = (EditText) findViewById(R.id.edit_placel);
        mPlacel.setInputType(InputType.TYPE_CLASS_TEXT);
        mCall = (EditText) findViewById(R.id.edit_call);
        mCall.setInputType(InputType.TYPE_CLASS_TEXT);
        mEmail = (EditText) findViewById(R.id.edit_email);
        mEmail.setInputType(InputType.TYPE_CLASS_TEXT);
        mPlacet = (EditText) findViewById(R.id.edit_placet);
        mPlacet.setInputType(InputType.TYPE_CLASS_TEXT);

        mEducat = (EditText) findViewById(R.id.edit_educ);
        mEducat.setInputType(InputType.TYPE_CLASS_TEXT);
        mRelig = (EditText) findViewById(R.id.edit_reli);
        mRelig.setInputType(InputType.TYPE_CLASS_TEXT);

        mMapsb = (TextView) findViewById(R.id.edit_mapsb);
        mMapsd = (TextView) findViewById(R.id.edit_mapsd);
        mMapsw = (TextView) findViewById(R.id.edit_mapsw);
        mMapsl = (TextView) findViewById(R.id.edit_mapsl);
        mMapst = (TextView) findViewById(R.id.edit_mapst);

        mNote = (EditText) findViewById(R.id.edit_note);

        conteiner = (LinearLayout) findViewById(R.id.container);

        // Fresh empty lists on every creation. onRestoreInstanceState and the dbHelper getList
        // calls are the two shown ways they receive entries.
        id_father = new ArrayList<Integer>();
        di_father = new ArrayList<Integer>();
        flag_father = new ArrayList<Integer>();
        s_father = new ArrayList<String>();
        inx_father = new ArrayList<Integer>();
        c_father = new ArrayList<String>();

        id_mother = new ArrayList<Integer>();
        di_mother = new ArrayList<Integer>();
        flag_mother = new ArrayList<Integer>();
        s_mother = new ArrayList<String>();
        inx_mother = new ArrayList<Integer>();
        c_mother = new ArrayList<String>();

        id_spouse = new ArrayList<Integer>();
        di_spouse = new ArrayList<Integer>();
        flag_spouse = new ArrayList<Integer>();
        s_spouse = new ArrayList<String>();
        s_weddin = new ArrayList<String>();
        s_placew = new ArrayList<String>();
        s_mapsw = new ArrayList<String>();
        inx_spouse = new ArrayList<Integer>();
        c_spouse = new ArrayList<String>();

        // Replaces the English defaults with the localized labels before the adapter is built, so
        // MyAdapter reads the localized array.
        textGender = getResources().getStringArray(R.array.genders);

        MyAdapter adapter = new MyAdapter(this, R.layout.custom, textGender);
        mGender.setAdapter(adapter);

        // Chooses the paper background from the static iGender left by a previous instance. The
        // gender listener below replaces it as soon as the spinner reports a selection.
        if (iGender == 1) {
            conteiner.setBackground(getResources().getDrawable(R.drawable.paper_man));
        } else if (iGender == 2) {
            conteiner.setBackground(getResources().getDrawable(R.drawable.paper_woman));
        } else {
            conteiner.setBackground(getResources().getDrawable(R.drawable.paper));
        }

        // Keeps the background and iGender in step with the spinner. Position 1 gives the man
        // paper, 2 the woman paper and anything else the plain paper. iGender is what
        // SaveInformation stores.
        mGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {
                if (selectedItemPosition == 1) {
                    conteiner.setBackground(getResources().getDrawable(R.drawable.paper_man));
                } else if (selectedItemPosition == 2) {
                    conteiner.setBackground(getResources().getDrawable(R.drawable.paper_woman));
                } else {
                    conteiner.setBackground(getResources().getDrawable(R.drawable.paper));
                }
                iGender = selectedItemPosition;

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // "id" -1 marks a new person, and any other value is an existing record whose fields
        // arrive as string extras.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        selectId = extras.getInt("id");
        selectFamilyId = extras.getInt("familyid");
        Log.d("LOG_TAG", "=== onCreate Person selectId = " + selectId);
        Log.d("LOG_TAG", "=== onCreate Person selectFamilyId = " + selectFamilyId);

        // The family-name row is shown only for the "pl_PL" locale. INVISIBLE alone would still
        // reserve the row's space, so the height is also forced to 1 pixel to collapse it.
        if(GeneralValues.nameLocaleDefault.equals("pl_PL")) {
            lfName.setVisibility(View.VISIBLE);
            lfName.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
            lfName.requestLayout();
        } else {
            lfName.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams params = lfName.getLayoutParams();
            params.height = 1;
            lfName.setLayoutParams(params);
        }

        String strName = "";
        fotoPath = "";

        // A new person starts with no photo. An existing person's fields are copied from the
        // extras.
        if (selectId == -1) {
            foto64 = "";
        } else {
            fio = extras.getString("name");
            // The full name is split on single spaces. The first word always goes to the surname
            // field. With four or more words the last goes to the middle-name field and everything
            // in between to the first-name field. For example "A B C D" gives surname A, name "B
            // C" and middle name D. Two adjacent spaces yield an empty word, so "A  B" counts as
            // three parts with an empty first name.
            String names[] = fio.split(" ");
            if (names.length==1) {
                sName.setText(names[0]);

            } else if (names.length==2) {
                sName.setText(names[0]);
                nName.setText(names[1]);

            } else if (names.length==3) {
                sName.setText(names[0]);
                nName.setText(names[1]);
                mName.setText(names[2]);

            } else {
                sName.setText(names[0]);

                // Joins words 1 to length-2 with trailing spaces. The trim afterwards removes the
                // last one.
                for (int i=1; i<names.length-1; i++) {
                    strName = strName + names[i] + " ";
                }
                nName.setText(strName.trim());
                mName.setText(names[names.length-1]);
            }
            fName.setText(extras.getString("fname"));
            mBirth.setText(extras.getString("birth"));
            mDeath.setText(extras.getString("death"));
            mPlaceb.setText(extras.getString("placeb"));
            mPlaced.setText(extras.getString("placed"));
            mPlacel.setText(extras.getString("placel"));
            mPlacet.setText(extras.getString("placet"));
            mMapsb.setText(extras.getString("mapsb"));
            mMapsd.setText(extras.getString("mapsd"));
            mMapsl.setText(extras.getString("mapsl"));
            mMapst.setText(extras.getString("mapst"));
            mNati.setText(extras.getString("nati"));
            mOccu.setText(extras.getString("occu"));
            mCall.setText(extras.getString("call"));
            mEmail.setText(extras.getString("email"));
            mEducat.setText(extras.getString("educat"));
            mRelig.setText(extras.getString("relig"));

            // A non-empty "foto" extra is decoded into a bitmap and framed. An empty one leaves
            // the layout's default image in place.
            foto64 = extras.getString("foto");
            if (!foto64.isEmpty()) {
                bmp = GeneralUtils.decodeBase64ToImage(foto64);

                // The border rule used for every portrait in this class: any text in the death
                // field gives a 256x256 copy with a black border of width 7. Otherwise the border
                // has width 1 and is the father colour for gender position 1, the mother colour
                // for 2, and white for anything else.
                mGender.setSelection(extras.getInt("gender"));
                if (mDeath.getText().toString().trim().length() > 0) {
                    bmp = GeneralImage.getResizedBmp(bmp, 256, 256);
                    mFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, Color.BLACK, 7));
                } else {
                    if (mGender.getSelectedItemPosition() == 1) {
                        mFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, getResources().getColor(R.color.person_father), 1));
                    } else if (mGender.getSelectedItemPosition() == 2) {
                        mFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, getResources().getColor(R.color.person_mother), 1));
                    } else {
                        mFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, Color.WHITE, 1));
                    }
                }

                // Same path pattern SaveInformation writes to, keyed by the person id.
                fotoPath = GeneralValues.fotoPath + selectId + ".jpg";

                isFoto = true;
            }
            mNote.setText(extras.getString("note"));

            // The left menu toggles between VISIBLE and INVISIBLE on each press of its reveal
            // button. The right one does the same but is wired only for a stored person.
            menu_left = (LinearLayout) findViewById(R.id.menu_left);
            ImageButton buttonRevealLeft = (ImageButton) findViewById(R.id.reveal_left);
            buttonRevealLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menu_left.getVisibility() == View.VISIBLE) {
                        menu_left.setVisibility(View.INVISIBLE);
                    } else {
                        menu_left.setVisibility(View.VISIBLE);
                    }
                }
            });

            if (selectId != -1) {
                menu_right = (LinearLayout) findViewById(R.id.menu_right);
                ImageButton buttonRevealRight = (ImageButton) findViewById(R.id.reveal_right);
                buttonRevealRight.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (menu_right.getVisibility() == View.VISIBLE) {
                            menu_right.setVisibility(View.INVISIBLE);
                        } else {
                            menu_right.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            reveal_title = (TextView) findViewById(R.id.reveal_title);
            reveal_title.setText(fio);
            // The flag is cleared before the three loads, so they run once and are skipped when
            // the activity is recreated. In that case onRestoreInstanceState supplies the lists
            // instead, until other code sets GeneralValues.runPerson again.
            if (GeneralValues.runPerson) {
                GeneralValues.runPerson = false;

                dbHelper.getListFather(selectId);
                dbHelper.getListMother(selectId);
                dbHelper.getListSpouse(selectId);

            }

            // Setting the spinner fires the gender listener, which sets the matching background
            // and iGender again.
            iGender = extras.getInt("gender");
            mGender.setSelection(iGender);

            // All three age boxes start hidden. A box is shown only when its date text parses.
            rectDate.setVisibility(View.INVISIBLE);
            rectBirth.setVisibility(View.INVISIBLE);
            rectDeath.setVisibility(View.INVISIBLE);

            // Age in whole years today. The value from differYear is reduced by one when this
            // year's birthday has not come yet. For example, with birth month 8 day 20 and today
            // month 3 day 10, the month test takes one year off. With the same month and today's
            // day 19 against a birth day of 20, the day test does it instead.
            if (mBirth.getText().toString().trim().length() > 0) {
                Calendar newCalendar = Calendar.getInstance();
                Date dateBirth = GeneralUtils.getStringDate(mBirth.getText().toString());
                if (dateBirth != null) {
                    rectDate.setVisibility(View.VISIBLE);
                    int years = GeneralUtils.differYear(dateBirth, newCalendar.getTime());
                    int dd1 = GeneralUtils.getDay(newCalendar.getTime());
                    int dd2 = GeneralUtils.getDay(dateBirth);
                    int mm1 = GeneralUtils.getMonth(newCalendar.getTime());
                    int mm2 = GeneralUtils.getMonth(dateBirth);
                    if (mm1 < mm2) {
                        years--;
                    }
                    if (mm1 == mm2 && dd1 < dd2) {
                        years--;
                    }

                    // With a parsable death date, the age at death replaces the current age. It
                    // uses the same month and day correction, applied to the death date instead of
                    // today. An unparsable death text shows neither box, because the birth box is
                    // only shown in the else branch.
                    if (mDeath.getText().toString().trim().length() > 0) {
                        Date dateDeath = GeneralUtils.getStringDate(mDeath.getText().toString());
                        if (dateDeath != null) {
                            rectDeath.setVisibility(View.VISIBLE);
                            int yearsd = GeneralUtils.differYear(dateBirth, dateDeath);

                            int dd = GeneralUtils.getDay(dateDeath);
                            int mm = GeneralUtils.getMonth(dateDeath);

                            if (mm < mm2) {
                                yearsd--;
                            }
                            if (mm2 == mm && dd < dd2) {
                                yearsd--;
                            }
                            letDeath.setText(Integer.toString(yearsd) + " " + getResources().getString(R.string.field_years));
                        }
                    } else {
                        rectDeath.setVisibility(View.INVISIBLE);
                        rectBirth.setVisibility(View.VISIBLE);
                        letBirth.setText(Integer.toString(years) + " " + getResources().getString(R.string.field_years));
                    }
                }
            }
        }

        // Swaps the shared wedding fields when the user picks another spouse, for a new person as
        // for a stored one. First the text now shown is written back into the slot of position
        // iSpouse (through inx_spouse), then the picked spouse's values are loaded and iSpouse
        // moves to the new position. With no spouses the fields are just cleared.
        mSpouse.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (c_spouse.size() > 0) {
                    // runSpouse is false right after onSaveInstanceState and SubPlusSpouse. In
                    // those cases the first selection only loads the values and does not
                    // overwrite a slot with whatever text the fields held.
                    if (GeneralValues.runSpouse) {
                        s_weddin.set(inx_spouse.get(iSpouse), mWeddin.getText().toString());
                        s_placew.set(inx_spouse.get(iSpouse), mPlacew.getText().toString());
                        s_mapsw.set(inx_spouse.get(iSpouse), mMapsw.getText().toString());
                    }

                    GeneralValues.runSpouse = true;

                    mWeddin.setText(s_weddin.get(inx_spouse.get(position)));
                    mPlacew.setText(s_placew.get(inx_spouse.get(position)));
                    mMapsw.setText(s_mapsw.get(inx_spouse.get(position)));

                    iSpouse = position;
                } else {
                    mWeddin.setText("");
                    mPlacew.setText("");
                    mMapsw.setText("");
                }

            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Tapping the portrait offers three sources. Choice 0 opens the gallery (request 130), 1
        // the file browser (132) and 2 the camera (131), and the bitmap arrives in
        // onActivityResult.
        mFoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(PersonActivity.this);
                builder.setTitle(getResources().getString(R.string.select_action));
                final String[] oldItemsList = new String[]{
                        getResources().getString(R.string.select_photo_from_gallery),
                        getResources().getString(R.string.select_photo_file_browser),
                        getResources().getString(R.string.capture_photo_from_camera)
                };
                builder.setItems(oldItemsList, new DialogInterface.OnClickListener() {
                    @Override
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
                            default:
                                break;
                        }
                    }
                });
                builder.show();
            }
        });

        // The plus icon opens the same three-choice photo dialog as tapping the portrait.
        iconBtnPlus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(PersonActivity.this);
                builder.setTitle(getResources().getString(R.string.select_action));
                final String[] oldItemsList = new String[]{
                        getResources().getString(R.string.select_photo_from_gallery),
                        getResources().getString(R.string.select_photo_file_browser),
                        getResources().getString(R.string.capture_photo_from_camera)
                };
                builder.setItems(oldItemsList, new DialogInterface.OnClickListener() {
                    @Override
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
                            default:
                                break;
                        }
                    }
                });
                builder.show();
            }
        });

        // Only acts while a real photo is shown. Dismissing by tapping outside is disabled, so the
        // user must answer yes or no. Yes draws the empty placeholder with the usual border rule
        // and clears foto64 to "", so saving stores no photo data.
        iconBtnMinus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isFoto) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(PersonActivity.this);
                    builder.setMessage(getResources().getString(R.string.msg_del_foto) + fio);
                    builder.setPositiveButton(getResources().getString(R.string.menu_yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            isFoto = false;

                            bmp = BitmapFactory.decodeResource(getResources(), R.drawable.empty);
                            if (mDeath.getText().toString().trim().length() > 0) {
                                bmp = GeneralImage.getResizedBmp(bmp, 256, 256);
                                mFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, Color.BLACK, 7));
                            } else {
                                if (mGender.getSelectedItemPosition() == 1) {
                                    mFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, getResources().getColor(R.color.person_father), 1));
                                } else if (mGender.getSelectedItemPosition() == 2) {
                                    mFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, getResources().getColor(R.color.person_mother), 1));
                                } else {
                                    mFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, Color.WHITE, 1));
                                }
                            }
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


        // Ids 0, 1 and 2 are routed to onCreateDialog. Activity.showDialog calls onCreateDialog
        // only the first time for each id and reuses that dialog on later presses.
        buttonBIRTH.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog(0);
            }
        });

        buttonDEATH.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog(1);
            }
        });

        buttonWEDDI.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog(2);
            }
        });

        // Opens SelectActivity for a person with gender 1. caseplace 3 comes back in the result
        // and routes the pick to SubPlusFather, and the mother button does the same with gender 2
        // and caseplace 4.
        fatherBtnPlus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.putExtra("id", selectId);
                intent.putExtra("gender", 1);
                intent.putExtra("caseplace", 3);

                intent.setClass(PersonActivity.this, SelectActivity.class);

                startActivityForResult(intent, 122);
            }
        });

        fatherBtnMinus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MinusFather();
            }
        });

        motherBtnPlus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.putExtra("id", selectId);
                intent.putExtra("gender", 2);
                intent.putExtra("caseplace", 4);

                intent.setClass(PersonActivity.this, SelectActivity.class);

                startActivityForResult(intent, 122);
            }
        });

        motherBtnMinus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MinusMother();
            }
        });

        // Spouse choice passes gender 0 and caseplace 8. Under request 122, onActivityResult sends
        // caseplace 8 to SubPlusSpouse.
        spouseBtnPlus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.putExtra("id", selectId);
                intent.putExtra("gender", 0);
                intent.putExtra("caseplace", 8);

                intent.setClass(PersonActivity.this, SelectActivity.class);

                startActivityForResult(intent, 122);
            }
        });

        spouseBtnMinus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MinusSpouse();
            }
        });

        // Each place button sends its current map text to MapViewActivity under request 1006, with
        // caseplace 1 birth, 2 wedding, 3 placel, 4 death or 5 placet. onActivityResult writes the
        // returned location into the field with that number. These numbers reuse 3 and 4 from the
        // relative picker, and the two are told apart only by request code.
        buttonPlaceb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("caseplace", 1);
                intent.putExtra("locationmap", mMapsb.getText().toString());

                intent.setClass(PersonActivity.this, MapViewActivity.class);
                startActivityForResult(intent, 1006);
            }
        });

        buttonPlacew.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("caseplace", 2);
                intent.putExtra("locationmap", mMapsw.getText().toString());

                intent.setClass(PersonActivity.this, MapViewActivity.class);
                startActivityForResult(intent, 1006);
            }
        });

        buttonPlacel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("caseplace", 3);
                intent.putExtra("locationmap", mMapsl.getText().toString());

                intent.setClass(PersonActivity.this, MapViewActivity.class);
                startActivityForResult(intent, 1006);
            }
        });

        buttonPlaced.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("caseplace", 4);
                intent.putExtra("locationmap", mMapsd.getText().toString());

                intent.setClass(PersonActivity.this, MapViewActivity.class);
                startActivityForResult(intent, 1006);
            }
        });

        buttonPlacet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("caseplace", 5);
                intent.putExtra("locationmap", mMapst.getText().toString());

                intent.setClass(PersonActivity.this, MapViewActivity.class);
                startActivityForResult(intent, 1006);
            }
        });

        // ACTION_DIAL only opens the dialer with the number filled in and places no call. An empty
        // field shows a prompt naming the missing field instead.
        buttonCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCall.getText().toString().length() > 0) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mCall.getText().toString()));

                    startActivity(intent);
                } else {
                    toast(getResources().getString(R.string.msg_enter) + " " + getResources().getString(R.string.field_call));
                }
            }
        });

        buttonEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // message/rfc822 limits the chooser to mail-capable apps. The address is the raw
                // field text with no format check.
                if (mEmail.getText().toString().length() > 0) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    // EXTRA_EMAIL expects an array of addresses
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mEmail.getText().toString()});
                    intent.setType("message/rfc822");
                    startActivity(Intent.createChooser(intent, "Send email with"));
                } else {
                    toast(getResources().getString(R.string.msg_enter) + " " + getResources().getString(R.string.field_email));
                }
            }
        });

        // The banner is created in code and appended to the linearLayout container. Its pause,
        // resume and destroy are forwarded from the lifecycle methods below.
        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));

        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getResources().getString(R.string.admob_publisher_id));

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        linearLayout.addView(adView);

        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);
    }

    /**
     * Destroys the ad view before the activity is torn down. The null check covers an onCreate
     * that failed before the banner was made.
     */
    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();

        Log.d("LOG_TAG", "=== onDestroy = ");
    }

    /**
     * Pauses the banner before the activity pauses, and onResume resumes it before the activity
     * resumes.
     */
    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();

        Log.d("LOG_TAG", "=== onPause = ");
    }

    @Override
    protected void onResume() {
        if (spouseStateSaved) {
            spouseStateSaved = false;
            GeneralValues.runSpouse = true;
        }
        if (adView != null) {
            adView.resume();
        }
        super.onResume();

        Log.d("LOG_TAG", "=== onResume = ");
    }

    @Override
    protected void onStart() {
        super.onStart();

        Log.d("LOG_TAG", "=== onStart = ");
    }

    protected void onStop() {
        super.onStop();

        Log.d("LOG_TAG", "=== onStop");
    }

    /**
     * Rebuilds state after recreation. The portrait is redrawn from the saved foto64, and each
     * relation's parallel lists are replaced from the bundle before its spinner is rebuilt at the
     * saved position. inx_ and c_ lists are not saved because updateList* recomputes them from the
     * flags. Map texts are restored last.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // A non-empty saved photo marks isFoto true even if it was the placeholder, since the
        // placeholder is also stored encoded.
        foto64 = savedInstanceState.getString("foto64");
        if (!foto64.isEmpty()) {
            bmp = GeneralUtils.decodeBase64ToImage(foto64);

            if (mDeath.getText().toString().trim().length() > 0) {
                bmp = GeneralImage.getResizedBmp(bmp, 256, 256);
                mFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, Color.BLACK, 7));
            } else {
                if (mGender.getSelectedItemPosition() == 1) {
                    mFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, getResources().getColor(R.color.person_father), 1));
                } else if (mGender.getSelectedItemPosition() == 2) {
                    mFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, getResources().getColor(R.color.person_mother), 1));
                } else {
                    mFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, Color.WHITE, 1));
                }
            }

            isFoto = true;
        }

        // These lists are replaced, not merged, so anything onCreate loaded into them is
        // discarded. Each updateList call needs its group's lists restored first.
        id_father = savedInstanceState.getIntegerArrayList("id_father");
        di_father = savedInstanceState.getIntegerArrayList("di_father");
        flag_father = savedInstanceState.getIntegerArrayList("flag_father");
        s_father = savedInstanceState.getStringArrayList("s_father");

        updateListFather(savedInstanceState.getInt("mFather"));

        id_mother = savedInstanceState.getIntegerArrayList("id_mother");
        di_mother = savedInstanceState.getIntegerArrayList("di_mother");
        flag_mother = savedInstanceState.getIntegerArrayList("flag_mother");
        s_mother = savedInstanceState.getStringArrayList("s_mother");

        updateListMother(savedInstanceState.getInt("mMother"));

        id_spouse = savedInstanceState.getIntegerArrayList("id_spouse");
        di_spouse = savedInstanceState.getIntegerArrayList("di_spouse");
        flag_spouse = savedInstanceState.getIntegerArrayList("flag_spouse");
        s_spouse = savedInstanceState.getStringArrayList("s_spouse");
        s_weddin = savedInstanceState.getStringArrayList("s_weddin");
        s_placew = savedInstanceState.getStringArrayList("s_placew");
        s_mapsw = savedInstanceState.getStringArrayList("s_mapsw");

        updateListSpouse(savedInstanceState.getInt("mSpouse"));

        mMapsb.setText(savedInstanceState.getString("mMapsb"));
        mMapsd.setText(savedInstanceState.getString("mMapsd"));
        mMapsl.setText(savedInstanceState.getString("mMapsl"));
        mMapst.setText(savedInstanceState.getString("mMapst"));
        mMapsw.setText(savedInstanceState.getString("mMapsw"));

        Log.d("LOG_TAG", "=== onRestoreInstanceState = " + id_father.size());

    }

    /**
     * Writes the relation lists, spinner positions, photo and map texts so onRestoreInstanceState
     * can rebuild the form. The shared wedding fields are flushed into the spouse lists first so
     * the visible values are kept.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        Log.d("LOG_TAG", "=== onSaveInstanceState = " + id_father.size());

        outState.putString("foto64", foto64);

        outState.putIntegerArrayList("id_father", id_father);
        outState.putIntegerArrayList("di_father", di_father);
        outState.putIntegerArrayList("flag_father", flag_father);
        outState.putStringArrayList("s_father", s_father);
        outState.putInt("mFather", mFather.getSelectedItemPosition());

        outState.putIntegerArrayList("id_mother", id_mother);
        outState.putIntegerArrayList("di_mother", di_mother);
        outState.putIntegerArrayList("flag_mother", flag_mother);
        outState.putStringArrayList("s_mother", s_mother);
        outState.putInt("mMother", mMother.getSelectedItemPosition());

        // The wedding texts are written at the slot of the shown spouse (spinner position iSpouse).
        if (inx_spouse.size() > 0) {
            int i = inx_spouse.get(iSpouse).intValue();
            s_weddin.set(i, mWeddin.getText().toString());
            s_placew.set(i, mPlacew.getText().toString());
            s_mapsw.set(i, mMapsw.getText().toString());
        }

        outState.putIntegerArrayList("id_spouse", id_spouse);
        outState.putIntegerArrayList("di_spouse", di_spouse);
        outState.putIntegerArrayList("flag_spouse", flag_spouse);
        outState.putStringArrayList("s_spouse", s_spouse);
        outState.putStringArrayList("s_weddin", s_weddin);
        outState.putStringArrayList("s_placew", s_placew);
        outState.putStringArrayList("s_mapsw", s_mapsw);
        outState.putInt("mSpouse", mSpouse.getSelectedItemPosition());

        outState.putString("mMapsb", mMapsb.getText().toString());
        outState.putString("mMapsd", mMapsd.getText().toString());
        outState.putString("mMapsl", mMapsl.getText().toString());
        outState.putString("mMapst", mMapst.getText().toString());
        outState.putString("mMapsw", mMapsw.getText().toString());

        // Cleared so that the spouse spinner's first selection after restore loads values without
        // writing over a slot.
        GeneralValues.runSpouse = false;
        spouseStateSaved = true;

        super.onSaveInstanceState(outState);
    }

    /**
     * Gallery pick through the media content URI. The result arrives as request 130.
     */
    private void choosePhotoFromGallary() {
        Intent egIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(egIntent, 130);
    }

    /**
     * Opens the in-app FileBrowser in mode 1, limited to jpg, jpeg and png in either case,
     * starting at GeneralValues.dlgPath. The chosen path comes back under the "file" extra as
     * request 132.
     */
    private void takePhotoFromBrowser() {
        String[] masksArray = new String[]{"jpg", "jpeg", "png", "JPG", "JPEG", "PNG"};
        Intent intent = new Intent();
        intent.putExtra("type", FileBrowser.TypeOpen);
        intent.putExtra("mask", masksArray);
        intent.putExtra("path", GeneralValues.dlgPath);
        intent.putExtra("temp", "");
        intent.setClass(this, FileBrowser.class);
        startActivityForResult(intent, 132);

    }

    /**
     * Without an output URI the camera returns only a small bitmap in the "data" extra, which
     * request 131 reads.
     */
    private void takePhotoFromCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(takePictureIntent, 131);
    }

    /**
     * Handles all returned results. Canceled results change nothing. Photo results (130, 131, 132)
     * end with foto64 set and the portrait redrawn by the border rule, 1006 fills one map field,
     * and 122 adds a relative by caseplace.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // The extras are taken before the switch. For 131, 132, 1006 and 122 the returning
            // activity must supply them.
            Bundle extras = data.getExtras();

            switch (requestCode) {
                case 130:
                    if (data != null) {

                        // The URI is turned into a file path so the image can be loaded scaled to
                        // 256x256 and its EXIF data read from the same file. Without a path, the
                        // empty placeholder is used and isFoto is false.
                        String imagePath = GeneralImage.getPathFromURI(this, data.getData());
                        if (imagePath != null) {
                            bmp = GeneralImage.getResizedBitmap(imagePath, 256, 256, 1);
                            ExifInterface exif = null;
                            try {
                                File pictureFile = new File(imagePath);
                                exif = new ExifInterface(pictureFile.getAbsolutePath());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // Orientation defaults to normal when the EXIF file cannot be opened.
                            // Only the three rotation tags turn the bitmap, and mirrored or
                            // unknown values leave it unchanged.
                            int orientation = ExifInterface.ORIENTATION_NORMAL;

                            if (exif != null)
                                orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);

                            switch (orientation) {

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
                        } else {
                            bmp = BitmapFactory.decodeResource(getResources(), R.drawable.empty);
                            isFoto = false;
                        }

                        // Encoded from the bitmap before the border is drawn, so the stored photo
                        // is the plain image. In the no-path case this is the placeholder image
                        // rather than "".
                        foto64 = GeneralUtils.convertToBase64(bmp);

                        // Same border rule as in onCreate. The death test reads the field text at
                        // the moment the photo arrives.
                        if (mDeath.getText().toString().trim().length() > 0) {
                            bmp = GeneralImage.getResizedBmp(bmp, 256, 256);
                            mFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, Color.BLACK, 7));
                        } else {
                            if (mGender.getSelectedItemPosition() == 1) {
                                mFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, getResources().getColor(R.color.person_father), 1));
                            } else if (mGender.getSelectedItemPosition() == 2) {
                                mFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, getResources().getColor(R.color.person_mother), 1));
                            } else {
                                mFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, Color.WHITE, 1));
                            }
                        }

                    }
                    break;
                case 131:
                    // The thumbnail is scaled to 256x256 before encoding, so stored camera photos
                    // have the same size as gallery ones.
                    bmp = (Bitmap) extras.get("data");

                    bmp = GeneralImage.getResizedBmp(bmp, 256, 256);

                    isFoto = true;

                    foto64 = GeneralUtils.convertToBase64(bmp);

                    if (mDeath.getText().toString().trim().length() > 0) {
                        bmp = GeneralImage.getResizedBmp(bmp, 256, 256);
                        mFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, Color.BLACK, 7));
                    } else {
                        if (mGender.getSelectedItemPosition() == 1) {
                            mFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, getResources().getColor(R.color.person_father), 1));
                        } else if (mGender.getSelectedItemPosition() == 2) {
                            mFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, getResources().getColor(R.color.person_mother), 1));
                        } else {
                            mFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, Color.WHITE, 1));
                        }
                    }

                    break;
                // The file-browser image is loaded at 128x128, unlike the 256x256 of the other
                // sources. A missing file falls back to the placeholder with isFoto false.
                case 132:
                    String file = extras.getString("file");
                    File toUrl = new File(file);
                    if (toUrl.exists()) {
                        bmp = GeneralImage.getResizedBitmap(file, 128, 128, 1);

                        isFoto = true;

                    } else {
                        bmp = BitmapFactory.decodeResource(getResources(), R.drawable.empty);
                        isFoto = false;

                    }

                    foto64 = GeneralUtils.convertToBase64(bmp);

                    if (mDeath.getText().toString().trim().length() > 0) {
                        bmp = GeneralImage.getResizedBmp(bmp, 256, 256);
                        mFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, Color.BLACK, 7));
                    } else {
                        if (mGender.getSelectedItemPosition() == 1) {
                            mFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, getResources().getColor(R.color.person_father), 1));
                        } else if (mGender.getSelectedItemPosition() == 2) {
                            mFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, getResources().getColor(R.color.person_mother), 1));
                        } else {
                            mFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, Color.WHITE, 1));
                        }
                    }

                    break;

                // Writes the location picked in MapViewActivity into the field chosen by the
                // returned caseplace. Unknown values are ignored.
                case 1006:
                    int caseplace = extras.getInt("caseplace");

                    String locationmap = extras.getString("locationmap");

                    switch (caseplace) {
                        case 1:
                            mMapsb.setText(locationmap);
                            break;
                        case 2:
                            mMapsw.setText(locationmap);
                            break;
                        case 3:
                            mMapsl.setText(locationmap);
                            break;
                        case 4:
                            mMapsd.setText(locationmap);
                            break;
                        case 5:
                            mMapst.setText(locationmap);
                            break;
                        default:
                            break;
                    }

                    break;
                // Adds the person chosen in SelectActivity as father (3), mother (4) or spouse
                // (8), using the returned id and display name.
                case 122:
                    int idPerson = extras.getInt("id");
                    String name = extras.getString("name");

                    caseplace = extras.getInt("caseplace");
                    switch (caseplace) {
                        case 3:
                            SubPlusFather(idPerson, name);
                            break;
                        case 4:
                            SubPlusMother(idPerson, name);
                            break;
                        case 8:
                            SubPlusSpouse(idPerson, name);
                            break;
                        default:
                            break;
                    }

                    break;
            }
        }

    }

    /**
     * Handles the toolbar buttons. Each opens another screen, several under their own request
     * codes, which onActivityResult does not handle. Some set GeneralValues flags first that those
     * screens read.
     */
    public void onClick(View v) {
        Log.v("LOG_TAG", "=== v.getId() = " + v.getId());

        // Set before the switch, so it happens for every click routed here, including ids no case
        // matches.
        GeneralValues.view_person = 3;

        Intent intent;

        switch (v.getId()) {
            case R.id.button_book:
                GeneralValues.runTask = true;

                intent = new Intent();
                intent.setClass(this, BookAllActivity.class);
                startActivityForResult(intent, 9);
                break;
            case R.id.button_tree:
                GeneralValues.runTask = true;

                intent = new Intent();
                // The tree screen is chosen by two settings: typeFormatTree 0 selects the plain
                // set and any other value the "G" set, and typeViewTree 0 to 3 selects down, all,
                // ring or 3D. A typeViewTree outside 0 to 3 leaves the intent without a target
                // class.
                if (GeneralValues.typeFormatTree == 0) {
                    if (GeneralValues.typeViewTree == 0) {
                        intent.setClass(this, TreeDownActivity.class);
                    } else if (GeneralValues.typeViewTree == 1) {
                        intent.setClass(this, TreeAllActivity.class);
                    } else if (GeneralValues.typeViewTree == 2) {
                        intent.setClass(this, RingAllActivity.class);
                    } else if (GeneralValues.typeViewTree == 3) {
                        intent.setClass(this, TreeAll3DActivity.class);

                    }
                } else {

                    if (GeneralValues.typeViewTree == 0) {
                        intent.setClass(this, TreeGDownActivity.class);
                    } else if (GeneralValues.typeViewTree == 1) {
                        intent.setClass(this, TreeGAllActivity.class);
                    } else if (GeneralValues.typeViewTree == 2) {
                        intent.setClass(this, RingGAllActivity.class);

                    } else if (GeneralValues.typeViewTree == 3) {
                        intent.setClass(this, TreeGAll3DActivity.class);

                    }
                }
                startActivityForResult(intent, 2);
                break;
            case R.id.button_glob:
                GeneralValues.runTask = true;

                intent = new Intent();
                intent.setClass(this, GlobAllActivity.class);
                startActivityForResult(intent, 3);
                break;
            case R.id.button_genr:
                GeneralValues.runTask = true;

                intent = new Intent();
                intent.setClass(this, GenrAllActivity.class);
                startActivityForResult(intent, 4);
                break;
            case R.id.button_caln:
                GeneralValues.calendarView = 2;

                intent = new Intent();
                intent.setClass(this, CalendarActivity.class);
                startActivityForResult(intent, 133);
                break;
            case R.id.button_foto:
                GeneralValues.runFotos = false;

                intent = new Intent();
                // Media folders are built as base path + family id + "/" + person id + "/". For
                // example family 4 and person 17 give fotosPath + "4/17/". For a new person
                // selectId is still -1, so the folder is named -1.
                intent.putExtra("path", GeneralValues.fotosPath + selectFamilyId + "/" + selectId + "/");
                intent.setClass(this, FotosActivity.class);
                startActivityForResult(intent, 5);

                break;
            case R.id.button_kino:
                GeneralValues.runKinos = false;

                intent = new Intent();
                intent.putExtra("path", GeneralValues.videoPath + selectFamilyId + "/" + selectId + "/");
                intent.setClass(this, KinosActivity.class);
                startActivityForResult(intent, 6);
                break;
            case R.id.button_setting:
                intent = new Intent(this, SettingActivity.class);
                startActivityForResult(intent, 108);
                break;
            case R.id.button_twitter:
                intent = new Intent();
                intent.setClass(this, MyTwitter.class);

                startActivity(intent);

                break;
            case R.id.button_feedback:
                // Opens the store URI from resources with ACTION_VIEW.
                String uri = getResources().getString(R.string.app_market);

                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(uri));
                startActivity(intent);

                break;
            case R.id.button_rich:
                intent = new Intent();
                intent.putExtra("path", GeneralValues.textPath + selectFamilyId + "/" + selectId + "/");
                intent.setClass(this, RichActivity.class);
                startActivityForResult(intent, 8);
                break;
            default:
                break;
        }
    }

    /**
     * Bottom navigation. DNA and phenotype need a stored person, and save writes everything and
     * closes the screen. Returning true marks the item as handled.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_dna:
                    DNAInformation();
                    return true;
                case R.id.navigation_phenotype:
                    PhenotypeInformation();
                    return true;
                case R.id.navigation_save:
                    SaveInformation();
                    return true;
            }
            return false;
        }
    };

    /**
     * Does nothing for an unsaved person (selectId -1), since the phenotype screen is keyed by the
     * person id.
     */
    public void PhenotypeInformation() {
        if (selectId != -1) {
            Intent intent = new Intent();
            intent.putExtra("id", selectId);
            intent.setClass(this, PhenotypeActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Same rule as PhenotypeInformation: only a stored person opens the DNA screen.
     */
    public void DNAInformation() {
        if (selectId != -1) {
            Intent intent = new Intent();
            intent.putExtra("id", selectId);
            intent.setClass(this, DNAActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Stores the person and then applies the in-memory relation changes. The id returned by
     * insertPerson becomes selectId before any link is written, so new links of a new person use
     * its new id. The JPEG is written next, then RESULT_OK is set and the activity finishes.
     */
    public void SaveInformation() {
        Log.v("LOG_TAG", "=== // сохраняю персону =");

        int i;
        String strName = "";
        // Rebuilds the full name as surname, name and middle name, each trimmed and joined by one
        // space, with blank parts skipped. For example "A", "" and "C" give "A C". This is the
        // reverse of the split in onCreate.
        if (sName.getText().toString().trim().length() > 0) {
            strName = sName.getText().toString().trim();
        }
        if (nName.getText().toString().trim().length() > 0) {
            if (strName.length() > 0) {
                strName = strName + " " + nName.getText().toString().trim();
            } else {
                strName = nName.getText().toString().trim();
            }
        }
        if (mName.getText().toString().trim().length() > 0) {
            if (strName.length() > 0) {
                strName = strName + " " + mName.getText().toString().trim();
            } else {
                strName = mName.getText().toString().trim();
            }
        }

        // The long returned by insertPerson is cast to int. Several arguments are fixed empty
        // strings in both calls.
        if (selectId == -1) {
            selectId = (int) dbHelper.insertPerson(selectFamilyId, strName, iGender,
                    mBirth.getText().toString(), mDeath.getText().toString(),
                    mPlaceb.getText().toString(), mPlaced.getText().toString(),
                    mPlacel.getText().toString(), mPlacet.getText().toString(),
                    mMapsb.getText().toString(), mMapsd.getText().toString(), mMapsl.getText().toString(), mMapst.getText().toString(),
                    mNati.getText().toString(), mOccu.getText().toString(), mRelig.getText().toString(), mEducat.getText().toString(),
                    mCall.getText().toString(), mEmail.getText().toString(),
                    "", fName.getText().toString(), "", "", foto64, mNote.getText().toString());
        } else {
            dbHelper.updatePerson(selectId, selectFamilyId, strName, iGender,
                    mBirth.getText().toString(), mDeath.getText().toString(),
                    mPlaceb.getText().toString(), mPlaced.getText().toString(),
                    mPlacel.getText().toString(), mPlacet.getText().toString(),
                    mMapsb.getText().toString(), mMapsd.getText().toString(), mMapsl.getText().toString(), mMapst.getText().toString(),
                    mNati.getText().toString(), mOccu.getText().toString()
                    , mRelig.getText().toString(), mEducat.getText().toString()
                    , mCall.getText().toString(), mEmail.getText().toString()
                    , "", fName.getText().toString()
                    , "", "", foto64, mNote.getText().toString());
        }

        Log.v("LOG_TAG", "=== // сохраняю отцов =");

        // flag 1: newly added, -1: marked for removal, 0: unchanged
        for (i = 0; i < id_father.size(); i++) {
            // Only unsaved additions (id below 1) are inserted, and only stored links (id above 0)
            // are deleted. For example, loaded entry id 12 removed by the user becomes flag -1 and
            // is deleted, while an entry added and then removed again was already dropped from the
            // lists by MinusFather and costs nothing.
            if (flag_father.get(i) == 1) {
                if (id_father.get(i) < 1) {
                    dbHelper.insertFather(selectId, di_father.get(i));
                }
            } else if (flag_father.get(i) == -1) {
                if (id_father.get(i) > 0) {
                    dbHelper.deleteFather(id_father.get(i));
                }
            }
        }

        Log.v("LOG_TAG", "=== // сохраняю матерей =");

        // Same insert and delete rules as the father loop, applied to the mother lists.
        for (i = 0; i < id_mother.size(); i++) {
            if (flag_mother.get(i) == 1) {
                if (id_mother.get(i) < 1) {
                    dbHelper.insertMother(selectId, di_mother.get(i));
                }
            } else if (flag_mother.get(i) == -1) {
                if (id_mother.get(i) > 0) {
                    dbHelper.deleteMother(id_mother.get(i));
                }
            }
        }

        // The wedding fields shown for the current spouse are flushed into the spouse lists before
        // the loop, so the spouse on screen is saved with any edits. The slot is found through
        // inx_spouse at position iSpouse.
        if (inx_spouse.size() > 0) {
            i = inx_spouse.get(iSpouse).intValue();
            s_weddin.set(i, mWeddin.getText().toString());
            s_placew.set(i, mPlacew.getText().toString());
            s_mapsw.set(i, mMapsw.getText().toString());
        }

        Log.v("LOG_TAG", "=== // сохраняю супругов =");

        // Spouse links add an update step: a stored spouse with flag 0 is always rewritten with
        // its wedding date, place and map text, since those may have changed without a flag
        // change.
        for (i = 0; i < id_spouse.size(); i++) {
            if (flag_spouse.get(i) == 1) {
                if (id_spouse.get(i) < 1) {
                    Log.v("LOG_TAG", "=== // сохраняю супругов =1");
                    dbHelper.insertSpouse(selectId, di_spouse.get(i), s_weddin.get(i), s_placew.get(i), s_mapsw.get(i), "");
                }
            } else if (flag_spouse.get(i) == -1) {
                if (id_spouse.get(i) > 0) {
                    Log.v("LOG_TAG", "=== // сохраняю супругов =2");
                    dbHelper.deleteSpouse(id_spouse.get(i));
                }
            } else {
                if (id_spouse.get(i) > 0) {
                    Log.v("LOG_TAG", "=== // сохраняю супругов =3");
                    dbHelper.updateSpouse(id_spouse.get(i), selectId, di_spouse.get(i), s_weddin.get(i), s_placew.get(i), s_mapsw.get(i), "");
                }
            }
        }

        // The photo is written as a JPEG named by the final person id, the same name onCreate puts
        // in fotoPath.
        String foto = GeneralValues.fotoPath + selectId + ".jpg";
        Log.v("LOG_TAG", "=== JPEG = " + foto);
        GeneralUtils.saveBitmapJPEG(GeneralUtils.decodeBase64ToImage(foto64), foto);

        // An empty intent with RESULT_OK tells the caller the person was saved.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * Rebuilds the father spinner from the entries whose flag is 0 or 1, hiding those marked -1.
     * For example flags [0, -1, 1] give inx_father [0, 2]. inx -1 selects the last visible entry,
     * which here is list index 2. Any other inx is used as a spinner position if it is in range.
     */
    public static void updateListFather(int inx) {
        int i;

        inx_father.clear();
        c_father.clear();
        for (i = 0; i < id_father.size(); i++) {
            if (flag_father.get(i) >= 0) {
                inx_father.add(i);
                c_father.add(s_father.get(i));
            }
        }

        // A new adapter is bound to c_father, so the spinner shows exactly the rebuilt visible
        // names.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.custom_spinner, c_father);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mFather.setAdapter(adapter);

        if (inx == -1) {
            if (inx_father.size() > 0) {
                mFather.setSelection(inx_father.size() - 1);
            }
        } else {
            if (inx < inx_father.size()) {
                mFather.setSelection(inx);
            }
        }
    }

    /**
     * Same rebuild and selection rules as updateListFather, for the mother lists and spinner.
     */
    public static void updateListMother(int inx) {
        int i;

        inx_mother.clear();
        c_mother.clear();
        for (i = 0; i < id_mother.size(); i++) {
            if (flag_mother.get(i) >= 0) {
                inx_mother.add(i);
                c_mother.add(s_mother.get(i));
            }
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.custom_spinner, c_mother);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mMother.setAdapter(adapter);

        if (inx == -1) {
            if (inx_mother.size() > 0) {
                mMother.setSelection(inx_mother.size() - 1);
            }
        } else {
            if (inx < inx_mother.size()) {
                mMother.setSelection(inx);
            }
        }
    }

    /**
     * Same rebuild as updateListFather, plus loading the selected spouse's wedding date, place and
     * map text into the shared fields through the inx_spouse mapping. When the requested position
     * is out of range the fields keep their text.
     */
    public static void updateListSpouse(int inx) {
        int i;

        inx_spouse.clear();
        c_spouse.clear();
        for (i = 0; i < id_spouse.size(); i++) {
            if (flag_spouse.get(i) >= 0) {
                inx_spouse.add(i);
                c_spouse.add(s_spouse.get(i));
            }
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.custom_spinner, c_spouse);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpouse.setAdapter(adapter);

        // Read right after the new adapter is set and before setSelection below, so iSpouse takes
        // the position the spinner reports at that moment.
        iSpouse = mSpouse.getSelectedItemPosition();

        if (inx == -1) {
            if (inx_spouse.size() > 0) {
                mSpouse.setSelection(inx_spouse.size() - 1);
                i = inx_spouse.get(inx_spouse.size() - 1).intValue();
                mWeddin.setText(s_weddin.get(i));
                mPlacew.setText(s_placew.get(i));
                mMapsw.setText(s_mapsw.get(i));
            }
        } else {
            if (inx < inx_spouse.size()) {
                mSpouse.setSelection(inx);
                i = inx_spouse.get(inx).intValue();
                mWeddin.setText(s_weddin.get(i));
                mPlacew.setText(s_placew.get(i));
                mMapsw.setText(s_mapsw.get(i));
            }
        }
    }

    /**
     * Adds a chosen father unless that person is already listed. A new one is appended with link
     * id 0 and flag 1 and becomes the selected entry. One that was marked -1 is restored to 0. One
     * already present with flag 0 or 1 is left as is, so picking the same person twice adds
     * nothing.
     */
    public void SubPlusFather(int id, String strDialog) {
        int i;
        int found = -1;

        boolean flag = false;
        // The scan goes to the end, so if the id appeared more than once the last match would be
        // used.
        for (i = 0; i < di_father.size(); i++) {
            if (di_father.get(i).intValue() == id) {
                flag = true;
                found = i;
            }
        }

        if (!flag) {
            id_father.add(0);
            di_father.add(id);
            flag_father.add(1);
            s_father.add(strDialog);
            updateListFather(-1);
        } else {
            // The restored entry keeps its stored link id, so SaveInformation neither deletes nor
            // inserts it. The spinner then returns to position 0.
            if (flag_father.get(found) == -1) {
                flag_father.set(found, 0);
                updateListFather(0);
            }
        }
    }

    /**
     * Same add, restore and duplicate rules as SubPlusFather, for the mother lists.
     */
    public void SubPlusMother(int id, String strDialog) {
        int i;
        int found = -1;

        boolean flag = false;
        for (i = 0; i < di_mother.size(); i++) {
            if (di_mother.get(i).intValue() == id) {
                flag = true;
                found = i;
            }
        }

        if (!flag) {
            id_mother.add(0);
            di_mother.add(id);
            flag_mother.add(1);
            s_mother.add(strDialog);
            updateListMother(-1);
        } else {
            if (flag_mother.get(found) == -1) {
                flag_mother.set(found, 0);
                updateListMother(0);
            }
        }
    }

    /**
     * Adds a chosen spouse by the SubPlusFather rules, with empty wedding date, place and map
     * text. Before appending, the text of the spouse now shown is flushed into that spouse's slot
     * so the switch to the new entry does not lose it.
     */
    public void SubPlusSpouse(int id, String strDialog) {
        int i;
        int found = -1;

        // Cleared so the spouse listener's next selection only loads values instead of writing
        // into a slot.
        GeneralValues.runSpouse = false;
        spouseStateSaved = false;

        boolean flag = false;
        for (i = 0; i < di_spouse.size(); i++) {
            if (di_spouse.get(i).intValue() == id) {
                flag = true;
                found = i;
            }
        }

        if (!flag) {

            if (inx_spouse.size() > 0) {
                i = inx_spouse.get(iSpouse).intValue();
                s_weddin.set(i, mWeddin.getText().toString());
                s_placew.set(i, mPlacew.getText().toString());
                s_mapsw.set(i, mMapsw.getText().toString());
            }

            id_spouse.add(0);
            di_spouse.add(id);
            flag_spouse.add(1);
            s_spouse.add(strDialog);
            s_weddin.add("");
            s_placew.add("");
            s_mapsw.add("");

            updateListSpouse(-1);
        } else {
            GeneralValues.runSpouse = true;
            if (flag_spouse.get(found) == -1) {
                flag_spouse.set(found, 0);
                updateListSpouse(0);
            }
        }
    }

    /**
     * Asks before removing the selected father and does nothing when none is shown. The spinner
     * position is turned into a list index through inx_father. A stored link (id above 0) is only
     * flagged -1, so SaveInformation can delete it. A link added in this session is removed from
     * all four parallel lists, since nothing exists in the database for it.
     */
    public void MinusFather() {
        if (inx_father.size() > 0) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.msg_del_person) + c_father.get(mFather.getSelectedItemPosition()));
            builder.setPositiveButton(getResources().getString(R.string.menu_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    // Looked up when the user confirms, not when the dialog opened, so the current
                    // spinner selection decides which entry is removed.
                    int inx = inx_father.get(mFather.getSelectedItemPosition()).intValue();
                    if (id_father.get(inx) > 0) {
                        flag_father.set(inx, -1);
                    } else {
                        id_father.remove(inx);
                        di_father.remove(inx);
                        flag_father.remove(inx);
                        s_father.remove(inx);
                    }

                    updateListFather(0);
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

    /**
     * Same confirm and remove rules as MinusFather, for the mother lists.
     */
    public void MinusMother() {
        if (inx_mother.size() > 0) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.msg_del_person) + c_mother.get(mMother.getSelectedItemPosition()));
            builder.setPositiveButton(getResources().getString(R.string.menu_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    int inx = inx_mother.get(mMother.getSelectedItemPosition()).intValue();
                    if (id_mother.get(inx) > 0) {
                        flag_mother.set(inx, -1);
                    } else {
                        id_mother.remove(inx);
                        di_mother.remove(inx);
                        flag_mother.remove(inx);
                        s_mother.remove(inx);
                    }

                    updateListMother(0);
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

    /**
     * Same confirm and remove rules as MinusFather. An unsaved spouse also loses its wedding date,
     * place and map slots, so all seven lists stay aligned.
     */
    public void MinusSpouse() {
        if (inx_spouse.size() > 0) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.msg_del_person) + c_spouse.get(mSpouse.getSelectedItemPosition()));
            builder.setPositiveButton(getResources().getString(R.string.menu_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    int inx = inx_spouse.get(mSpouse.getSelectedItemPosition()).intValue();
                    if (id_spouse.get(inx) > 0) {
                        flag_spouse.set(inx, -1);
                    } else {
                        id_spouse.remove(inx);
                        di_spouse.remove(inx);
                        flag_spouse.remove(inx);
                        s_spouse.remove(inx);
                        s_weddin.remove(inx);
                        s_placew.remove(inx);
                        s_mapsw.remove(inx);
                    }

                    updateListSpouse(0);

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

    /**
     * Gender spinner adapter that draws the same icon-and-label row for the closed spinner and the
     * dropdown.
     */
    public class MyAdapter extends ArrayAdapter {
        public MyAdapter(Context context, int textViewResourceId,
                         String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            return getCustomView(position, convertView, parent);
        }

        /**
         * Inflates a fresh row for each position, with the label from textGender and the icon from
         * imagesGender. Both arrays are indexed by position, so the genders resource must have no
         * more than the three entries of imagesGender.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            View row = inflater.inflate(R.layout.custom, parent, false);
            TextView label = (TextView) row.findViewById(R.id.txtGender);
            label.setText(textGender[position]);
            label.setTextColor(getResources().getColor(android.R.color.black));

            ImageView image = (ImageView) row.findViewById(R.id.imgGender);
            image.setImageResource(imagesGender[position]);
            // Position 0 has no icon, so its ImageView is removed from layout instead of loading
            // resource 0.
            if (position == 0) {
                image.setVisibility(View.GONE);
                label.setTextColor(Color.BLACK);
            }

            return row;
        }

    }

    /**
     * Formats a date with the app-wide pattern GeneralValues.format, the same pattern
     * getStringDate parses.
     */
    public static String getDateString(Date date) {
        return new SimpleDateFormat(GeneralValues.format).format(date).toString();
    }

    /**
     * Returns null for text that does not match GeneralValues.format, including the empty string.
     * SimpleDateFormat.parse reads only a leading match, so trailing characters after a valid date
     * are ignored.
     */
    public static Date getStringDate(String text) {
        SimpleDateFormat format = new SimpleDateFormat(GeneralValues.format);
        Date date = null;

        try {
            date = format.parse(text);
        } catch (ParseException e) {
            date = null;
        }
        return date;
    }

    /**
     * Builds the date dialog for id 0 (birth), 1 (death) or 2 (wedding). The picker starts at the
     * date in the field, or at today when the text does not parse. Any other id returns null.
     */
    protected Dialog onCreateDialog(int id) {

        switch (id) {
            case 0:
                dateBirth = getStringDate(mBirth.getText().toString());

                if (dateBirth != null) {
                    Calendar newCalendar = Calendar.getInstance();
                    newCalendar.setTime(dateBirth);
                    // The time of day is zeroed, but only year, month and day are read, so this
                    // does not change the picker's starting date.
                    newCalendar.set(Calendar.HOUR_OF_DAY, 0);
                    newCalendar.set(Calendar.MINUTE, 0);
                    newCalendar.set(Calendar.SECOND, 0);
                    newCalendar.set(Calendar.MILLISECOND, 0);
                    mBirthYear = newCalendar.get(Calendar.YEAR);
                    mBirthMonth = newCalendar.get(Calendar.MONTH);
                    mBirthDay = newCalendar.get(Calendar.DAY_OF_MONTH);
                } else {
                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);

                    mBirthYear = cal.get(Calendar.YEAR);
                    mBirthMonth = cal.get(Calendar.MONTH);
                    mBirthDay = cal.get(Calendar.DAY_OF_MONTH);
                }
                return new DatePickerDialog(PersonActivity.this, mDateBirthListener,
                        mBirthYear, mBirthMonth, mBirthDay);
            case 1:

                dateDeath = getStringDate(mDeath.getText().toString().trim());

                if (dateDeath != null) {
                    Calendar newCalendar = Calendar.getInstance();
                    newCalendar.setTime(dateDeath);

                    newCalendar.set(Calendar.HOUR_OF_DAY, 0);
                    newCalendar.set(Calendar.MINUTE, 0);
                    newCalendar.set(Calendar.SECOND, 0);
                    newCalendar.set(Calendar.MILLISECOND, 0);
                    mDeathYear = newCalendar.get(Calendar.YEAR);
                    mDeathMonth = newCalendar.get(Calendar.MONTH);
                    mDeathDay = newCalendar.get(Calendar.DAY_OF_MONTH);

                } else {
                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);

                    mDeathYear = cal.get(Calendar.YEAR);
                    mDeathMonth = cal.get(Calendar.MONTH);
                    mDeathDay = cal.get(Calendar.DAY_OF_MONTH);
                }

                return new DatePickerDialog(PersonActivity.this, mDateDeathListener,
                        mDeathYear, mDeathMonth, mDeathDay);
            case 2:
                dateWeddi = getStringDate(mWeddin.getText().toString());

                if (dateWeddi != null) {

                    Calendar newCalendar = Calendar.getInstance();
                    newCalendar.setTime(dateWeddi);

                    newCalendar.set(Calendar.HOUR_OF_DAY, 0);
                    newCalendar.set(Calendar.MINUTE, 0);
                    newCalendar.set(Calendar.SECOND, 0);
                    newCalendar.set(Calendar.MILLISECOND, 0);
                    mWeddiYear = newCalendar.get(Calendar.YEAR);
                    mWeddiMonth = newCalendar.get(Calendar.MONTH);
                    mWeddiDay = newCalendar.get(Calendar.DAY_OF_MONTH);

                } else {
                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);

                    mWeddiYear = cal.get(Calendar.YEAR);
                    mWeddiMonth = cal.get(Calendar.MONTH);
                    mWeddiDay = cal.get(Calendar.DAY_OF_MONTH);
                }


                return new DatePickerDialog(PersonActivity.this, mDateWeddiListener,
                        mWeddiYear, mWeddiMonth, mWeddiDay);
            default:
                return null;
        }

    }

    /**
     * Moves the reused wedding dialog to the date now in the wedding field, or to today when the
     * text does not parse.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            Calendar cal = Calendar.getInstance();
            dateWeddi = getStringDate(mWeddin.getText().toString());
            if (dateWeddi != null) {
                cal.setTime(dateWeddi);
            }
            ((android.app.DatePickerDialog) dialog).updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        }
    }

    /**
     * Framework date dialog with the app icon. getFormat returns a new formatter for
     * GeneralValues.format.
     */
    class DatePickerDialog extends android.app.DatePickerDialog {

        public DatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear,
                                int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);

            this.setIcon(R.drawable.icon);
        }

        public SimpleDateFormat getFormat() {
            return new SimpleDateFormat(GeneralValues.format);
        }
    }

    /**
     * Static listeners store the picked year, zero-based month and day and then rewrite the
     * matching text field. The wedding date therefore lands in mWeddin and reaches the spouse
     * lists only when that field is next flushed.
     */
    private static android.app.DatePickerDialog.OnDateSetListener mDateBirthListener = new android.app.DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            mBirthYear = year;
            mBirthMonth = monthOfYear;
            mBirthDay = dayOfMonth;
            updateBirthDisplay();

        }
    };

    private static android.app.DatePickerDialog.OnDateSetListener mDateDeathListener = new android.app.DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            mDeathYear = year;
            mDeathMonth = monthOfYear;
            mDeathDay = dayOfMonth;
            updateDeathDisplay();

        }
    };

    private static android.app.DatePickerDialog.OnDateSetListener mDateWeddiListener = new android.app.DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            mWeddiYear = year;
            mWeddiMonth = monthOfYear;
            mWeddiDay = dayOfMonth;
            updateWeddiDisplay();

        }
    };

    /**
     * Rebuilds the birth date at midnight from the stored parts and writes it into the field in
     * GeneralValues.format. For example, picking 5 March 1990 arrives as month 2 and is formatted
     * as that day.
     */
    private static void updateBirthDisplay() {
        final Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, mBirthYear);
        cal.set(Calendar.MONTH, mBirthMonth);
        cal.set(Calendar.DAY_OF_MONTH, mBirthDay);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        dateBirth = cal.getTime();

        mBirth.setText(getDateString(dateBirth));
    }

    /**
     * Same as updateBirthDisplay for the death field.
     */
    private static void updateDeathDisplay() {
        final Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, mDeathYear);
        cal.set(Calendar.MONTH, mDeathMonth);
        cal.set(Calendar.DAY_OF_MONTH, mDeathDay);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        dateDeath = cal.getTime();

        mDeath.setText(getDateString(dateDeath));
    }

    /**
     * Same as updateBirthDisplay for the shared wedding field, which belongs to whichever spouse
     * is selected.
     */
    private static void updateWeddiDisplay() {
        final Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, mWeddiYear);
        cal.set(Calendar.MONTH, mWeddiMonth);
        cal.set(Calendar.DAY_OF_MONTH, mWeddiDay);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        dateWeddi = cal.getTime();

        mWeddin.setText(getDateString(dateWeddi));
    }

    /**
     * Shows msg briefly, using the application context rather than the activity.
     */
    public void toast(String msg) {
        Toast toast = Toast.makeText(getApplicationContext(), msg,
                Toast.LENGTH_SHORT);
        toast.show();
    }

}
