/*
 * Holds application-wide state as public static fields, so every activity and task reads and
 * writes the same values without passing them around. It groups cached database rows, storage
 * paths, tree and display options, run flags that tie background work to screens, owner details,
 * font settings and calendar name tables. Nothing here is synchronized or loaded from storage.
 * Values keep these defaults until other code assigns them, and they last as long as the process.
 */
package org.zenladex.treesfamilies;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class GeneralValues {

/**
 * In-memory copies of database rows. Each starts empty, and once filled there is one list per row
 * type, shared by every screen.
 */
public static List<DBFamily> familyList = new ArrayList<>();
public static List<DBPerson> personList = new ArrayList<>();
public static List<DBFather> fatherList = new ArrayList<>();
public static List<DBMother> motherList = new ArrayList<>();
public static List<DBSpouse> spouseList = new ArrayList<>();
/**
 * A person list kept apart from personList, so entries can be gathered without altering the full
 * cache.
 */
public static List<DBPerson> selectList = new ArrayList<>();

/**
 * Every path and file name starts as an empty string. Names built on them before they are
 * assigned, such as mainPath + "genr.jpg" in GenrAllActivity, come out as bare relative names.
 */
public static String SDCard0 = "";
public static String SDCard1 = "";
public static String mainPath = "";
public static String iconPath = "";
public static String fotoPath = "";
public static String textPath = "";
public static String fotosPath = "";
public static String videoPath = "";
public static String dlgPath = "";
public static String dbPath = "";
public static String fileRTF = "";
public static String fileFotos = "";
public static String fileKinos = "";
public static String filePost = "";
public static String fileJpeg = "";
public static String fileTemp = "";

public static String avatar64 = "";
public static String chatPath = "";
/**
 * Separator placed between date parts. SMonth3 gives three-letter month codes, with index 0 for
 * January through 11 for December.
 */
public static String DateSeparate = " ";
public static String[] SMonth3 = {"JAN", "FEB", "MAR", "APR", "MAY","JUN",
	                                  "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};

/**
 * These boxed Integers stay null until assigned, so unboxing one earlier throws
 * NullPointerException.
 */
public static Integer versionSDK;
public static Integer calendarView;
public static Integer selectFamilyId;
public static Integer selectPersonId;
public static int listAllView = 0;
public static int typeViewTree = 0;
public static int typeFormatTree = 0;
public static int typeDirectTree = 0;
public static String nameCharSet = "";
public static boolean treeAllTree = true;
public static boolean treeAllFather = true;
public static boolean treeAllMother = true;
public static int treeGender = 0;
public static String nameLocaleSet = "";
public static String nameLocaleDefault = "";
public static boolean ReminderSwitch = false;
public static int reminderDay = 0;
public static int reminderHour = 0;

@SuppressWarnings("unused")
public static boolean connect_tree = true;
public static boolean connect_father = true;
public static boolean connect_mother = true;

public static int view_person = 0;
public static int view_glob = 0;

/**
 * Family and person currently chosen on screen; both are null until something assigns them.
 */
public static org.zenladex.treesfamilies.DBFamily family = null;
public static org.zenladex.treesfamilies.DBPerson person = null;

public static int screenWidth;
public static int screenHeight;
public static int screenMean;
public static int screenMax;
public static boolean isFalidDate = false;

public static int day1;
public static String format;
public static String nameFileSrc = "";
public static String nameFileDst = "";

public static Integer countView;

@SuppressWarnings("unused")
public static boolean reLoadPref = false;
@SuppressWarnings("unused")
public static boolean reLoadDB = false;
@SuppressWarnings("unused")
public static boolean reLoadLocale = false;
public static boolean isDB = false;
public static boolean runFamilys = false;
public static boolean runPersons = false;
public static boolean runFotos = false;
public static boolean runKinos = false;
public static boolean runPerson = true;
public static boolean runSpouse = true;
public static boolean runSelect = false;
public static boolean runMain = false;
public static boolean runWork = false;
/**
 * GenrAllActivity reads both flags. runTask asks its onStart to launch a generation task. runDone
 * is set when a page is restored, and it stops onTaskComplete from reloading that page.
 */
public static boolean runDone = false;
public static boolean runTask = false;
public static boolean main_doing = false;

public static String ownerName = "";
public static String ownerAdrs = "";
public static String ownerPhon = "";
public static String ownerMail = "";
public static String ownerUrls = "";
public static String ownerSkyp = "";

/**
 * Bitmap size in pixels for JPEG export, where 0 means not yet measured.
 * GenrAllActivity.createJPEG then falls back to the web view size and raises each value to at
 * least screenWidth and screenHeight.
 */
public static int maxX = 0;
public static int maxY = 0;

/**
 * Font names, styles and sizes are kept as strings. The main view defaults to white on black and
 * the rich view to black on white, both Monospace, Normal, Small.
 */
public static String fontnamemain = "Monospace";
public static String fontstylemain = "Normal";
public static String fontsizemain = "Small";
public static int fontcolormain = Color.WHITE;
public static int bgcolormain = Color.BLACK;

public static String fontnametree = "Monospace";
public static String fontstyletree = "Normal";
public static String fontsizetree = "Small";

public static String fontnamerich = "Monospace";
public static String fontstylerich = "Normal";
public static String fontsizerich = "Small";
public static int fontcolorrich = Color.BLACK;
public static int bgcolorrich = Color.WHITE;

public static int year = 0;
public static int month = 0;
public static int day = 0;
/**
 * Twelve entries, one per month from index 0, all 0 until filled.
 */
public static int[] longmonth = new int[12];

public static String[] smonth = {"January","February","March","April","May","June",
	                                 "July","August","September","October","November","December"};
/**
 * Weekday tables start at Monday, so index 0 is Monday and 6 is Sunday, unlike java.util.Calendar,
 * where SUNDAY is 1.
 */
public static String[] sweek = {"Monday","Tuesday","Wednesday","Thursday","Friday","Saturday","Sunday"};
public static String[] swek = {"Mon","Tue","Wed","Thu","Fri","Sat","Sun"};
	
}
