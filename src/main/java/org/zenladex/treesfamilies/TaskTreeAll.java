/*
 * Builds an HTML family-tree page on a background thread from the SQLite database. It loads every
 * Family and Person row, stops early with a list of names if any person's gender is not 1 or 2,
 * and otherwise lays out a box per person on a pixel grid. The layout runs through
 * treePerson/ParentsChilds or treesPerson/ParentsAlls, which both record through AddInfo.
 * Absolutely positioned tables (lines) and divs (boxes) are then appended to the temp file. All
 * layout state lives in static parallel lists indexed by a person's position in persons, so
 * onPreExecute must rebuild them before doInBackground reads them, and onPostExecute publishes the
 * canvas size and HTML prelude.
 */
package org.zenladex.treesfamilies;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs with no input, reports String progress messages and yields Boolean: false only when
 * cancellation is seen inside a loop, true for a finished page, a gender-error page, a runDone
 * stop or a file write failure.
 */
public final class TaskTreeAll extends AsyncTask <Void, String, Boolean> {

    private static final String TAG = "TaskTreeAll";

    /**
     * Optional listener; null while detached, after cancellation and after completion, so every
     * callback checks it first.
     */
    private IProgressTracker mProgressTracker;
    /**
     * Stays null until onPostExecute, which lets setProgressTracker tell whether the task has
     * already finished.
     */
    private Boolean mResult;
    private String mProgressMessage;
    private Context mContext;
    protected final Resources mResources;
    /**
     * Static, so each new task replaces the preferences object used by onPostExecute.
     */
    private static SharedPreferences mSettings;    

    /**
     * Holds the page prelude from GeneralUtils.BeginHTML; onPostExecute stores this value under
     * the "HTML" preference key.
     */
    private static String summary = "";
    private static String html = "";

    /**
     * aPeoples, aSexs and aFamilys hold id, gender and family id; entry i of every a* list
     * describes persons.get(i).
     */
    private static ArrayList<Integer> aPeoples = null;
    private static ArrayList<Integer> aSexs = null;
    private static ArrayList<Integer> aFamilys = null;
    /**
     * First father, mother and spouse id found in the link tables for each person, or 0 when there
     * is none; 0 in both parent lists marks a root for treesPerson and LinkTree.
     */
    private static ArrayList<Integer> aFather = null;
    private static ArrayList<Integer> aMother = null;
    private static ArrayList<Integer> aSpouse = null;
    
    /**
     * aX1/aY1 is the top-left corner of a person's box and aX2/aY2 the anchor point a connector is
     * drawn toward; -1 means not placed yet, which EmptyXY, LinkMother and the coordinate passes
     * rely on.
     */
    private static ArrayList<Integer> aX1 = null;
    private static ArrayList<Integer> aY1 = null;
    private static ArrayList<Integer> aX2 = null;
    private static ArrayList<Integer> aY2 = null;
    
    /**
     * aBougth holds the branch number given at placement (0 = not placed, so ParentsAlls and the
     * drawing loops skip it); aParent is the index and aProgen the id of the parent the person was
     * reached through; aChilde is -1 for people laid out as descendants and a partner id (or 0)
     * otherwise.
     */
    private static ArrayList<Integer> aBougth = null;
    private static ArrayList<Integer> aParent = null;
    private static ArrayList<Integer> aProgen = null;
    private static ArrayList<Integer> aChilde = null;

    /**
     * Non-static inner class, so its queries can call the task's publishProgress and read
     * mResources; every query opens the database, reads with a cursor, then closes it again.
     */
    public class DatabaseHelper extends SQLiteOpenHelper {
        private Context context;
        private SQLiteDatabase database = null;    	
        
    	public DatabaseHelper(Context c) {
    		// Registers name and version with SQLiteOpenHelper, but queries go through
    		// openDatabase, which opens the file by path instead of through the helper's own open
    		// methods.
    		super(c, GeneralConst.DB_NAME, null, GeneralConst.DB_VERSION);
    		context = c;
    	}
    	
    	public void openDatabase() {
            // Recomputes and publishes the path to GeneralValues.dbPath on every call, even when
            // the existing handle is reused.
            GeneralValues.dbPath = context.getDatabasePath("FamilyTree.s3db").getPath();
            if (database != null && database.isOpen()) {
                return;
            }
            database = SQLiteDatabase.openDatabase(GeneralValues.dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        }

        /**
         * Leaves the field set after closing; the isOpen check in openDatabase makes the next
         * query open a new handle.
         */
        public void closeDatabase() {
            if (database != null) {
            	database.close();
            }
        }        
        
    	@Override
    	public void onCreate(SQLiteDatabase db) {}

    	@Override
    	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
    	
        /**
         * Refills the static familys list from every Family row: column 0 as int, columns 1–11 as
         * strings; any exception is printed and swallowed, so the list can end up partial.
         */
        public void getListFamily() {        	
            try {        	
                openDatabase();
                
                familys.clear();
                
                String table = "Family";
                String selectQuery = "SELECT * FROM " + table;
                Cursor cursor = database.rawQuery(selectQuery, null);         
                // countView is shared by every query and overwritten each time; the percentage
                // below is only computed inside the loop, so zero rows never divides by zero.
                countView = cursor.getCount();                
                cursor.moveToFirst();                
                 
                int pos = 0;
                while (!cursor.isAfterLast()) {
                    pos++;
                    // Progress is the share of rows read, e.g. 3rd row of 8 gives 3 * 100 / 8 =
                    // 37.
                    publishProgress(mResources.getString(R.string.task_familys, pos * 100 / countView));
                    
                	DBFamily obj = new DBFamily(
                			cursor.getInt(0),
                			cursor.getString(1),
                			cursor.getString(2),
                			cursor.getString(3),
                			cursor.getString(4),
                			cursor.getString(5),
                			cursor.getString(6),
                			cursor.getString(7),
                			cursor.getString(8),
                			cursor.getString(9),
                			cursor.getString(10),
                			cursor.getString(11));
                	familys.add(obj);
                    cursor.moveToNext();
                }
                cursor.close();
                closeDatabase();
            } catch (Exception e) { 
            	e.printStackTrace(); 
            }
        }

        /**
         * Refills the static persons list from every Person row: columns 0, 1 and 3 are read as
         * ints and the rest as strings; the list order defines the index used by all a* lists.
         */
        public void getListPerson() {        	
            try {
                openDatabase();
                
                persons.clear();
                
                String table = "Person";
                String selectQuery = "SELECT * FROM " + table;
                Cursor cursor = database.rawQuery(selectQuery, null);         
                countView = cursor.getCount();                
                cursor.moveToFirst();                
                 
                int pos = 0;
                while (!cursor.isAfterLast()) {
                    pos++;
                    publishProgress(mResources.getString(R.string.task_persons, pos * 100 / countView));                    
                    
                	DBPerson obj = new DBPerson(
                			cursor.getInt(0),
                			cursor.getInt(1),
                			cursor.getString(2),
                			cursor.getInt(3),
                			
                			cursor.getString(4),
                			cursor.getString(5),
                			cursor.getString(6),
                			cursor.getString(7),
                			cursor.getString(8),
                			cursor.getString(9),
                			cursor.getString(10),
                			cursor.getString(11),
                			cursor.getString(12),

                			cursor.getString(13),
                			cursor.getString(14),
                			cursor.getString(15),
                			cursor.getString(16),
                			cursor.getString(17),
                			cursor.getString(18),
                			cursor.getString(19),
                			cursor.getString(20),
                			cursor.getString(21),
                			cursor.getString(22),
                			cursor.getString(23),
                			cursor.getString(24),
                			cursor.getString(25)); 


                	persons.add(obj);
                    cursor.moveToNext();
                }
                cursor.close();
                closeDatabase();
            } catch (Exception e) { 
            	e.printStackTrace(); 
            }
            // Set after the try block, so cnt_persons matches whatever was loaded even when
            // reading stopped on an exception.
            cnt_persons = persons.size();
        }

        /**
         * Reads a single Person by field_Id; with no matching row the first cursor read throws,
         * the exception is printed and null is returned.
         */
        public DBPerson getPerson(int Id) {        	
        	DBPerson result = null;
            try {
                openDatabase();
                
                String table = "Person";
                String selectQuery = "SELECT * FROM " + table + " WHERE field_Id=" + Id;
                Cursor cursor = database.rawQuery(selectQuery, null);         
                cursor.moveToFirst();                
                 
            	DBPerson obj = new DBPerson(
            			cursor.getInt(0),
            			cursor.getInt(1),
            			cursor.getString(2),
            			cursor.getInt(3),
            			
            			cursor.getString(4),
            			cursor.getString(5),
            			cursor.getString(6),
            			cursor.getString(7),
            			cursor.getString(8),
            			cursor.getString(9),
            			cursor.getString(10),
            			cursor.getString(11),
            			cursor.getString(12),

            			cursor.getString(13),
            			cursor.getString(14),
            			cursor.getString(15),
            			cursor.getString(16),
            			cursor.getString(17),
            			cursor.getString(18),
            			cursor.getString(19),
            			cursor.getString(20),
            			cursor.getString(21),
            			cursor.getString(22),
            			cursor.getString(23),
            			cursor.getString(24),
            			cursor.getString(25)); 


            	result = obj;
                cursor.close();
                closeDatabase();
            } catch (Exception e) { 
            	e.printStackTrace(); 
            }
            return result;
        }

        /**
         * Returns the Father rows whose field_PersonId is Id, i.e. the father links of that
         * person; an error yields the rows gathered so far.
         */
        public List<DBFather> getListFather(int Id) {
        	List<DBFather> result = new ArrayList<DBFather>();
            try {
                openDatabase();
                
                String table = "Father";
                String selectQuery = "SELECT * FROM " + table + " WHERE field_PersonId=" + Id;                
                Cursor cursor = database.rawQuery(selectQuery, null);         
                countView = cursor.getCount();                
                cursor.moveToFirst();                
                 
                int pos = 0;
                while (!cursor.isAfterLast()) {
                    pos++;
                    publishProgress(mResources.getString(R.string.task_fathers, pos * 100 / countView));                    

                	DBFather obj = new DBFather(
                			cursor.getInt(0),
                			cursor.getInt(1),
                			cursor.getInt(2));
                	result.add(obj);
                    cursor.moveToNext();
                }
                cursor.close();
                closeDatabase();
            } catch (Exception e) { 
            	e.printStackTrace(); 
            }
            return result;
        } 
        
        /**
         * Same as getListFather for the Mother table, filtered on field_PersonId.
         */
        public List<DBMother> getListMother(int Id) {
        	List<DBMother> result = new ArrayList<DBMother>();
            try {
                openDatabase();
                
                String table = "Mother";
                String selectQuery = "SELECT * FROM " + table + " WHERE field_PersonId=" + Id;                
                Cursor cursor = database.rawQuery(selectQuery, null);         
                countView = cursor.getCount();                
                cursor.moveToFirst();                
                 
                int pos = 0;
                while (!cursor.isAfterLast()) {
                    pos++;
                    publishProgress(mResources.getString(R.string.task_mothers, pos * 100 / countView));                    

                	DBMother obj = new DBMother(
                			cursor.getInt(0),
                			cursor.getInt(1),
                			cursor.getInt(2));
                	result.add(obj);
                    cursor.moveToNext();
                }
                cursor.close();
                closeDatabase();
            } catch (Exception e) { 
            	e.printStackTrace(); 
            }
            return result;
        }

        /**
         * Looks up the other direction: Father rows whose field_FatherId is Id, i.e. the children
         * of that father.
         */
        public List<DBFather> getChildFather(int Id) {
        	List<DBFather> result = new ArrayList<DBFather>();
            try {
                openDatabase();
                
                String table = "Father";
                String selectQuery = "SELECT * FROM " + table + " WHERE field_FatherId=" + Id;                
                Cursor cursor = database.rawQuery(selectQuery, null);         
                countView = cursor.getCount();                
                cursor.moveToFirst();                
                 
                int pos = 0;
                while (!cursor.isAfterLast()) {
                    pos++;
                    publishProgress(mResources.getString(R.string.task_fathers, pos * 100 / countView));                    

                	DBFather obj = new DBFather(
                			cursor.getInt(0),
                			cursor.getInt(1),
                			cursor.getInt(2));
                	result.add(obj);
                    cursor.moveToNext();
                }
                cursor.close();
                closeDatabase();
            } catch (Exception e) { 
            	e.printStackTrace(); 
            }
            return result;
        } 
        
        /**
         * Children of a mother: Mother rows whose field_MotherId is Id.
         */
        public List<DBMother> getChildMother(int Id) {
        	List<DBMother> result = new ArrayList<DBMother>();
            try {
                openDatabase();
                
                String table = "Mother";
                String selectQuery = "SELECT * FROM " + table + " WHERE field_MotherId=" + Id;                
                Cursor cursor = database.rawQuery(selectQuery, null);         
                countView = cursor.getCount();                
                cursor.moveToFirst();                
                 
                int pos = 0;
                while (!cursor.isAfterLast()) {
                    pos++;
                    publishProgress(mResources.getString(R.string.task_mothers, pos * 100 / countView));                    

                	DBMother obj = new DBMother(
                			cursor.getInt(0),
                			cursor.getInt(1),
                			cursor.getInt(2));
                	result.add(obj);
                    cursor.moveToNext();
                }
                cursor.close();
                closeDatabase();
            } catch (Exception e) { 
            	e.printStackTrace(); 
            }
            return result;
        }        
        
        /**
         * Spouse rows recorded for Id, column 0–2 as ints and 3–6 as strings.
         */
        public List<DBSpouse> getListSpouse(int Id) {
        	List<DBSpouse> result = new ArrayList<DBSpouse>();
            try {
                openDatabase();
                
                String table = "Spouse";
                String selectQuery = "SELECT * FROM " + table + " WHERE field_PersonId=" + Id;                
                Cursor cursor = database.rawQuery(selectQuery, null);         
                countView = cursor.getCount();                
                cursor.moveToFirst();                
                 
                int pos = 0;
                while (!cursor.isAfterLast()) {
                    pos++;
                    publishProgress(mResources.getString(R.string.task_spouses, pos * 100 / countView));                    

                	DBSpouse obj = new DBSpouse(
                			cursor.getInt(0),
                			cursor.getInt(1),
                			cursor.getInt(2),
                			cursor.getString(3),
                			cursor.getString(4),
                			cursor.getString(5),
                			cursor.getString(6)); 
                	result.add(obj);
                    cursor.moveToNext();
                }
                cursor.close();
                closeDatabase();
            } catch (Exception e) { 
            	e.printStackTrace(); 
            }
            return result;
        } 

        /**
         * Spouse rows that match both PersonId and SpouseId at once.
         */
        public List<DBSpouse> getListSpouses(int PersonId, int SpouseId) {
        	List<DBSpouse> result = new ArrayList<DBSpouse>();
            try {
                openDatabase();
                
                String table = "Spouse";
                String selectQuery = "SELECT * FROM " + table + " WHERE field_PersonId=" + PersonId + " AND field_SpouseId=" + SpouseId;               
                Cursor cursor = database.rawQuery(selectQuery, null);         
                countView = cursor.getCount();                
                cursor.moveToFirst();                
                 
                int pos = 0;
                while (!cursor.isAfterLast()) {
                    pos++;
                    publishProgress(mResources.getString(R.string.task_spouses, pos * 100 / countView));                    

                	DBSpouse obj = new DBSpouse(
                			cursor.getInt(0),
                			cursor.getInt(1),
                			cursor.getInt(2),
                			cursor.getString(3),
                			cursor.getString(4),
                			cursor.getString(5),
                			cursor.getString(6)); 
                	result.add(obj);
                    cursor.moveToNext();
                }
                cursor.close();
                closeDatabase();
            } catch (Exception e) { 
            	e.printStackTrace(); 
            }
            return result;
        }         
    }

	/**
	 * Static, so the loaded data outlives this task instance and is replaced on the next load.
	 */
	static private List<DBFamily> familys = new ArrayList<DBFamily>();	
	static private List<DBPerson> persons = new ArrayList<DBPerson>();
	private static Integer countView;
    private DatabaseHelper dbHelper;
    
    
    /**
     * Keeps resources, context and preferences for use off the UI thread; the first progress text
     * is the starting message.
     */
    public TaskTreeAll(Resources resources, Context context, SharedPreferences sp) {
        mResources = resources;
        mContext = context;
        mSettings = sp;
        mProgressMessage = resources.getString(R.string.task_starting);
    }
    
    /**
     * Replays the latest progress message at once, and calls onComplete right away if the result
     * already arrived, so a tracker attached after completion still learns it.
     */
    public void setProgressTracker(IProgressTracker progressTracker) {
        mProgressTracker = progressTracker;
        if (mProgressTracker != null) {
        	mProgressTracker.onProgress(mProgressMessage);
            if (mResult != null)
            	mProgressTracker.onComplete();
        }
    }
    
    @Override
    protected void onCancelled() {
        // Dropping the tracker stops all later progress and completion callbacks.
        mProgressTracker = null;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // The last message is kept so setProgressTracker can replay it to a newly attached
        // tracker.
        mProgressMessage = values[0];
        if (mProgressTracker != null)
        	mProgressTracker.onProgress(mProgressMessage);
    }    

    /**
     * Runs before doInBackground and gives every layout list a fresh empty instance and resets
     * branch counters and extents; YmaxL/YmaxR start at 10, the top offset of the first root rows
     * in treesPerson.
     */
    @Override
    protected void onPreExecute() {
    	summary = GeneralUtils.BeginHTML();

    	aPeoples = new ArrayList<Integer>();
        aSexs = new ArrayList<Integer>();
        aFamilys = new ArrayList<Integer>();
        
        aFather = new ArrayList<Integer>();
        aMother = new ArrayList<Integer>();
        aSpouse = new ArrayList<Integer>();

        aX1 = new ArrayList<Integer>();
        aY1 = new ArrayList<Integer>();
        aX2 = new ArrayList<Integer>();
        aY2 = new ArrayList<Integer>();

        aBougth = new ArrayList<Integer>();
        aParent = new ArrayList<Integer>();
        aProgen = new ArrayList<Integer>();
        aChilde = new ArrayList<Integer>();
        
        Bougth = 0;
        Parens = 0;
        Progen = 0;

        XmaxR = 0;
        YmaxR = 10;
        XmaxL = 0;
        YmaxL = 10;
        cntR = 0;
        cntL = 0;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        mResult = result;      
        
        // Canvas width spans both sides of the layout, e.g. XmaxL = -500 and XmaxR = 900 give
        // 1400; this replaces whatever AddInfo wrote to GeneralValues.maxX during layout.
        GeneralValues.maxX = -XmaxL + XmaxR;
        if (YmaxL > YmaxR)
    	    GeneralValues.maxY = YmaxL;
        else
        	GeneralValues.maxY = YmaxR;
        
        // commit writes the preference synchronously, so the prelude is saved before the tracker
        // hears of completion.
        SharedPreferences.Editor ed = mSettings.edit();
        ed.putString("HTML", summary);
        ed.commit();

        if (mProgressTracker != null) {              
	        mProgressTracker.onComplete();
        } 
        mProgressTracker = null;	    
    }

    /**
     * Has an empty body, so the message passed to it goes nowhere.
     */
    public void toast(String message) {}
    
    
    private static int cnt_persons = 0;
    public static FileWriter writer = null;
    public static File f = null;
    private static boolean genderMatch = false;
    
    @Override
    protected Boolean doInBackground(Void... params) {	    
    	// Loads families, then persons; cnt_persons bounds every later loop over the a* lists.
    	dbHelper = new DatabaseHelper(mContext);
        dbHelper.getListFamily();
        dbHelper.getListPerson();
    	cnt_persons = persons.size();
    	
        try {
            // Any previous temp file is deleted and a new FileWriter starts it from empty,
            // beginning with the HTML prelude.
            f = new File(GeneralValues.fileTemp);
            if (f.exists()) f.delete();
    	    writer = new FileWriter(new File(GeneralValues.fileTemp));
    	    summary = GeneralUtils.BeginHTML();
    	    writer.append(summary);


    	    if (GeneralValues.treeAllMother) counter += cnt_persons;
    	    if (GeneralValues.treeAllFather) counter += cnt_persons;
    	    if (GeneralValues.treeAllTree) counter += cnt_persons;

			// проверяю заполнение пола =========================================
	    	Log.e(TAG, "// тестирую");

	    	// Every person's gender must be 1 or 2; each other value adds the person's name with a
	    	// "???" gender marker to the file, and the layout is skipped if any was found.
	    	testError = false;
	        List<DBSpouse> lCheck = new ArrayList<DBSpouse>();
	        for (int i = 0; i < cnt_persons; i++) {
                // Returning from inside the try still runs the finally block, so the writer is
                // closed on these early exits too.
                if (GeneralValues.runDone)  return true;
                if (isCancelled()) return false;
                publishProgress(mResources.getString(R.string.task_testing, i * 100 / cnt_persons));

		        if (!(persons.get(i)._field_Gender == 1 || persons.get(i)._field_Gender == 2)) {
		        	writer.append(persons.get(i)._field_Name + " = <b>" + mResources.getString(R.string.field_gender) + "<i>???</i></b><br>");
		        	testError = true;
		        }		        
	        }	        
	        lCheck.clear();
	        
	    	// On a gender error the file holds only the prelude and the list of offending names;
	    	// the task still returns true.
	    	if (testError) {
	    		writer.append("</body></html>");
	    	    writer.flush();
	    	    writer.close();
				return true;
			}
			// ===================================================================

	    	Log.e(TAG, "//если нет ошибок строю древо");

	    	
	    	// Progress total for the fill loop is eleven units per person plus one per enabled
	    	// tree option; e.g. 10 persons with all three options give 113, so after the 5th
	    	// person 500 / 113 reports 4.
	    	counter = cnt_persons * 11;
    	    if (GeneralValues.treeAllMother) counter++;
    	    if (GeneralValues.treeAllFather) counter++;
    	    if (GeneralValues.treeAllTree) counter++;
    	    pos = 0;
    	    
    	    
    	    Log.e(TAG, "//заполняю элементы списка"); 
    	    // заполняем массивы текущими значениями ===========================================
	        for (int i = 0; i < cnt_persons; i++) {
                if (GeneralValues.runDone)  return true;
                if (isCancelled()) return false;
                publishProgress(mResources.getString(R.string.task_working, ((int) (++pos * 100 / counter))));
	        	
                // Each person gets exactly one entry in every a* list, keeping all lists the same
                // length as persons.
                aPeoples.add(persons.get(i)._field_Id);
                aSexs.add(persons.get(i)._field_Gender);
                aFamilys.add(persons.get(i)._field_FamilyId); 
                
		        int id = persons.get(i)._field_Id;
				// Only the first father, mother and spouse row is kept; three queries per person,
				// each opening and closing the database.
				List<DBFather> lFather = dbHelper.getListFather(id);
				if(lFather.size() > 0)
					aFather.add(lFather.get(0)._field_FatherId);
				else
					aFather.add(0);
	    		
				List<DBMother> lMother = dbHelper.getListMother(id);
				if(lMother.size() > 0)
					aMother.add(lMother.get(0)._field_MotherId);
				else
					aMother.add(0);
				
				List<DBSpouse> lSpouse = dbHelper.getListSpouse(id);
				if (lSpouse.size() > 0)
					aSpouse.add(lSpouse.get(0)._field_SpouseId);
				else
					aSpouse.add(0);
	    		
				// Coordinates start at -1 and branch at 0 to mark the person as not placed;
				// aChilde starts at -1.
				aX1.add(-1);
				aY1.add(-1);
				aX2.add(-1);
				aY2.add(-1);
				
				aBougth.add(0);
				aProgen.add(0);
				aParent.add(0);
				aChilde.add(-1);
	        }

	        Log.e(TAG, "// расчеты");
	        // view_person 3 lays out descendants of the selected person only; 0, 1 and 2 all lay
	        // out every root; any other value places nobody, so only the prelude and closing tags
	        // get written.
	        if (GeneralValues.view_person == 3)
	        	treePerson();

	        else if (GeneralValues.view_person == 2)
		        treesPerson();

	        else if (GeneralValues.view_person == 1)
	        	treesPerson();

	        else if (GeneralValues.view_person == 0)
	        	treesPerson();
	        
	        Log.e(TAG, "// добавить");
	        // For the single-person view the whole layout is shifted right by the leftmost X plus
	        // 10, e.g. XmaxL = -480 becomes -490 and a box at -480 moves to 10.
	        if (GeneralValues.view_person == 3) {
	        	// коррекция -X
	    		XmaxL -= 10;

	    		// коррекция координат
	    		for (int i = 0; i < cnt_persons; i++) {
	    			aX1.set(i, aX1.get(i) - XmaxL);
	    			aX2.set(i, aX2.get(i) - XmaxL);
                }
			} else if (GeneralValues.view_person == 2) {
	    		// Trunk position for the forest views, e.g. XmaxL = -55 and cntL = 2 give 55 + 85
	    		// + 10 = 150.
	    		maxX = -XmaxL + 85 + (cntL * 5);
	    		
				// коррекция координат 
	    		for (int i = 0; i < cnt_persons; i++) {	    			
		    		if (aX1.get(i) != -1) {
	    				// Boxes on the right are pushed further right and boxes on the left
	    				// further left by 5 px per branch number below the total, e.g. cntL + cntR
	    				// = 5: branch 1 at 220 goes to 220 + 150 + 20 = 390, branch 2 at -55 goes
	    				// to -55 + 150 - 15 = 80.
	    				int x1 = aX1.get(i) + maxX + ((cntL + cntR - aBougth.get(i)) * 5);
	    				int x2 = aX1.get(i) + maxX - ((cntL + cntR - aBougth.get(i)) * 5);	
	    				
	    				if (aX1.get(i) > 0)
	    					aX1.set(i, x1);
	    				else
	    					aX1.set(i, x2);
		    		}
	            }
	    		// From here maxX is the trunk X used by DrawTree and LinkTree, and the line
	    		// helpers compare box X against it to tell left side from right side.
	    		maxX += 200;
			} else if (GeneralValues.view_person == 1) {
	    		// Same coordinate pass as for view_person 2.
	    		maxX = -XmaxL + 85 + (cntL * 5);
	    		
				// коррекция координат 
	    		for (int i = 0; i < cnt_persons; i++) {	    			
		    		if (aX1.get(i) != -1) {
	    				int x1 = aX1.get(i) + maxX + ((cntL + cntR - aBougth.get(i)) * 5);
	    				int x2 = aX1.get(i) + maxX - ((cntL + cntR - aBougth.get(i)) * 5);	
	    				
	    				if (aX1.get(i) > 0)
	    					aX1.set(i, x1);
	    				else
	    					aX1.set(i, x2);
		    		}
	            }
	    		maxX += 200;
			} else if (GeneralValues.view_person == 0) {
	    		// Same coordinate pass as for view_person 2.
	    		maxX = -XmaxL + 85 + (cntL * 5);
	    		
				// коррекция координат 
	    		for (int i = 0; i < cnt_persons; i++) {	    			
		    		if (aX1.get(i) != -1) {
	    				int x1 = aX1.get(i) + maxX + ((cntL + cntR - aBougth.get(i)) * 5);
	    				int x2 = aX1.get(i) + maxX - ((cntL + cntR - aBougth.get(i)) * 5);	
	    				
	    				if (aX1.get(i) > 0)
	    					aX1.set(i, x1);
	    				else
	    					aX1.set(i, x2);
		    		}
	            }
	    		maxX += 200;
			}
	        
	        Log.e(TAG, "// инверсия"); 
	        // Tree height is the deeper of the two sides.
	        if (YmaxL > YmaxR)
	        	maxY = YmaxL;
	        else
	        	maxY = YmaxR;

			// Any non-zero typeDirectTree mirrors rows vertically, e.g. maxY = 430 turns y = 10
			// into 420; entries still at -1 are left alone so -1 keeps meaning "not placed".
			if(GeneralValues.typeDirectTree != 0) {
				// инверсия Y
				for (int i = 0; i < cnt_persons; i++) {
					if(aY1.get(i) != -1)
	    	    		aY1.set(i, maxY - aY1.get(i));

					if(aY2.get(i) != -1)
	    	    		aY2.set(i, maxY - aY2.get(i));
			    }
			}
	    	
	        Log.e(TAG, "// рисую"); 
	        // Single-person view lines: each placed box other than the selected person gets a
	        // connector toward its anchor (aX2, aY2).
	        if (GeneralValues.view_person == 3) {
   	    	    for (int i = 0; i < cnt_persons; i++) {
    	    		if (aBougth.get(i) != 0 && aPeoples.get(i) != GeneralValues.person._field_Id) {
    	    			if (GeneralValues.typeDirectTree  == 0) {
		    	    		// A partner (aChilde above -1) gets one horizontal line at mid-height
		    	    		// from the right edge of the left box, e.g. X1 = 10, X2 = 490 gives
		    	    		// LEFT 245 and width 245; equal X values draw nothing.
		    	    		if (aChilde.get(i) > -1){
		    	    			if (aX2.get(i) > aX1.get(i))
		    	    		    	writer.append("<table style='POSITION:absolute;LEFT:" + (aX1.get(i) + 235) + "px;TOP:" + (aY2.get(i) + 35) + 
		    	    		    			      "px;BORDER-TOP:2pt solid;WIDTH:" + (aX2.get(i) - aX1.get(i) - 235) + "px'><tr><td></td></tr></table>");
		    	    			else if(aX2.get(i) < aX1.get(i))
		    	    		    	writer.append("<table style='POSITION:absolute;LEFT:" + (aX2.get(i) + 235) + "px;TOP:" + (aY2.get(i) + 35) + 
		    	    		    				  "px;BORDER-TOP:2pt solid;WIDTH:" + (aX1.get(i) - aX2.get(i) - 235) + "px'><tr><td></td></tr></table>");
		    				}else{
		    					// A descendant gets a vertical drop from below the parent's row,
		    					// e.g. aY2 = 2, aY1 = 112 gives TOP 82 and height 21, then a
		    					// horizontal run 10 px above the child and a 10 px stub down into
		    					// it.
		    					writer.append("<table bordercolor=#008000 style='POSITION: absolute; LEFT: " + (aX2.get(i) + 110) + "px; TOP: " + (aY2.get(i) + 80) + 
		    					          "px; BORDER-TOP: 0pt solid; BORDER-BOTTOM: 0pt solid; BORDER-RIGHT: 0pt solid; BORDER-LEFT: 2pt solid; WIDTH: 0px; HEIGHT: " + 
		    							  (aY1.get(i) - aY2.get(i) - 70 ) / 2 + "px'><tr><td></td></tr></table>");
		
		    	    			if (aX2.get(i) > aX1.get(i))
		    	    		    	writer.append("<table style='POSITION:absolute;LEFT:" + (aX1.get(i) + 110) + "px;TOP:" + (aY1.get(i) - 10) + 
		    	    		    			      "px;BORDER-TOP:2pt solid;WIDTH:" + (aX2.get(i) - aX1.get(i) + 1) + "px'><tr><td></td></tr></table>");
		    	    			else if(aX2.get(i) < aX1.get(i))
		    	    		    	writer.append("<table style='POSITION:absolute;LEFT:" + (aX2.get(i) + 110) + "px;TOP:" + (aY1.get(i) - 10) + 
		    	    				          "px;BORDER-TOP:2pt solid;WIDTH:" + (aX1.get(i) - aX2.get(i) + 1) + "px'><tr><td></td></tr></table>");
		    			    	writer.append("<table bordercolor=#008000 style='POSITION: absolute; LEFT: " + (aX1.get(i) + 110) + "px; TOP: " + (aY1.get(i) - 10) + 
								          "px; BORDER-TOP: 0pt solid; BORDER-BOTTOM: 0pt solid; BORDER-RIGHT: 0pt solid; BORDER-LEFT: 2pt solid; WIDTH: 0px; HEIGHT: 10px'><tr><td></td></tr></table>");
		    				}
    	    			} else {
                            if (aChilde.get(i) > -1){
	    	    		    	if (aX2.get(i) > aX1.get(i))
	    	    		    	    writer.append("<table style='POSITION:absolute;LEFT:" + (aX1.get(i) + 235) + "px;TOP:" + (aY2.get(i) + 35) + 
	    	    		    			          "px;BORDER-TOP:2pt solid;WIDTH:" + (aX2.get(i) - aX1.get(i) - 235) + "px'><tr><td></td></tr></table>");
	    	    			    else if(aX2.get(i) < aX1.get(i))
		    	    		    	writer.append("<table style='POSITION:absolute;LEFT:" + (aX2.get(i) + 235) + "px;TOP:" + (aY2.get(i) + 35) + 
		    	    		    			       "px;BORDER-TOP:2pt solid;WIDTH:" + (aX1.get(i) - aX2.get(i) - 235) + "px'><tr><td></td></tr></table>");
                            }else{
		    					// Mirrored layout: the child sits above, so the vertical rises to
		    					// end at the parent's top, e.g. aY1 = 10, aY2 = 120 gives height
		    					// 20 at TOP 100, and the horizontal and stub sit below the child's
		    					// box at +90 and +80.
		    					writer.append("<table bordercolor=#008000 style='POSITION: absolute; LEFT: " + (aX2.get(i) + 110) + "px; TOP: " + (aY2.get(i) - (aY2.get(i) - aY1.get(i) - 70) / 2) + 
		    					          "px; BORDER-TOP: 0pt solid; BORDER-BOTTOM: 0pt solid; BORDER-RIGHT: 0pt solid; BORDER-LEFT: 2pt solid; WIDTH: 0px; HEIGHT: " + 
		    							  (aY2.get(i) - aY1.get(i) - 70) / 2 + "px'><tr><td></td></tr></table>");
		
		    	    			if (aX2.get(i) > aX1.get(i))
		    	    		    	writer.append("<table style='POSITION:absolute;LEFT:" + (aX1.get(i) + 110) + "px;TOP:" + (aY1.get(i) + 90) + 
		    	    		    			      "px;BORDER-TOP:2pt solid;WIDTH:" + (aX2.get(i) - aX1.get(i) + 3) + "px'><tr><td></td></tr></table>");
		    	    			else if(aX2.get(i) < aX1.get(i))
		    	    		    	writer.append("<table style='POSITION:absolute;LEFT:" + (aX2.get(i) + 110) + "px;TOP:" + (aY1.get(i) + 90) + 
		    	    		    				  "px;BORDER-TOP:2pt solid;WIDTH:" + (aX1.get(i) - aX2.get(i) + 3) + "px'><tr><td></td></tr></table>");
		    			    	writer.append("<table bordercolor=#008000 style='POSITION: absolute; LEFT: " + (aX1.get(i) + 110) + "px; TOP: " + (aY1.get(i) + 80) + 
								          "px; BORDER-TOP: 0pt solid; BORDER-BOTTOM: 0pt solid; BORDER-RIGHT: 0pt solid; BORDER-LEFT: 2pt solid; WIDTH: 0px; HEIGHT: 10px'><tr><td></td></tr></table>");	               	
		    				}
    	    			}
    	    		} 
    		    }

			} else if (GeneralValues.view_person == 2 || GeneralValues.view_person == 1 || GeneralValues.view_person == 0) {
		    	Log.e(TAG, "// рисую ствол и ветки");
		       	// Lane counters for LinkTree start at the branch totals and count down as each
		       	// root is linked, giving each root its own vertical 5 px apart from the others.
		       	curL = cntL;
		       	curR = cntR;

		       	// The trunk is only drawn when the tree option is on and more than one branch was
		       	// placed.
		       	if(GeneralValues.treeAllTree){
	    		    if (Bougth > 1)
	    		    	writer.append(DrawTree());
		       	}
    		    
    		    // Only placed persons get lines; a person with no recorded father and mother is a
    		    // root and is tied to the trunk when connect_tree is set.
    		    for (int i = 0; i < cnt_persons; i++) {
    		        if (aBougth.get(i) != 0) {
    		    		if(GeneralValues.connect_tree){
    		    			if (aFather.get(i) == 0 && aMother.get(i) == 0)
    		    				writer.append(LinkTree(i));
    		    		}
    		    			

    		    		Log.e(TAG, "// связываю родителя(отца) с ребенком");
    		        	// For each father link of the child: the father it was laid out through
    		        	// (aProgen) is drawn with LinkFather when connect_father is set, any other
    		        	// father with LinkMother when connect_mother is set, so these flags pick
    		        	// primary versus secondary parent lines, not a parent's gender.
    		        	if (aFather.get(i) != 0) {
							List<DBFather> lFather = dbHelper.getListFather(aPeoples.get(i));
							for (int j = 0; j < lFather.size(); j++) {
								if(lFather.get(j)._field_FatherId == aProgen.get(i)) {
									if(GeneralValues.connect_father)
										writer.append(LinkFather(aParent.get(i), i));
								} else {
									if(GeneralValues.connect_mother) {
				    	    			int father = aPeoples.indexOf(lFather.get(j)._field_FatherId);	

				    	    			writer.append(LinkMother(father, i));
									} 
								}
							}
		        		}
		    
		    		    Log.e(TAG, "// связываю родителя(мать) с ребенком");
		        		// Same rule for mother links: the mother the child was reached through
		        		// uses LinkFather, other mothers use LinkMother.
		        		if (aMother.get(i) != 0) {
		    				List<DBMother> lMother = dbHelper.getListMother(aPeoples.get(i));
		    				for (int j = 0; j < lMother.size(); j++) {
		    					if(lMother.get(j)._field_MotherId == aProgen.get(i)) {
		    						if(GeneralValues.connect_father)
		    							writer.append(LinkFather(aParent.get(i), i));
		    					} else {
		    						if(GeneralValues.connect_mother) {
		    	    	    			int mother = aPeoples.indexOf(lMother.get(j)._field_MotherId);
		    	    	    			writer.append(LinkMother(mother, i));
		    						}
		    					}				    					
		    				}
		        		}
		    	    }		    	
		        }
			}


	        // Boxes are written after all lines, so in document order they paint over the line
	        // ends.
	        Log.e(TAG, "// Рисую ФИО"); 
    	    for (int i = 0; i < cnt_persons; i++) {
    	    	if (aBougth.get(i) != 0)
    	    		writer.append(DrawMenHTML(i));
    	    }
    	    
    	    // =======================================================================================
    		writer.append("</body></html>");
    	    // Closes the page; the finally block closes the writer once more on every exit path.
    	    writer.flush();
    	    writer.close();       	     		
    		
        } catch (IOException ignored) {
		    // A write failure still returns true, so the tracker sees normal completion.
		    toast(mResources.getString(R.string.msg_unable_save_file));
			return true;
		} finally {
		    if (writer != null) {
		        try {
		            writer.close();
		        } catch (IOException e) {
		            e.printStackTrace();
		        }
		    }
		}
		return true;
    }
    
    /**
     * Builds one person box: an outer div of class shadow at (aX1, aY1), 235 by 80 px, holding a
     * 220 by 65 inner block whose class follows gender (1 blockm, 2 blockw, else blockn), a 48 px
     * photo, the name and a date range; the person is read again from the database by id.
     */
    private String DrawMenHTML(int Index) {
    	String summary = "";
	    
    	int id = aPeoples.get(Index);
	    int x = aX1.get(Index);
	    int y = aY1.get(Index);
	    
	    DBPerson person = dbHelper.getPerson(id);
        String rodDat = "";
        summary = "<div class='shadow' style='POSITION: absolute; LEFT: " + x + "px; TOP: " + y + "px; WIDTH: " + (bW + shadow) + "px; HEIGHT: " + bH + "px'>";
        if(person._field_Gender == 1) {
        	summary += "<div class='blockm' style='POSITION: absolute; LEFT: 0px; TOP: 0px; WIDTH: " + tW + "px; HEIGHT: " + tH + "px'>";
        }
        else if(person._field_Gender == 2)
        	summary += "<div class='blockw' style='POSITION: absolute; LEFT: 0px; TOP: 0px; WIDTH: " + tW + "px; HEIGHT: " + tH + "px'>";
        else
        	summary += "<div class='blockn' style='POSITION: absolute; LEFT: 0px; TOP: 0px; WIDTH: " + tW + "px; HEIGHT: " + tH + "px'>";
        
        // Uses fotoPath + id + ".jpg" when that file exists, otherwise empty.png from mainPath; a
        // non-empty death date adds a black border either way.
        String PathFoto = GeneralValues.fotoPath + person._field_Id + ".jpg"; 
        File fotoFile = new File(PathFoto);
        if (fotoFile.exists()) {
        	if(!person._field_Death.isEmpty()) 
	        	summary += "<img src='file://" + PathFoto + "' align=left height='48' width='48' style='border:2px solid black'>";
        	else
	        	summary += "<img src='file://" + PathFoto + "' align=left height='48' width='48'>";
        	
        } else {
        	if(!person._field_Death.isEmpty())
	        	summary += "<img src='file://" + GeneralValues.mainPath + "empty.png' align=left height='48' width='48' style='border:2px solid black'>";
        	else
	        	summary += "<img src='file://" + GeneralValues.mainPath + "empty.png' align=left height='48' width='48'>";
        }
        
        // Date text: both dates give "(1900-1970)", birth only gives "(1900)", death only gives
        // "(..1970)", neither leaves it empty.
        if(!person._field_Birth.isEmpty() && !person._field_Death.isEmpty()) {
        	rodDat = (person._field_Birth + "-" + person._field_Death);
            rodDat = "(" + rodDat + ")";
        }
        else if (!person._field_Birth.isEmpty()) {
        	rodDat = person._field_Birth;
            rodDat = "(" + rodDat + ")";
        }
        else if (!person._field_Death.isEmpty()) {
        	rodDat = "(.." + person._field_Death + ")";
        }
    	summary += ("<font size=-1>" + person._field_Name);
    	summary += ("<br><i>" + rodDat + "</i></font>");		    	
        summary += ("</div>");		    	
        summary += ("</div>");		    	

        return summary;
    }
    
    
    /**
     * Records one placement: X1 is first moved off any box already in row Y1, then the current
     * global Bougth, Parens and Progen are stored, so callers must set those globals before
     * calling.
     */
    private void AddInfo(int Index, int X1, int Y1, int X2, int Y2, int Childe) { 
	    X1 = CheckedX(X1, Y1);
	    
	    aX1.set(Index, X1);
	    aY1.set(Index, Y1);
	    aX2.set(Index, X2);
	    aY2.set(Index, Y2);
		    
		aBougth.set(Index, Bougth);
		aParent.set(Index, Parens);
		aProgen.set(Index, Progen);
		aChilde.set(Index, Childe);
		
		// Grows GeneralValues.maxX/maxY from the anchor point; onPostExecute later replaces both.
		if(X2 > GeneralValues.maxX) GeneralValues.maxX = X2;
		if(Y2 > GeneralValues.maxY) GeneralValues.maxY = Y2;    
    }
    
    // сдвигает X, пока место в строке Y1 занято другим блоком
    private int CheckedX(int X1, int Y1) {
       	boolean Empty = false;
       	
        // A slot counts as taken when another box in the same row starts at or left of X1 and
        // within tW (220) px of it; positive X moves 225 px right and zero or negative X 225 px
        // left, widening XmaxR/XmaxL, and the scan restarts until a full pass finds no overlap,
        // e.g. a box at 220 turns X1 = 300 into 525.
        while (!Empty) {
            Empty = true;
        	for (int i = 0; i < cnt_persons; i++) {
            	if (aY1.get(i) == Y1 && X1 >= aX1.get(i) && X1 < aX1.get(i) + tW) {
            		Empty = false;
            		
            		if(X1 > 0){
            			X1 += 225;
                		if(X1 > XmaxR) XmaxR = X1; 
            		}else{
            			X1 -= 225;
                		if(X1 < XmaxL) XmaxL = X1; 
            		}
            		
            		break;
	            }
	        }
        }
        return X1;
    }
    
    
    private static int delta = 8;
    private static int LinWidth = 3;
    /**
     * Number of root branches placed on the right and left of the trunk by treesPerson; they set
     * trunk offset, spread and lane positions.
     */
    private static int cntR = 0;
    private static int cntL = 0;
    /**
     * After the coordinate pass maxX is the trunk X and maxY the tree height used by the drawing
     * helpers.
     */
    private static int maxX = 0;
    private static int maxY = 0;
    private static int curL = 0;
    private static int curR = 0;
    /**
     * Current recursion depth of ParentsChilds.
     */
    private static int level = 0;

    /**
     * Box geometry in px: outer block bH by bW, inner block tH by tW, cH the mid-height where
     * horizontal lines meet a box, cW = 115 the horizontal centre of a 230 px box, shadow the
     * extra outer width.
     */
    private static int bH = 80;
    private static int bW = 230;
    private static int tH = 65;
    private static int tW = 220;
    private static int cH = 35;
    private static int cW = 115;
    private static int shadow = 5;


    
	/**
	 * Bougth is the branch number written by AddInfo; Parens (index) and Progen (id) name the
	 * parent for the next AddInfo call.
	 */
	private static int Bougth = 0;
	private static int Parens = 0;
	private static int Progen = 0;
	/**
	 * Horizontal extents are kept per side (XmaxL goes negative, XmaxR positive) and YmaxL/YmaxR
	 * hold the lowest row used on each side.
	 */
	private static int XmaxL = 0;
	private static int YmaxL = 0;
	private static int XmaxR = 0;
	private static int YmaxR = 0;
    private static boolean one1 = false;
    private static boolean one2 = false;
	private static boolean testError = false;
    
    // Дерево от выбранного человека ==================================================================
    private void treePerson() {
		// Lays out one branch rooted at the selected person, placed at (30, 2) as branch 1 with
		// itself as parent.
		int id = GeneralValues.person._field_Id;
		
		int Index = aPeoples.indexOf(id);
	    Log.v("===", "=== treePerson() id = " + id);
	    Log.v("===", "=== treePerson() i = " + Index);
	    
		Bougth = 1;
		Parens = Index;
		Progen = 0;	        
		level = 0;

		ParentsChilds(30, 2, 0, 0, id, Index, true);
	}
        
    /**
     * Places Parent at (X1, Y1) and recursively lays out its children one row (110 px) lower; each
     * child's other parent and each remaining spouse go into Parent's row in 240 px steps. It
     * returns the last X used so the caller can continue the next sibling from there.
     */
    private int ParentsChilds(int X1, int Y1, int X2, int Y2, int Parent, int Index, boolean LeftRight) {
        Log.v("===", "=== ParentsChilds = " + persons.get(Index)._field_Name);
        
        level++;
        // qq's parity picks the side for each partner placed: starting at 0 means right first,
        // starting at -1 means left first (since -1 & 1 is 1); it rises per partner, so sides
        // alternate.
        int qq = 0;
        if(LeftRight) qq = 0;
        else qq = -1;
        
		// отметить родителя	
		AddInfo(Index, X1, Y1, X2, Y2, -1); 
			
		// Children ======================================================================================
		List<Integer> lChilds = new ArrayList<Integer>();
		// Children are gathered from both the Father and Mother tables, since Parent may be
		// recorded in either.
		List<DBFather> tFather = dbHelper.getChildFather(Parent);
		for (int j = 0; j < tFather.size(); j++) {
			lChilds.add(tFather.get(j)._field_PersonId);
			int i = aPeoples.indexOf(tFather.get(j)._field_PersonId);	 	 		 
		}
		List<DBMother> tMother = dbHelper.getChildMother(Parent);
		for (int j = 0; j < tMother.size(); j++) {
			lChilds.add(tMother.get(j)._field_PersonId);
			int i = aPeoples.indexOf(tMother.get(j)._field_PersonId);	 	 		 
		}

		// Spouse =================================================================================================
		List<Integer> lSpouse = new ArrayList<Integer>();
		// Spouses are collected now and removed below when they turn out to be a child's other
		// parent, so nobody is placed twice in this row.
		List<DBSpouse> lSpouseItem = dbHelper.getListSpouse(Parent);
		for (int j = 0; j < lSpouseItem.size(); j++) {
			lSpouse.add(lSpouseItem.get(j)._field_SpouseId);
			int spouse = aPeoples.indexOf(lSpouseItem.get(j)._field_SpouseId);	      
		}
			
		// Перебор детей ================================================================================
		int curX = X1;
		int curY = Y1;
		int minusX = X1;
		int plusX = X1;
		int lastX = X1;
		
		boolean isZero = true;
		boolean isFirst = true;
		int lastID = -1;
		int left = 0;
		int right = 0;
		
		// For each child, the child's other parents are placed first, then the child itself is
		// laid out by recursion.
		for (int j = 0; j < lChilds.size(); j++) {
		// =======================================================================================================
			List<Integer> lDoubleChilds = new ArrayList<Integer>();
			
			// Parents ====================================================================================================
			List<DBFather> mFather = dbHelper.getListFather(lChilds.get(j));
			for (int k = 0; k < mFather.size(); k++) {
				lDoubleChilds.add(mFather.get(k)._field_FatherId);
				int i = aPeoples.indexOf(mFather.get(k)._field_FatherId);	
			}
			List<DBMother> mMother = dbHelper.getListMother(lChilds.get(j));
			for (int k = 0; k < mMother.size(); k++) {
				lDoubleChilds.add(mMother.get(k)._field_MotherId);
				int i = aPeoples.indexOf(mMother.get(k)._field_MotherId);	
			}

			// Перебор родителей ========================================================================================
			for (int k = 0; k < lDoubleChilds.size(); k++) {
			// ===========================================================================================================
				int otherParent = lDoubleChilds.get(k);
				
				// сам родитель пропускается
				if (otherParent == Parent) continue;

				// Если это 2(ой) или более ребенок 
				if (lastID == otherParent) continue;
				
				// A partner who shares a child is taken out of the spouse list so the trailing
				// spouse loop does not place them again.
				int pr = lSpouse.indexOf(otherParent);
				if (pr > -1) lSpouse.remove(pr);
				
				// Left step: try X1 - left * 240 and keep it if the slot one step further left is
				// free; otherwise undo the step and walk right from X1 in 240 px steps until the
				// slot one row below is free, e.g. X1 = 30 first tries -210 and checks -450.
				if (!((qq & 1) == 0)) {				
                    left++;
					curX = X1 - (left * 240);
					
					if (EmptyXY(curX - 240, Y1)){				
						LeftRight = false;
	
                    }else{       
                    	left--;
		            	do{                            
		            		curX = X1 + (right * 240);
		            		right++;
				    	}while(!EmptyXY(curX, Y1 + 110));
                    	
						LeftRight = true;	
                    }
				}else {
                    // Mirror of the left step: try X1 + right * 240 and keep it if the slot one
                    // step further right is free; otherwise walk left until the slot one row below
                    // is free.
                    right++;		            		              					
					curX = X1 + (right * 240);
					
					if (EmptyXY(curX + 240, Y1)){				
						LeftRight = true;
                    }else{
                    	right--;
		            	do{
		            		left++;                            
		            		curX = X1 - (left * 240);
				    	}while(!EmptyXY(curX, Y1 + 110));
					    LeftRight = false;
                    }
				}	
                qq++;	
                
                // The partner is anchored to the previous partner on the same side (starting at
                // X1), and that side's marker then moves to the new X, chaining partners outward.
                if (LeftRight){
					AddInfo(aPeoples.indexOf(otherParent), curX, Y1, minusX, Y1, otherParent);                			
					minusX = curX;
                }else{
					AddInfo(aPeoples.indexOf(otherParent), curX, Y1, plusX, Y1, otherParent);
					plusX = curX;
                }
					
				
				// Only the partner placed last is remembered, so the skip above only catches
				// consecutive children of the same couple.
				lastID = otherParent;
				isFirst = true;
				lastX = curX;
			}
				
			// Текущим становится ребенок ==================================================================================
	    	Index = aPeoples.indexOf(lChilds.get(j));
				    	
            // Only the first child moves down a row; later children stay in that same row.
            if (isZero){
                curY += 110;
                isZero = false;
            }			
	        // isFirst is reset after every partner placement, so the extra 240 px step happens
	        // only when no new partner was placed for this child.
	        if (!isFirst){
	        	if (LeftRight)
	        		curX += 240;
	        	else
	        		curX -= 240;
			}else
				isFirst = false;
	        
			// The child's subtree is anchored to the last partner's X in the parent's row, and its
			// returned X becomes the start for the next sibling.
			curX = ParentsChilds(curX, curY, lastX, Y1, lChilds.get(j), Index, LeftRight);				
		}				// ===========================================================================================================
		
		// отмечаю жену в ветке
		for (int j = 0; j < lSpouse.size(); j++) {
			int i = lSpouse.get(j);
			int spouse = aPeoples.indexOf(i);
			
		    if (LeftRight){
				curX += 240;					
				AddInfo(spouse, curX, Y1, minusX, Y1, i);
				minusX = curX;
            }else{
				curX -= 240;					
				AddInfo(spouse, curX, Y1, plusX, Y1, i);
				plusX = curX;
            }
		    	
		}

		// Only YmaxR is widened here; this layout is always on one side.
		if(XmaxL > curX) XmaxL = curX;
		if(XmaxR < curX) XmaxR = curX;
		if(YmaxR < Y1) YmaxR = Y1;
		
		level--;  
		
	    return curX;
    } 
		
	// true, если на месте (X, Y) нет блока
    private static boolean EmptyXY(int X, int Y) {
    	// Unlike CheckedX this is an exact match on the top-left corner, not an overlap test.
    	boolean result = true;
		
    	for (int i = 0; i < cnt_persons; i++) {
    		if (X == aX1.get(i) && Y == aY1.get(i)){
    			result = false;
        		break;
	        } 
    	}
    	return result;
    }    
    

    
    // Деревья от людей без родителей ============================================================================================
	private void treesPerson() {
		// Each person with no recorded father and mother who passes the treeGender filter (0 any,
		// 1 only gender 1, 2 only gender 2) roots a new branch numbered by Bougth.
		int id = 0;
		
		// Resets the shared side flag so the first root always goes right.
		LeftRight = true;		
		for (int i = 0; i < cnt_persons; i++) {
		    if (!(aFather.get(i) != 0 || aMother.get(i) != 0)) {
		    	genderMatch = false;
		    	if (GeneralValues.treeGender == 0) { 
		    		genderMatch = true;
		    	}else 
		    		if (GeneralValues.treeGender == 1 && persons.get(i)._field_Gender == 1) {
		    			genderMatch = true;
	    	        }else
	    	        	if (GeneralValues.treeGender == 2 && persons.get(i)._field_Gender == 2)  {
			    			genderMatch = true;
		    	        }
		    	if (genderMatch){
	    			Bougth++;
	    			
	    			Parens = i;
	    			Progen = 0;
	    			id = aPeoples.get(i);
	    			
					if(LeftRight){
						// Roots alternate sides: right roots start at x = 220 and left roots at x
						// = -55, and each side's rows step 210 px, e.g. the third right root is at
						// y = 10 + 420 = 430.
						ParentsAlls(220, 10 + 210 * cntR, id, i, LeftRight);
						cntR++;
						LeftRight = false;
					}else{
						ParentsAlls(-55, 10 + 210 * cntL, id, i, LeftRight);
						cntL++;
						LeftRight = true;
					}
		    	}
		    }
		}
    }


    /**
     * Places one person and all descendants on one side of the trunk, each generation 265 px
     * further out and 105 px lower. Returns the X of the last placed descendant, or 0 when the
     * person already had a branch.
     */
    private int ParentsAlls(int X, int Y, int Parent, int Index, boolean LeftRight) {
    	int curX = X;
    	
		// уже размещен
		if (aBougth.get(Index) > 0) return 0;

		// отметить родителя	
		if(LeftRight){
			// Extents are tracked per side so the trunk offset and tree height in doInBackground
			// can use both.
			if(X > XmaxR) XmaxR = X;
			if(Y > YmaxR) YmaxR = Y;
	        	
		} else{
			if(X < XmaxL) XmaxL = X;
			if(Y > YmaxL) YmaxL  = Y;
		}
		// Roots and descendants here get anchor (0, 0) and aChilde 0.
		AddInfo(Index, X, Y, 0, 0, 0);
		
		// Children are gathered from both the Father and Mother tables, since Parent may be in
		// either.
		List<Integer> lChilds = new ArrayList<Integer>();
		List<DBFather> dFather = dbHelper.getChildFather(Parent);
		for (int i = 0; i < dFather.size(); i++) {
			lChilds.add(dFather.get(i)._field_PersonId);
		}
		List<DBMother> dMother = dbHelper.getChildMother(Parent);
		for (int i = 0; i < dMother.size(); i++) {
			lChilds.add(dMother.get(i)._field_PersonId);
		}

		// Children =====================================================================================================================================
		for (int i = 0; i < lChilds.size(); i++) {
			int curIndex = aPeoples.indexOf(lChilds.get(i));
			// The globals are reset before each child because the recursive call overwrites them
			// for its own children.
			Parens = Index;
			Progen = Parent;
		
			// Siblings continue from the last X the previous subtree returned, e.g. a root at 220
			// with two childless children places them at 485 and 750, both at Y + 105.
			if (LeftRight)
				curX = ParentsAlls(curX + 265, Y + 105, lChilds.get(i), curIndex, LeftRight);
			else
				curX = ParentsAlls(curX - 265, Y + 105, lChilds.get(i), curIndex, LeftRight);

			// уже размещенный ребенок: начинаю снова от X родителя
			if (curX == 0)
				curX = X;					
    	}
	
    	return curX;
    }    


    /**
     * counter is the progress total and pos the steps done, used by the fill loop's percentage.
     */
    private static long counter = 0;
    private static long pos = 0;

    /**
     * Shared side flag for treesPerson; ParentsAlls and ParentsChilds take their own parameter of
     * the same name.
     */
    private static boolean LeftRight = true;


    // Рисую =====================================================================================================
    private static int treeHeight = 0;
    /**
     * The trunk is one vertical 2 px line at x = maxX from the top, 70 px taller than the tree.
     */
    private String DrawTree() {
    	String summary = "";
	    // Рисую ствол
	    summary += ("<table bordercolor=#008000 style='POSITION: absolute; LEFT: " + maxX + "px; TOP: 0px; " +
				"BORDER-TOP: 0pt solid; BORDER-BOTTOM: 0pt solid; BORDER-RIGHT: 0pt solid; BORDER-LEFT: 2pt solid; WIDTH: 0px; " +
				"HEIGHT: " + (maxY + 70) + "px'><tr><td></td></tr></table>");
	    return summary;
    }
    
    /**
     * Ties a root box to the trunk with a vertical lane and a horizontal run to mid-height of the
     * box. Right-side roots use lane maxX + 1 + curR * 5 and left-side roots maxX - 1 - curL * 5,
     * and each call moves that side's counter one lane inward. E.g. maxX = 350, curR = 3, root at
     * (390, 10) gives lane 366, height 47 and a 25 px run.
     */
    private String LinkTree(int i) {
		String summary = "";
    	if (GeneralValues.typeDirectTree == 0) {
    	    if(aX1.get(i) > maxX){
    	    	summary += ("<table bordercolor=#008000 style='POSITION: absolute; " +
    				"LEFT: " + (maxX + 1 + (curR * 5))  + "px; TOP: 0px; " + 
    				"BORDER-TOP: 0pt solid; BORDER-BOTTOM: 0pt solid; BORDER-RIGHT: 0pt solid; BORDER-LEFT: 2pt solid; WIDTH: 0px; " +
    				"HEIGHT: " + (aY1.get(i) + cH + 2) + "px'><tr><td></td></tr></table>");	    	    	

        	    summary += ("<table bordercolor=#008000 style='POSITION: absolute; " +
        	    		"LEFT: " + (maxX + 1 + (curR * 5)) + "px; TOP: " + (aY1.get(i) + cH) + 
        	    		"px; BORDER-TOP: 2pt solid; BORDER-BOTTOM: 0pt solid; BORDER-RIGHT: 0pt solid; BORDER-LEFT: 0pt solid; WIDTH: " + 
        	    		(aX1.get(i) - maxX - (curR * 5)) + "px; HEIGHT: 0px'><tr><td></td></tr></table>");
        	    curR--;
    	    }else{
    	    	summary += ("<table bordercolor=#008000 style='POSITION: absolute; " +
        				"LEFT: " + (maxX - 1 - (curL * 5))  + "px; TOP: 0px; " + 
        				"BORDER-TOP: 0pt solid; BORDER-BOTTOM: 0pt solid; BORDER-RIGHT: 0pt solid; BORDER-LEFT: 2pt solid; WIDTH: 0px; " +
        				"HEIGHT: " + (aY1.get(i) + cH + 2) + "px'><tr><td></td></tr></table>");	    	    	

        	    summary += ("<table bordercolor=#008000 style='POSITION: absolute; " +
        	    		"LEFT: " + (aX1.get(i) + (bW + shadow)) + "px; TOP: " + (aY1.get(i) + cH) + 
        	    		"px; BORDER-TOP: 2pt solid; BORDER-BOTTOM: 0pt solid; BORDER-RIGHT: 0pt solid; BORDER-LEFT: 0pt solid; WIDTH: " + 
        	    		(maxX - 1 - aX1.get(i) - (bW + shadow - 2) - (curL * 5)) + "px; HEIGHT: 0px'><tr><td></td></tr></table>");
        	    curL--;
    	    }
    	    
    	}else{
    	    // Mirrored layout: the lane runs from the box's mid-height down to maxY + cH instead
    	    // of from the top.
    	    if(aX1.get(i) > maxX){
    	    	summary += ("<table bordercolor=#008000 style='POSITION: absolute; " +
    				"LEFT: " + (maxX + 1 + (curR * 5))  + "px; TOP: " + (aY1.get(i) + cH) + 
    				"px; " + "BORDER-TOP: 0pt solid; BORDER-BOTTOM: 0pt solid; BORDER-RIGHT: 0pt solid; BORDER-LEFT: 2pt solid; WIDTH: 0px; " +
    				"HEIGHT: " + (maxY - aY1.get(i) + cH) + "px'><tr><td></td></tr></table>");	    	    	

        	    summary += ("<table bordercolor=#008000 style='POSITION: absolute; " +
        	    		"LEFT: " + (maxX + 1 + (curR * 5)) + "px; TOP: " + (aY1.get(i) + cH) + 
        	    		"px; BORDER-TOP: 2pt solid; BORDER-BOTTOM: 0pt solid; BORDER-RIGHT: 0pt solid; BORDER-LEFT: 0pt solid; WIDTH: " + 
        	    		(aX1.get(i) - maxX) + "px; HEIGHT: 0px'><tr><td></td></tr></table>");
        	    
        	    curR--;
    	    }else{    	    	
    	    	summary += ("<table bordercolor=#008000 style='POSITION: absolute; " +
        				"LEFT: " + (maxX - 1 - (curL * 5))  + "px; TOP: " + (aY1.get(i) + cH) + 
        				"px; " + "BORDER-TOP: 0pt solid; BORDER-BOTTOM: 0pt solid; BORDER-RIGHT: 0pt solid; BORDER-LEFT: 2pt solid; WIDTH: 0px; " +
        				"HEIGHT: " + (maxY - aY1.get(i) + cH) + "px'><tr><td></td></tr></table>");	    	    	

    	    	summary += ("<table bordercolor=#008000 style='POSITION: absolute; " +
        	    		"LEFT: " + (aX1.get(i) + bW - (curL * 5)) + "px; TOP: " + (aY1.get(i) + cH) + 
        	    		"px; BORDER-TOP: 2pt solid; BORDER-BOTTOM: 0pt solid; BORDER-RIGHT: 0pt solid; BORDER-LEFT: 0pt solid; WIDTH: " + 
        	    		(maxX - 1 - aX1.get(i) - bW) + "px; HEIGHT: 0px'><tr><td></td></tr></table>");
    	    	curL--;
    	    }
    	}
    	
    	return summary;
    }
    
    /**
     * Links a child to the parent it was reached through: a vertical of bH - shadow (75 px) at the
     * child's centre (aX1 + cW) starting at the parent's mid-height, plus a horizontal at that
     * height from the parent's right edge when the parent is right of the trunk, otherwise from
     * the child's centre to the parent's left edge.
     */
    private String LinkFather(int dad, int i) {
		String summary = "";
	    // Рисую связь с отцом
    	if (GeneralValues.typeDirectTree == 0) {
        	if(aX1.get(dad) > maxX){
        	    summary += ("<table bordercolor=#008000 style='POSITION: absolute; " +
        		"LEFT: " + (aX1.get(i) + cW) + "px; TOP: " + (aY1.get(dad) + cH) + 
        		"px; BORDER-TOP: 0pt solid; BORDER-BOTTOM: 0pt solid; BORDER-RIGHT: 0pt solid; BORDER-LEFT: 2pt solid; WIDTH: 0px; HEIGHT: " + (bH - shadow) + "px'><tr><td></td></tr></table>");    	    
        	    
        	    summary += ("<table bordercolor=#008000 style='POSITION: absolute; " +
        	    	"LEFT: " + (aX1.get(dad) + bW) + "px; TOP: " + (aY1.get(dad) + cH) + 
        	    	"px; BORDER-TOP: 2pt solid; BORDER-BOTTOM: 0pt solid; BORDER-RIGHT: 0pt solid; BORDER-LEFT: 0pt solid; WIDTH: " + 
        	    	(aX1.get(i) - aX1.get(dad) - cW) + "px; HEIGHT: 0px'><tr><td></td></tr></table>");
        	}else{
        	    summary += ("<table bordercolor=#008000 style='POSITION: absolute; " +
        		"LEFT: " + (aX1.get(i) + cW) + "px; TOP: " + (aY1.get(dad) + cH) + 
        		"px; BORDER-TOP: 0pt solid; BORDER-BOTTOM: 0pt solid; BORDER-RIGHT: 0pt solid; BORDER-LEFT: 2pt solid; WIDTH: 0px; HEIGHT: " + (bH - shadow) + "px'><tr><td></td></tr></table>");    	    
        	    
        	    summary += ("<table bordercolor=#008000 style='POSITION: absolute; " +
        	    	"LEFT: " + (aX1.get(i) + cW) + "px; TOP: " + (aY1.get(dad) + cH) + 
        	    	"px; BORDER-TOP: 2pt solid; BORDER-BOTTOM: 0pt solid; BORDER-RIGHT: 0pt solid; BORDER-LEFT: 0pt solid; WIDTH: " + 
        	    	(aX1.get(dad) - aX1.get(i) - cW) + "px; HEIGHT: 0px'><tr><td></td></tr></table>");
        	}
    	}else{
        	// Mirrored layout: the vertical starts below the child's box (aY1 + bH) and is tH -
        	// shadow long, with 2 px more on the right side.
        	if(aX1.get(dad) > maxX){
        	    summary += ("<table bordercolor=#008000 style='POSITION: absolute; " +
                	"LEFT: " + (aX1.get(i) + cW) + "px; TOP: " + (aY1.get(i) + bH) + 
                	"px; BORDER-TOP: 0pt solid; BORDER-BOTTOM: 0pt solid; BORDER-RIGHT: 0pt solid; BORDER-LEFT: 2pt solid; WIDTH: 0px; HEIGHT: " + 
        	    	(tH - shadow + 2) + "px'><tr><td></td></tr></table>");	    		    
        	    
        	    summary += ("<table bordercolor=#008000 style='POSITION: absolute; " +
        	    	"LEFT: " + (aX1.get(dad) + bW) + "px; TOP: " + (aY1.get(dad) + cH) + 
        	    	"px; BORDER-TOP: 2pt solid; BORDER-BOTTOM: 0pt solid; BORDER-RIGHT: 0pt solid; BORDER-LEFT: 0pt solid; WIDTH: " + 
        	    	(aX1.get(i) - aX1.get(dad) - cW + 2) + "px; HEIGHT: 0px'><tr><td></td></tr></table>");
        	}else{
        	    summary += ("<table bordercolor=#008000 style='POSITION: absolute; " +
                	"LEFT: " + (aX1.get(i) + cW) + "px; TOP: " + (aY1.get(i) + bH) + 
                	"px; BORDER-TOP: 0pt solid; BORDER-BOTTOM: 0pt solid; BORDER-RIGHT: 0pt solid; BORDER-LEFT: 2pt solid; WIDTH: 0px; HEIGHT: " + 
        	    	(tH - shadow) + "px'><tr><td></td></tr></table>");
        	    
        	    summary += ("<table bordercolor=#008000 style='POSITION: absolute; " +
        	    		"LEFT: " + (aX1.get(i) + cW) + "px; TOP: " + (aY1.get(dad) + cH) + 
        	    		"px; BORDER-TOP: 2pt solid; BORDER-BOTTOM: 0pt solid; BORDER-RIGHT: 0pt solid; BORDER-LEFT: 0pt solid; WIDTH: " + 
        	    		(aX1.get(dad) - aX1.get(i) - cW) + "px; HEIGHT: 0px'><tr><td></td></tr></table>");
        	}
    	}
    	
    	return summary;
    }

    /**
     * Links a child to a second parent: a 15 px stub off the parent's outer side, a 10 px stub at
     * the child's centre, then a vertical and horizontal routed by which side of the trunk each
     * box is on and which sits lower.
     */
    private String LinkMother(int mom, int i){
		String summary = "";
		// Either box still unplaced (-1) yields no lines.
		if (aX1.get(mom) == -1 || aY1.get(mom) == -1 || aX1.get(i) == -1 || aY1.get(i) == -1) return summary;
		
    	if (GeneralValues.typeDirectTree == 0) {
        	if(aX1.get(mom) > maxX){
        	    summary += ("<table style='POSITION:absolute;LEFT:" + (aX1.get(mom) + (bW + shadow)) + "px;TOP:" + (aY1.get(mom) + cH) + 
        	    	    	"px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" +
        	    	    	15 + "px;HEIGHT:0px'><tr><td></td></tr></table>");
        	}else{
        	    summary += ("<table style='POSITION:absolute;LEFT:" + (aX1.get(mom) - 15) + "px;TOP:" + (aY1.get(mom) + cH) + 
        			        "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" + 
        	    	        15 + "px;HEIGHT:0px'><tr><td></td></tr></table>");
        	}
        	
        	if(aX1.get(i) > maxX){
        		summary += ("<table style='POSITION:absolute;LEFT:" + (aX1.get(i) + cW + 2) + "px;TOP:" + (aY1.get(i) - 10) + 
                	   	    	  "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" + 
                	    	      10 + "px'><tr><td></td></tr></table>");
        	}else{
        		summary += ("<table style='POSITION:absolute;LEFT:" + (aX1.get(i) + cW - 2) + "px;TOP:" + (aY1.get(i) - 10) + 
                	   	    	  "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" + 
                	    	      10 + "px'><tr><td></td></tr></table>");
        	}

        	// Four cases: parent right and child left, parent left and child right, both right,
        	// both left; a box exactly at maxX matches none of them, so only the two stubs are
        	// drawn.
        	if(aX1.get(mom) > maxX && aX1.get(i) < maxX){
        		// Picks where the vertical starts: at the child's row when the parent is at or
        		// below it, else at the parent's mid-height.
        		if(aY1.get(mom) >= aY1.get(i)){
            		summary += ("<table style='POSITION:absolute;LEFT:" + (aX1.get(mom) + bW + shadow + 15) + "px;TOP:" + (aY1.get(i) - 10) + 
            		    	    	  "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" + 
            		    	    	  (aY1.get(mom) - aY1.get(i) + (cH + 10) + 2) + "px'><tr><td></td></tr></table>");
            		
            		summary += ("<table style='POSITION:absolute;LEFT:" + (aX1.get(i) + cW) + "px;TOP:" + (aY1.get(i) - 10) + 
            			    	  "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" + 
            			    	  (aX1.get(mom) + (cW + shadow + 15) - aX1.get(i) + 2) + "px;HEIGHT:0px'><tr><td></td></tr></table>");
        		}else{
            		summary += ("<table style='POSITION:absolute;LEFT:" + (aX1.get(mom) + bW + shadow + 15) + "px;TOP:" + (aY1.get(mom) + cH) + 
            		    	    	  "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" + 
            		    	    	  (aY1.get(i) - aY1.get(mom) - (cH + 10) + 2) + "px'><tr><td></td></tr></table>");
            		
            		summary += ("<table style='POSITION:absolute;LEFT:" + (aX1.get(i) + cW) + "px;TOP:" + (aY1.get(i) - 10) + 
            			    	  "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" + 
            			    	  (aX1.get(mom) + (cW + shadow + 15) - aX1.get(i) + 2) + "px;HEIGHT:0px'><tr><td></td></tr></table>");
        		}
    		}else if(aX1.get(mom) < maxX && aX1.get(i) > maxX){
        		if(aY1.get(mom) >= aY1.get(i)){
            		summary += ("<table style='POSITION:absolute;LEFT:" + (aX1.get(mom) - 15) + "px;TOP:" + (aY1.get(i) - 10) + 
            		    	    	  "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" + 
            		    	    	  (aY1.get(mom) - aY1.get(i) + (cH + 10)) + "px'><tr><td></td></tr></table>");
            		
            		summary += ("<table style='POSITION:absolute;LEFT:" + (aX1.get(mom) - 15) + "px;TOP:" + (aY1.get(i) - 10) + 
            			    	  "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" + 
            			    	  (aX1.get(i) - aX1.get(mom) + (cW + shadow + 10)) + "px;HEIGHT:0px'><tr><td></td></tr></table>");
        		}else{
            		summary += ("<table style='POSITION:absolute;LEFT:" + (aX1.get(mom) - 15) + "px;TOP:" + (aY1.get(mom) + cH) + 
            		    	    	  "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" + 
            		    	    	  (aY1.get(i) - aY1.get(mom) - (cH + 10)) + "px'><tr><td></td></tr></table>");
            		
            		summary += ("<table style='POSITION:absolute;LEFT:" + (aX1.get(mom) - 15) + "px;TOP:" + (aY1.get(i) - 10) + 
            			    	  "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" + 
            			    	  (aX1.get(i) - aX1.get(mom) + (cW + shadow + 10)) + "px;HEIGHT:0px'><tr><td></td></tr></table>");
        		}
    		}else if(aX1.get(mom) > maxX && aX1.get(i) > maxX){
    			// Both on the right: the horizontal runs leftward to the child when the parent's
    			// centre reaches within 15 px of the child's left side, otherwise rightward from
    			// the parent's outer lane.
    			if(aX1.get(mom) + cW >= aX1.get(i) - 15){
            		if(aY1.get(mom) >= aY1.get(i)){
                		summary += ("<table style='POSITION:absolute;LEFT:" + (aX1.get(mom) + 248) + "px;TOP:" + (aY1.get(i) - 10) + 
                	    	    	  "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" + 
                	    	    	  (aY1.get(mom) - aY1.get(i) + 45) + "px'><tr><td></td></tr></table>");
                		
                		summary += ("<table style='POSITION:absolute;LEFT:" + (aX1.get(i) + cW) + "px;TOP:" + (aY1.get(i) - 10) + 
                			    	  "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" + 
                			    	  (aX1.get(mom) + 133 - aX1.get(i)) + "px;HEIGHT:0px'><tr><td></td></tr></table>");
            		}else{
                		summary += ("<table style='POSITION:absolute;LEFT:" + (aX1.get(mom) + 248) + "px;TOP:" + (aY1.get(mom) + 35) + 
                	    	    	  "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" + 
                	    	    	  (aY1.get(i) - aY1.get(mom) + 45) + "px'><tr><td></td></tr></table>");
                		
                		summary += ("<table style='POSITION:absolute;LEFT:" + (aX1.get(i) + cW) + "px;TOP:" + (aY1.get(i) - 10) + 
                			    	  "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" + 
                			    	  (aX1.get(mom) + 133 - aX1.get(i)) + "px;HEIGHT:0px'><tr><td></td></tr></table>");
            		}
    			}else{
            		if(aY1.get(mom) >= aY1.get(i)){
                		summary += ("<table style='POSITION:absolute;LEFT:" + (aX1.get(mom) + 248) + "px;TOP:" + (aY1.get(i) - 10) + 
                	    	    	  "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" + 
                	    	    	  (aY1.get(mom) - aY1.get(i) + 45) + "px'><tr><td></td></tr></table>");
                		
                		summary += ("<table style='POSITION:absolute;LEFT:" + (aX1.get(mom) + 248) + "px;TOP:" + (aY1.get(i) - 10) + 
                			    	  "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" + 
                			    	  (aX1.get(i) - 133 - aX1.get(mom)) + "px;HEIGHT:0px'><tr><td></td></tr></table>");
            		}else{
                		summary += ("<table style='POSITION:absolute;LEFT:" + (aX1.get(mom) + 248) + "px;TOP:" + (aY1.get(i) - 10) + 
                	    	    	  "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" + 
                	    	    	  (aY1.get(mom) - aY1.get(i) + 45) + "px'><tr><td></td></tr></table>");
                		
                		summary += ("<table style='POSITION:absolute;LEFT:" + (aX1.get(mom) + 248) + "px;TOP:" + (aY1.get(i) - 10) + 
                			    	  "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" + 
                			    	  (aX1.get(i) - 133 - aX1.get(mom)) + "px;HEIGHT:0px'><tr><td></td></tr></table>");
            		}
    			}
	    	}else if(aX1.get(mom) < maxX && aX1.get(i) < maxX){
    			// Both on the left: when the parent's outer lane lies right of the child's centre
    			// the horizontal ends at the child's centre, otherwise it starts at the lane and
    			// runs right.
    			if(aX1.get(mom) - 15 >= aX1.get(i) + cW){
            		if(aY1.get(mom) >= aY1.get(i)){
                		summary += ("<table style='POSITION:absolute;LEFT:" + (aX1.get(mom) - 15) + "px;TOP:" + (aY1.get(i) - 10) + 
                	    	    	  "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" + 
                	    	    	  (aY1.get(mom) - aY1.get(i) + 45) + "px'><tr><td></td></tr></table>");
                		
                		summary += ("<table style='POSITION:absolute;LEFT:" + (aX1.get(i) + cW) + "px;TOP:" + (aY1.get(i) - 10) + 
                			    	  "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" + 
                			    	  (aX1.get(mom) - aX1.get(i) - 128) + "px;HEIGHT:0px'><tr><td></td></tr></table>");
            		}else{
                		summary += ("<table style='POSITION:absolute;LEFT:" + (aX1.get(mom) - 15) + "px;TOP:" + (aY1.get(mom) + 35) + 
                	    	    	  "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" + 
                	    	    	  (aY1.get(i) - aY1.get(mom) - 45) + "px'><tr><td></td></tr></table>");
                		
                		summary += ("<table style='POSITION:absolute;LEFT:" + (aX1.get(i) + cW) + "px;TOP:" + (aY1.get(i) - 10) + 
                			    	  "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" + 
                			    	  (aX1.get(mom) - aX1.get(i) - 128) + "px;HEIGHT:0px'><tr><td></td></tr></table>");
            		}
    			}else{
            		if(aY1.get(mom) >= aY1.get(i)){
                		summary += ("<table style='POSITION:absolute;LEFT:" + (aX1.get(mom) - 15) + "px;TOP:" + (aY1.get(i) - 10) + 
                	    	    	  "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" + 
                	    	    	  (aY1.get(mom) - aY1.get(i) + 45) + "px'><tr><td></td></tr></table>");
                		
                		summary += ("<table style='POSITION:absolute;LEFT:" + (aX1.get(mom) - 15) + "px;TOP:" + (aY1.get(i) - 10) + 
                			    	  "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" + 
                			    	  (aX1.get(i) - aX1.get(mom) + 130) + "px;HEIGHT:0px'><tr><td></td></tr></table>");
            		}else{
                		summary += ("<table style='POSITION:absolute;LEFT:" + (aX1.get(mom) - 15) + "px;TOP:" + (aY1.get(mom) + 35) + 
                	    	    	  "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" + 
                	    	    	  (aY1.get(i) - aY1.get(mom) - 45) + "px'><tr><td></td></tr></table>");
                		
                		summary += ("<table style='POSITION:absolute;LEFT:" + (aX1.get(mom) - 15) + "px;TOP:" + (aY1.get(i) - 10) + 
                			    	  "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" + 
                			    	  (aX1.get(i) - aX1.get(mom) + 130) + "px;HEIGHT:0px'><tr><td></td></tr></table>");
            		}
    			}
	    	}

    	}else{
        	// Mirrored layout: the parent stub sits 2 px above mid-height, the child stub hangs
        	// below the child's box, and horizontals run at aY1 + 90 under the child.
        	if(aX1.get(mom) > maxX){
        	    summary += ("<table style='POSITION:absolute;LEFT:" + (aX1.get(mom) + bW + 2) + "px;TOP:" + (aY1.get(mom) + cH - 2) + 
        	    	    	"px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" +
        	    	    	15 + "px;HEIGHT:0px'><tr><td></td></tr></table>");
        	}else{
        	    summary += ("<table style='POSITION:absolute;LEFT:" + (aX1.get(mom) - 15) + "px;TOP:" + (aY1.get(mom) + cH - 2) + 
        			        "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" + 
        	    	        15 + "px;HEIGHT:0px'><tr><td></td></tr></table>");
        	}
        	
        	if(aX1.get(i) > maxX){
        		summary += ("<table style='POSITION:absolute;LEFT:" + (aX1.get(i) + cW + 2) + "px;TOP:" + (aY1.get(i) + bH) + 
                	   	    	  "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" + 
                	    	      10 + "px'><tr><td></td></tr></table>");
        	}else{
        		summary += ("<table style='POSITION:absolute;LEFT:" + (aX1.get(i) + cW - 2) + "px;TOP:" + (aY1.get(i) + bH) + 
                	   	    	  "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" + 
                	    	      10 + "px'><tr><td></td></tr></table>");
        	}
        	
           	// Here the first case also accepts a parent exactly at maxX, unlike the non-mirrored
           	// branch.
           	if(aX1.get(mom) >= maxX && aX1.get(i) < maxX){
        		if(aY1.get(mom) >= aY1.get(i)){
        			summary += ("<table style='POSITION:absolute;LEFT:" + (aX1.get(mom) + 245 + 1) + "px;TOP:" + (aY1.get(i) + 90) + 
            		    	    	  "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" + 
            		    	    	  (aY1.get(mom) - aY1.get(i) - 60 + shadow) + "px'><tr><td></td></tr></table>");
            		
            		summary += ("<table style='POSITION:absolute;LEFT:" + (aX1.get(i) + 115 - 2) + "px;TOP:" + (aY1.get(i) + 90) + 
            			    	  "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" + 
            			    	  (aX1.get(mom) + 135 - aX1.get(i)) + "px;HEIGHT:0px'><tr><td></td></tr></table>");
        		}else{
        			summary += ("<table style='POSITION:absolute;LEFT:" + (aX1.get(mom) + 245) + "px;TOP:" + (aY1.get(mom) + 35 - 2) + 
            		    	    	  "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" + 
            		    	    	  (aY1.get(i) - aY1.get(mom) + 60 - 1) + "px'><tr><td></td></tr></table>");
            		
            		summary += ("<table style='POSITION:absolute;LEFT:" + (aX1.get(i) + 110 + 3) + "px;TOP:" + (aY1.get(i) + 90) + 
            			    	  "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" + 
            			    	  (aX1.get(mom) + 135 - aX1.get(i) - 1) + "px;HEIGHT:0px'><tr><td></td></tr></table>");
        		}
    		}else if(aX1.get(mom) < maxX && aX1.get(i) > maxX){
        		if(aY1.get(mom) > aY1.get(i)){
            		summary += ("<table style='POSITION:absolute;LEFT:" + (aX1.get(mom) - 15) + "px;TOP:" + (aY1.get(i) + 90) + 
            		    	    	  "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" + 
            		    	    	  (aY1.get(mom) - aY1.get(i) - 60 + shadow) + "px'><tr><td></td></tr></table>");
            		
            		summary += ("<table style='POSITION:absolute;LEFT:" + (aX1.get(mom) - 15) + "px;TOP:" + (aY1.get(i) + 90) + 
            			    	  "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" + 
            			    	  (aX1.get(i) - aX1.get(mom) + 135) + "px;HEIGHT:0px'><tr><td></td></tr></table>");
        		}else{
            		summary += ("<table style='POSITION:absolute;LEFT:" + (aX1.get(mom) - 15) + "px;TOP:" + (aY1.get(mom) + 35) + 
            		    	    	  "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" + 
            		    	    	  (aY1.get(i) - aY1.get(mom) + 55 + 1) + "px'><tr><td></td></tr></table>");
            		
            		summary += ("<table style='POSITION:absolute;LEFT:" + (aX1.get(mom) - 15) + "px;TOP:" + (aY1.get(i) + 90) + 
            			    	  "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" + 
            			    	  (aX1.get(i) - aX1.get(mom) + 135 - 1) + "px;HEIGHT:0px'><tr><td></td></tr></table>");
        		}
    		}else if(aX1.get(mom) > maxX && aX1.get(i) > maxX){
    			if(aX1.get(mom) + 115 >= aX1.get(i) - 15){
            		if(aY1.get(mom) >= aY1.get(i)){
                		summary += ("<table style='POSITION:absolute;LEFT:" + (aX1.get(mom) + 245) + "px;TOP:" + (aY1.get(i) + 90 - 1) + 
                	    	    	  "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" + 
                	    	    	  (aY1.get(mom) - aY1.get(i) - 60 - shadow) + "px'><tr><td></td></tr></table>");
                		
                		summary += ("<table style='POSITION:absolute;LEFT:" + (aX1.get(i) + cW) + "px;TOP:" + (aY1.get(i) + 90 - 1) + 
                			    	  "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" + 
                			    	  (aX1.get(mom) + 135 - aX1.get(i) - 3) + "px;HEIGHT:0px'><tr><td></td></tr></table>");
            		}else{
                		summary += ("<table style='POSITION:absolute;LEFT:" + (aX1.get(mom) + 245) + "px;TOP:" + (aY1.get(mom) + 35 - 1) + 
                	    	    	  "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" + 
                	    	    	  (aY1.get(i) - aY1.get(mom) + 60 - shadow) + "px'><tr><td></td></tr></table>");
                		
                		summary += ("<table style='POSITION:absolute;LEFT:" + (aX1.get(i) + cW) + "px;TOP:" + (aY1.get(i) + 90 - 1) + 
                			    	  "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" + 
                			    	  (aX1.get(mom) + 135 - aX1.get(i) - 3) + "px;HEIGHT:0px'><tr><td></td></tr></table>");
            		}
    			}else{
            		if(aY1.get(mom) >= aY1.get(i)){
                		summary += ("<table style='POSITION:absolute;LEFT:" + (aX1.get(mom) + 245) + "px;TOP:" + (aY1.get(mom) + 35 - 1) + 
                	    	    	  "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" + 
                	    	    	  (aY1.get(mom) - aY1.get(i) + 60 - shadow) + "px'><tr><td></td></tr></table>");
                		
                		summary += ("<table style='POSITION:absolute;LEFT:" + (aX1.get(mom) + 245) + "px;TOP:" + (aY1.get(i) + 90 - 1) + 
                			    	  "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" + 
                			    	  (aX1.get(i) - 135 - aX1.get(mom) + shadow + 4) + "px;HEIGHT:0px'><tr><td></td></tr></table>");
            		}else{
                		summary += ("<table style='POSITION:absolute;LEFT:" + (aX1.get(mom) + 245) + "px;TOP:" + (aY1.get(mom) + 35 - 1) + 
                	    	    	  "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" + 
                	    	    	  (aY1.get(i) - aY1.get(mom) + 60 - shadow) + "px'><tr><td></td></tr></table>");
                		
                		summary += ("<table style='POSITION:absolute;LEFT:" + (aX1.get(mom) + 245) + "px;TOP:" + (aY1.get(i) + 90 - 1) + 
                			    	  "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" + 
                			    	  (aX1.get(i) - 135 - aX1.get(mom) + shadow + 4) + "px;HEIGHT:0px'><tr><td></td></tr></table>");
            		}
    			}
	    	}else if(aX1.get(mom) < maxX && aX1.get(i) < maxX){
    			if(aX1.get(mom) - 15 >= aX1.get(i) + cW){
            		if(aY1.get(mom) >= aY1.get(i)){
                		summary += ("<table style='POSITION:absolute;LEFT:" + (aX1.get(mom) - 15) + "px;TOP:" + (aY1.get(i) + 90) + 
                	    	    	  "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" + 
                	    	    	  (aY1.get(mom) - aY1.get(i) - 60 + shadow) + "px'><tr><td></td></tr></table>");
                		
                		summary += ("<table style='POSITION:absolute;LEFT:" + (aX1.get(i) + 115 - 2) + "px;TOP:" + (aY1.get(i) + 90) + 
                			    	  "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" + 
                			    	  (aX1.get(mom) - aX1.get(i) - 135 + shadow + 2) + "px;HEIGHT:0px'><tr><td></td></tr></table>");
            		}else{
                		summary += ("<table style='POSITION:absolute;LEFT:" + (aX1.get(mom) - 15) + "px;TOP:" + (aY1.get(mom) + 35) + 
                	    	    	  "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" + 
                	    	    	  (aY1.get(i) - aY1.get(mom) + 60 - 3) + "px'><tr><td></td></tr></table>");
                		
                		summary += ("<table style='POSITION:absolute;LEFT:" + (aX1.get(i) + 115 - 2) + "px;TOP:" + (aY1.get(i) + 90) + 
                			    	  "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" + 
                			    	  (aX1.get(mom) - aX1.get(i) - 135 + shadow + 2) + "px;HEIGHT:0px'><tr><td></td></tr></table>");
            		}
    			}else{
            		if(aY1.get(mom) >= aY1.get(i)){
                		summary += ("<table style='POSITION:absolute;LEFT:" + (aX1.get(i) - 15) + "px;TOP:" + (aY1.get(i) + 90) + 
                	    	    	  "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" + 
                	    	    	  (aY1.get(mom) - aY1.get(i) - 39) + "px'><tr><td></td></tr></table>");
                		
                		summary += ("<table style='POSITION:absolute;LEFT:" + (aX1.get(mom) - 15) + "px;TOP:" + (aY1.get(i) + 90) + 
                			    	  "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" + 
                			    	  (aX1.get(i) - aX1.get(mom) + 135) + "px;HEIGHT:0px'><tr><td></td></tr></table>");
            		}else{
                		summary += ("<table style='POSITION:absolute;LEFT:" + (aX1.get(mom) - 15) + "px;TOP:" + (aY1.get(mom) + 35) + 
                	    	    	  "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" + 
                	    	    	  (aY1.get(i) - aY1.get(mom) + 56) + "px'><tr><td></td></tr></table>");
                		
                		summary += ("<table style='POSITION:absolute;LEFT:" + (aX1.get(mom) - 15) + "px;TOP:" + (aY1.get(i) + 90) + 
                			    	  "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" + 
                			    	  (aX1.get(i) - aX1.get(mom) + 135 - 3) + "px;HEIGHT:0px'><tr><td></td></tr></table>");
            		}
    			}
    		}
    	}
    	
    	return summary;
    }

	/**
	 * Returns an empty string in both orientations, adding nothing to the page.
	 */
	@SuppressWarnings("unused")
	private String LinkSpouse() {
		if (GeneralValues.typeDirectTree == 0) {

		}else{

        }
		return "";
	}
}
