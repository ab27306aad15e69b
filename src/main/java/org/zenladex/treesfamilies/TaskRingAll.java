/*
 * Builds an HTML family-tree report in a background task and writes it to the temporary file at
 * GeneralValues.fileTemp. doInBackground loads every Family and Person row into static lists
 * through the inner DatabaseHelper. It then checks that each person's gender is 1 or 2 and, if any
 * is not, writes only a list of the offending names. Otherwise it draws either one chosen person's
 * ancestors or descendants, or the descendants of every person who has no parent records. The
 * recursive ParentsLo/ParentsHi walks share the static level and levelHtml, which build one HTML
 * row per generation. Progress strings go to an IProgressTracker that can be attached or detached
 * at any time.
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

public final class TaskRingAll extends AsyncTask<Void, String, Boolean> {

	/**
	 * Created fresh in each doInBackground run; the static recursive walks reach the database
	 * through this field.
	 */
	private static DatabaseHelper dbHelper;
	/**
	 * Static, so the lists loaded by one task stay visible to later instances until the next load
	 * clears them.
	 */
	private static List<DBFamily> familys = new ArrayList<DBFamily>();
	private static List<DBPerson> persons = new ArrayList<DBPerson>();
	/**
	 * Row count of the most recent query, used as the divisor for the percentage in that query's
	 * progress messages; every query method overwrites it.
	 */
	private static Integer countView;

	/**
	 * Number of loaded persons; set by getListPerson and again in doInBackground.
	 */
	private static int cnt_persons;

	/**
	 * One HTML string per generation: index 0 holds the root person, index 1 the next generation,
	 * and so on. Each entry is a run of td cells.
	 */
	private static ArrayList<String> levelHtml;
	/**
	 * Current generation index during a walk; it starts at -1, becomes 0 for the root, and goes up
	 * and down by one around each recursive step.
	 */
	private static int level;

	/**
	 * Holds only the header text and the opening center tag; the report body is written to the
	 * file.
	 */
	private static String summary = "";

	protected final Resources mResources;
	/**
	 * Null while no tracker is attached; onCancelled and onPostExecute also set it back to null.
	 */
	private IProgressTracker mProgressTracker;
	private String mProgressMessage;
	/**
	 * Stays null until onPostExecute, so setProgressTracker can tell whether the task has already
	 * finished.
	 */
	private Boolean mResult;
	private Context mContext;
	private static SharedPreferences mSettings;
	public static FileWriter writer;
	public static File f;
	private static String html = "";
	private static boolean testError = false;

	/**
	 * The settings are kept in a static field, so the last constructed task decides where
	 * onPostExecute saves its text.
	 */
	public TaskRingAll(Resources pResources, Context pContext, SharedPreferences pSettings) {
		mResources = pResources;
		mContext = pContext;
		mSettings = pSettings;
		mProgressMessage = pResources.getString(R.string.task_starting);
	}

	/**
	 * A tracker attached late at once receives the last progress message and, if the task has
	 * already finished, its completion call, so reattaching does not lose state.
	 */
	public void setProgressTracker(final IProgressTracker pProgressTracker) {
		mProgressTracker = pProgressTracker;
		if (mProgressTracker != null) {
			mProgressTracker.onProgress(mProgressMessage);
			if (mResult != null) {
				mProgressTracker.onComplete();
			}
		}
	}

	@Override
	protected void onCancelled() {
		mProgressTracker = null;
	}

	/**
	 * Caches the message so that a tracker attached later can replay it through
	 * setProgressTracker.
	 */
	@Override
	protected void onProgressUpdate(final String... pValues) {
		mProgressMessage = pValues[0];

		if (mProgressTracker != null) {
			mProgressTracker.onProgress(mProgressMessage);
		}
	}

	/**
	 * Runs on the UI thread before doInBackground; it gives the walk an empty levelHtml, which
	 * ringPerson relies on because it does not clear the list itself.
	 */
	@Override
	protected void onPreExecute() {
		// Header
		summary = GeneralUtils.BeginHTML();
		summary = summary + "<center>";
		
		levelHtml = new ArrayList<String>();
	}

	/**
	 * Saves summary under the key "HTML" and signals completion only when a tracker is attached;
	 * after that the tracker is detached either way.
	 */
	@Override
	protected void onPostExecute(final Boolean pResult) {
		mResult = pResult;
		if (mProgressTracker != null) {
			SharedPreferences.Editor prefEditor = mSettings.edit();
			prefEditor.putString("HTML", summary);
			prefEditor.commit();
			mProgressTracker.onComplete();
		}
		mProgressTracker = null;
	}

	/**
	 * Returns false on cancellation or a file error, and true otherwise, including when the gender
	 * check fails or runDone stops the run early.
	 */
	@Override
	protected Boolean doInBackground(Void... params) {
		dbHelper = new DatabaseHelper(mContext);
		
		// Families must be loaded before persons; each loader opens and closes the database by
		// itself.
		dbHelper.getListFamily();
		dbHelper.getListPerson();
		
		cnt_persons = persons.size();
		
		// Using file 		
		try {
			// Any old report is deleted first, so the writer always starts an empty file.
			f = new File(GeneralValues.fileTemp);
			if (f.exists()) {f.delete();}
			writer = new FileWriter(new File(GeneralValues.fileTemp));
			
			// Header
			summary = GeneralUtils.BeginHTML();
			summary = summary + "<center>";
			writer.append(summary);
			
			// TEST
			// gender
			testError = false;
			ArrayList<String> lst = new ArrayList<String>();
			// Progress is i*100/cnt_persons, so with 20 persons, i=5 reports 25 percent; the loop
			// body never runs when cnt_persons is 0, so it never divides by zero.
			for (int i = 0; i < cnt_persons; i++) {
				// A set GeneralValues.runDone ends the task as successful, leaving the file with
				// only what has been written so far.
				if (GeneralValues.runDone) {writer.close(); return true;}
				
				if (isCancelled()) {writer.close(); return false;}
				
				// progress
				publishProgress(mResources.getString(R.string.task_testing, i * 100 / cnt_persons));
				
				// test gender
				if (!((persons.get(i)._field_Gender == 1) || (persons.get(i)._field_Gender == 2))) {
					// The check goes through every person before stopping, so the file lists all
					// invalid genders at once.
					writer.append(persons.get(i)._field_Name + " = <b>" + mResources.getString(R.string.field_gender) + "<i>???</i></b><br>");
					testError = true;
				}
			}
			lst.clear();
			
			// On a failed check the report holds only the error lines, and none of the trees is
			// drawn.
			if (testError) {
				writer.append("</body></html>");
				writer.flush();
				writer.close();
				return true;
			}
			
			// show all
			if (GeneralValues.view_person == 3) {
				// Mode 3 draws a ring around the single GeneralValues.person; modes 0, 1 and 2
				// below all draw every root's descendants, and any other value writes an empty
				// body.
				ringPerson(GeneralValues.person);
			} else {
				if (GeneralValues.view_person == 2) {
					ringAllPerson();
				} else {
					if (GeneralValues.view_person == 1) {
						ringAllPerson();
					} else {
						if (GeneralValues.view_person == 0) {
							ringAllPerson();
						}
					}
				}
			}
			writer.append("</center>");

			// FOOTER
			writer.append("</body></html>");
			
			writer.flush();
			writer.close();
		} catch (IOException e) {
			toast(mResources.getString(R.string.msg_unable_save_file));
			// The writer may be null if opening the file failed, so close is only tried when it
			// exists.
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
			return false;
		}
		
		return true;
	}

	/**
	 * A root is a person with no father and no mother record. Each root that passes the gender
	 * filter (treeGender 0 accepts everyone) gets its own descendant ring. This makes two queries
	 * per person.
	 */
	private void ringAllPerson() {
        for (int iPer = 0; iPer < cnt_persons; iPer++) {
        	if ((GeneralValues.treeGender == 0) || (GeneralValues.treeGender == persons.get(iPer)._field_Gender)) {
        		// нет отца, нет матери
	        	int _personId = persons.get(iPer)._field_Id;
        		List<DBFather> father = dbHelper.getListFather(_personId);
        		List<DBMother> mother = dbHelper.getListMother(_personId);
				if ((father.size() == 0) && (mother.size() == 0)) {
	                ringsPerson(persons.get(iPer));
	            }
        	}
       	}
	}

	/**
	 * Draws one root's descendants as nested tables: every generation opens one table with a
	 * border that widens by 2 px per level. Example: root A with children B and C, where B has
	 * child D, gives rows "1. A", "2. B C", "3. D", with borders of 2, 4 and 6 px, and then three
	 * closing tags.
	 */
	private void ringsPerson(DBPerson person) {
        level = -1;
        // The list is reused across roots, so it must be cleared here or an earlier root's
        // generations would leak into this ring.
        levelHtml.clear();
        levelHtml.add("");
        levelHtml.set(level+1, "<td>" + DrawMenRing(person) + "</td>");
        level++;
       	ParentsHi(person);
       	// All tables are opened first, one inside the other, and the second loop closes them, so
       	// the count of opened and closed tags always matches levelHtml.size().
       	for (int i = 0; i < levelHtml.size(); i++) {
            try {
                writer.append("<table style='border: " + (i+1)*2 + "px solid green; background: silver; padding: 10px'>");
                writer.append("<tr><td bordercolor=Green bordercolordark=teal align=center valign=center>");
                writer.append("<table><tr><td>" + (i+1) + ".</td>" + levelHtml.get(i)+ "</tr></table>");
            } catch (IOException e) {
                e.printStackTrace();
            }
       	}
	    for (int i = 0; i < levelHtml.size(); i++) {
	        try {
	        	writer.append("</td></tr></table>");
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	}

	/**
	 * typeDirectTree 0 walks up through the parents with ParentsLo; any other value walks down
	 * through the children with ParentsHi. Both start from the same root row and use the same
	 * nested-table output as ringsPerson.
	 */
	private void ringPerson(DBPerson person) {
        level = -1;
        if (GeneralValues.typeDirectTree == 0) {
	        levelHtml.add("");
	        levelHtml.set(level+1, "<td>" + DrawMenRing(person) + "</td>");
	        level++;
	       	ParentsLo(person);
        } else {
	        levelHtml.add("");
	        levelHtml.set(level+1, "<td>" + DrawMenRing(person) + "</td>");
	        level++;
	       	ParentsHi(person);
        }
        for (int i = 0; i < levelHtml.size(); i++) {
            try {
                writer.append("<table style='border: " + (i+1)*2 + "px solid green; background: silver; padding: 10px'>");
                writer.append("<tr><td bordercolor=Green bordercolordark=teal align=center valign=center>");
                writer.append("<table><tr><td>" + (i+1) + ".</td>" + levelHtml.get(i)+ "</tr></table>");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        for (int i = 0; i < levelHtml.size(); i++) {
            try {
            	writer.append("</td></tr></table>");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
       }

/**
 * Depth-first walk up the parent records. Every father and mother found is appended to the row for
 * the current generation and then walked in turn, so one row collects all ancestors of that
 * generation in visit order. The three branches all amount to fathers first, then mothers.
 */
private static void ParentsLo(DBPerson person){
        	
        	List<DBFather> father = dbHelper.getListFather(person._field_Id);
        	List<DBMother> mother = dbHelper.getListMother(person._field_Id);
        	// выход? ничего нет
            if ((father.size() == 0) && (mother.size() == 0))
               return;
            // The level rises only once a parent exists, so a person without parents adds no empty
            // row.
            level++;
            // Since level rises by exactly one per recursive step, it can exceed the last index by
            // at most one, and a single add is enough.
            if (levelHtml.size()-1 < level) {levelHtml.add("");}
            if ((father.size() != 0) && (mother.size() == 0)) {
            	for(int i=0; i<father.size(); i++){
                   DBPerson e = dbHelper.getPerson(father.get(i)._field_FatherId);
                   String s = levelHtml.get(level);
                   levelHtml.set(level, s  + "<td>" + DrawMenRing(e) + "</td>");
                   ParentsLo(e);
                }
             } else {
            	if ((father.size() == 0) && (mother.size() != 0)) {
                  	for(int i=0; i<mother.size(); i++){
                       DBPerson e = dbHelper.getPerson(mother.get(i)._field_MotherId);
                       String s = levelHtml.get(level);
                       levelHtml.set(level, s + "<td>" + DrawMenRing(e) + "</td>");
                       ParentsLo(e);
                    }
                } else {
                	// сначала отец потом мать
                  	for(int i=0; i<father.size(); i++){
                      // Reads the full Person row of the parent named by the Father record.
                      DBPerson e = dbHelper.getPerson(father.get(i)._field_FatherId);
                      String s = levelHtml.get(level);
                      levelHtml.set(level, s + "<td>" + DrawMenRing(e) + "</td>");
                      ParentsLo(e);
                    }
                  	for(int i=0; i<mother.size(); i++){
                      DBPerson e = dbHelper.getPerson(mother.get(i)._field_MotherId);
                      String s = levelHtml.get(level);
                      levelHtml.set(level, s + "<td>" + DrawMenRing(e) + "</td>");
                      ParentsLo(e);
                    }
                }
            }
           // Restores the level so that the caller's siblings are appended to their own
           // generation's row.
           level--;
        }

/**
 * Mirror of ParentsLo that walks down: it finds Father and Mother records in which this person is
 * the parent, and appends and recurses into each child named by _field_PersonId. Children are
 * added in order, those found through fathers first.
 */
private static void ParentsHi(DBPerson person){
	
    List<DBFather> father = dbHelper.getChildFather(person._field_Id);
    List<DBMother> mother = dbHelper.getChildMother(person._field_Id);
    // выход? ничего нет
    if ((father.size() == 0) && (mother.size() == 0))
       return;
    level++;
    if (levelHtml.size()-1 < level) {levelHtml.add("");}
    if ((father.size() != 0) && (mother.size() == 0)) {
       for(int i=0; i<father.size(); i++){
           DBPerson e = dbHelper.getPerson(father.get(i)._field_PersonId);
           String s = levelHtml.get(level);
           levelHtml.set(level, s + "<td>" + DrawMenRing(e) + "</td>");
           ParentsHi(e);
       }
    } else {
       if ((father.size() == 0) && (mother.size() != 0)) {
          for(int i=0; i<mother.size(); i++){
             DBPerson e = dbHelper.getPerson(mother.get(i)._field_PersonId);
             String s = levelHtml.get(level);
             levelHtml.set(level, s + "<td>" + DrawMenRing(e) + "</td>");
             ParentsHi(e);
          }
       } else {
    	   // сначала отец потом мать
         for(int i=0; i<father.size(); i++){
              DBPerson e = dbHelper.getPerson(father.get(i)._field_PersonId);
              String s = levelHtml.get(level);
              levelHtml.set(level, s + "<td>" + DrawMenRing(e) + "</td>");
              ParentsHi(e);
          }
         for(int i=0; i<mother.size(); i++){
            DBPerson e = dbHelper.getPerson(mother.get(i)._field_PersonId);
            String s = levelHtml.get(level);
            levelHtml.set(level, s + "<td>" + DrawMenRing(e) + "</td>");
            ParentsHi(e);
          }
       }
     }
    level--;
  }

    /**
     * Builds one person's card: an outer shadow div and an inner div whose class depends on gender
     * (blockm for 1, blockw for 2, blockn otherwise), a 48x48 photo, the name, and the dates in
     * italics.
     */
    private static String DrawMenRing(DBPerson person) {
		
	    // person
		String sRing = "";

        // info
		sRing = sRing + "<div class='shadow' style='WIDTH: 235px; HEIGHT: 80px'>";
	    if (person._field_Gender == 1) {
	    	sRing = sRing  + "<div class='blockm' style='WIDTH: 220px; HEIGHT: 65px'>";
	    } else {
	    	if (person._field_Gender == 2) {
	    		sRing = sRing  + "<div class='blockw' style='WIDTH: 220px; HEIGHT: 65px'>";
	    	} else {
	    		sRing = sRing  + "<div class='blockn' style='WIDTH: 220px; HEIGHT: 65px'>";
	    	}
	    }
        // Photos are looked up by person id, for example fotoPath + "17.jpg"; when the file is
        // missing, empty.png under mainPath is shown instead.
        String fp = GeneralValues.fotoPath + person._field_Id + ".jpg";
        File f = new File(fp);
        if (f.exists()) {
        	// A non-empty death date gives the picture a 2 px black border.
        	if (!person._field_Death.isEmpty()) {
           	   sRing = sRing + "<img src='file://" + fp + "' align=left height='48' width='48' style='border:2px solid black'>";
        	} else {
           	   sRing = sRing + "<img src='file://" + fp + "' align=left height='48' width='48'>";
        	}
        } else {
        	if (!person._field_Death.isEmpty()) {
           	   sRing = sRing + "<img src='file://" + GeneralValues.mainPath + "empty.png' align=left height='48' width='48' style='border:2px solid black'>";
        	} else {
           	   sRing = sRing + "<img src='file://" + GeneralValues.mainPath + "empty.png' align=left height='48' width='48'>";
        	}
        }
    	// Date text: birth "1900" and death "1950" give "(1900-1950)", only a birth gives
    	// "(1900)", only a death gives "(..1950)", and neither gives an empty string.
    	String fd = "";
        if ((person._field_Birth.length() > 0) && (person._field_Death.length() > 0)) {
        	fd = "(" + person._field_Birth + "-" + person._field_Death + ")";
        } else {
        	if (person._field_Birth.length() > 0) {
            	fd = "(" + person._field_Birth + ")";
        	} else {
            	if (person._field_Death.length() > 0) {
                	fd = "(.." + person._field_Death + ")";
            	}
        	}
        }
        sRing = sRing + "<font size=-1>" + person._field_Name;      
	    sRing = sRing + "<br><i>" + fd + "</i></font>";      
        sRing = sRing + "</div>";
        sRing = sRing + "</div>";
        return sRing;
	}

    public void toast(String msg) {

    }

    /**
     * Inner, non-static class, so its queries can publish progress and read the task's resources.
     * Every query opens the database file by path, reads all rows, and then closes the database
     * again.
     */
    public class DatabaseHelper extends SQLiteOpenHelper {
		private Context context;
		private SQLiteDatabase database = null;

		private final static String DATABASE_NAME = "FamilyTree.s3db";
		private final static int DATABASE_VERSION = 3;
		private final static String LOG_TAG = "LOG_TAG";

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			this.context = context;
			Log.d(LOG_TAG, "== DatabaseHelper(Context context)");
		}

		/**
		 * The database file is opened directly by path in openDatabase, so the schema is not
		 * created here.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.d(LOG_TAG, "== onCreate(SQLiteDatabase db)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

		/**
		 * Records the resolved path in GeneralValues.dbPath on every call, and reuses the
		 * connection if it is still open.
		 */
		public void openDatabase() {
			GeneralValues.dbPath = context.getDatabasePath(DATABASE_NAME).getPath();
			Log.d(LOG_TAG, "== openDatabase() == " + GeneralValues.dbPath);
			if (database != null) {
				if (database.isOpen())
					return;
			}
			database = SQLiteDatabase.openDatabase(GeneralValues.dbPath, null, SQLiteDatabase.OPEN_READWRITE);
		}

		public void closeDatabase() {
			Log.d(LOG_TAG, "== closeDatabase()");
			if (database != null) {
				database.close();
			}
		}

		public void getListFamily() {
			Log.d(LOG_TAG, "== getListFamily()");
			try {
				openDatabase();
				
				familys.clear();
				
				Cursor cursor = database.rawQuery("SELECT * FROM Family", null);
				// With 4 families, the messages report 25, 50, 75 and 100 percent.
				countView = cursor.getCount();
				cursor.moveToFirst();
			    int n = 0;
				while (cursor.isAfterLast() == false) {
		            n = n + 1;
		            // Each loaded row sends one progress message, so the tracker's text shows the
		            // loading percentage.
		            publishProgress(mResources.getString(R.string.task_familys, n * 100 / countView));
					DBFamily family = new DBFamily(cursor.getInt(
							0), cursor.getString(1), cursor.getString(2),
							cursor.getString(3), cursor.getString(4),
							cursor.getString(5), cursor.getString(6),
							cursor.getString(7), cursor.getString(8),
							cursor.getString(9), cursor.getString(10),
							cursor.getString(11));
					familys.add(family);
					cursor.moveToNext();
				}
				
				cursor.close();
				closeDatabase();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			Log.d(LOG_TAG, "== doInBackground = " + familys.size()); 
		}
			        
		/**
		 * Columns 0, 1 and 3 are read as integers and columns 2 and 4 to 25 as strings, in table
		 * order; any exception is printed and leaves the rows loaded so far in the list.
		 */
		public void getListPerson() {
			Log.d(LOG_TAG, "== getListPerson()");
			try {
				openDatabase();
				
				persons.clear();
				
				Cursor cursor = database.rawQuery("SELECT * FROM Person", null);
				countView = cursor.getCount();
				cursor.moveToFirst();
			    int n = 0;
				while (cursor.isAfterLast() == false) {
		            n = n + 1;
		            publishProgress(mResources.getString(R.string.task_persons, n * 100 / countView));
					DBPerson person = new DBPerson(cursor.getInt(
							0), cursor.getInt(1), cursor.getString(2),
							cursor.getInt(3), cursor.getString(4),
							cursor.getString(5), cursor.getString(6),
							cursor.getString(7), cursor.getString(8),
							cursor.getString(9), cursor.getString(10),
							cursor.getString(11), cursor.getString(12),
							cursor.getString(13), cursor.getString(14), cursor.getString(15),
							cursor.getString(16), cursor.getString(17), cursor.getString(18),
							cursor.getString(19), cursor.getString(20), cursor.getString(21),
							cursor.getString(22), cursor.getString(23), cursor.getString(24),
							cursor.getString(25));
					persons.add(person);
					cursor.moveToNext();
				}
				
				cursor.close();
				closeDatabase();
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Updated even after a failed load, so the count always matches the list.
			cnt_persons = persons.size();
			Log.d(LOG_TAG, "== getListPerson() = " + persons.size());
		}
		
		/**
		 * Returns null when the query fails or no row matches, because reading from an empty
		 * cursor throws and the exception is caught.
		 */
		public DBPerson getPerson(int _id) {
			DBPerson person = null;
			try {
				openDatabase();
				
				Cursor cursor = database.rawQuery("SELECT * FROM Person WHERE field_Id=" + _id, null);
				cursor.moveToFirst();
				person = new DBPerson(cursor.getInt(
							0), cursor.getInt(1), cursor.getString(2),
							cursor.getInt(3), cursor.getString(4),
							cursor.getString(5), cursor.getString(6),
							cursor.getString(7), cursor.getString(8),
							cursor.getString(9), cursor.getString(10),
							cursor.getString(11), cursor.getString(12),
							cursor.getString(13), cursor.getString(14), cursor.getString(15),
							cursor.getString(16), cursor.getString(17), cursor.getString(18),
							cursor.getString(19), cursor.getString(20), cursor.getString(21),
							cursor.getString(22), cursor.getString(23), cursor.getString(24),
							cursor.getString(25));
				cursor.close();
				closeDatabase();
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return person;
		}

		/**
		 * Father records whose PersonId is the given person, which are the person's fathers; an
		 * empty list means none were found or the query failed.
		 */
		public List<DBFather> getListFather(int _PersonId) {
			List<DBFather> father = new ArrayList<DBFather>();
			try {
				openDatabase();
				Cursor cursor = database.rawQuery("SELECT * FROM Father WHERE field_PersonId=" + _PersonId, null);
				countView = cursor.getCount();
				cursor.moveToFirst();
			    int n = 0;
				while (cursor.isAfterLast() == false) {
		            n = n + 1;
		            publishProgress(mResources.getString(R.string.task_fathers, n * 100 / countView));
					DBFather _father = new DBFather(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2));
					father.add(_father);
					cursor.moveToNext();
				}
				cursor.close();
				closeDatabase();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return father;
		}

		public List<DBMother> getListMother(int _PersonId) {
			List<DBMother> mother = new ArrayList<DBMother>();
			try {
				openDatabase();
				Cursor cursor = database.rawQuery("SELECT * FROM Mother WHERE field_PersonId=" + _PersonId, null);
				countView = cursor.getCount();
				cursor.moveToFirst();
			    int n = 0;
				while (cursor.isAfterLast() == false) {
		            n = n + 1;
		            publishProgress(mResources.getString(R.string.task_mothers, n * 100 / countView));
					DBMother _mother = new DBMother(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2));
					mother.add(_mother);
					cursor.moveToNext();
				}
				cursor.close();
				closeDatabase();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return mother;
		}

		/**
		 * Father records whose FatherId is the given person, which links to that person's children
		 * through _field_PersonId.
		 */
		public List<DBFather> getChildFather(int _PersonId) {
			List<DBFather> father = new ArrayList<DBFather>();
			try {
				openDatabase();
				Cursor cursor = database.rawQuery("SELECT * FROM Father WHERE field_FatherId=" + _PersonId, null);
				countView = cursor.getCount();
				cursor.moveToFirst();
			    int n = 0;
				while (cursor.isAfterLast() == false) {
		            n = n + 1;
		            publishProgress(mResources.getString(R.string.task_fathers, n * 100 / countView));
					DBFather _father = new DBFather(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2));
					father.add(_father);
					cursor.moveToNext();
				}
				cursor.close();
				closeDatabase();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return father;
		}

		/**
		 * Mother records whose MotherId is the given person, which gives the children of a mother.
		 */
		public List<DBMother> getChildMother(int _PersonId) {
			List<DBMother> mother = new ArrayList<DBMother>();
			try {
				openDatabase();
				Cursor cursor = database.rawQuery("SELECT * FROM Mother WHERE field_MotherId=" + _PersonId, null);
				countView = cursor.getCount();
				cursor.moveToFirst();
			    int n = 0;
				while (cursor.isAfterLast() == false) {
		            n = n + 1;
		            publishProgress(mResources.getString(R.string.task_mothers, n * 100 / countView));
					DBMother _mother = new DBMother(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2));
					mother.add(_mother);
					cursor.moveToNext();
				}
				cursor.close();
				closeDatabase();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return mother;
		}
		
		/**
		 * All Spouse records for the person; columns 0 to 2 are read as integers and 3 to 6 as
		 * strings.
		 */
		public List<DBSpouse> getListSpouse(int _PersonId) {
			List<DBSpouse> spouse = new ArrayList<DBSpouse>();
			try {
				openDatabase();
				Cursor cursor = database.rawQuery("SELECT * FROM Spouse WHERE field_PersonId=" + _PersonId, null);
				countView = cursor.getCount();
				cursor.moveToFirst();
			    int n = 0;
				while (cursor.isAfterLast() == false) {
		            n = n + 1;
		            publishProgress(mResources.getString(R.string.task_spouses, n * 100 / countView));
		            DBSpouse _spouse = new DBSpouse(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6));
					spouse.add(_spouse);
					cursor.moveToNext();
				}
				cursor.close();
				closeDatabase();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return spouse;
		}
		
		/**
		 * Like getListSpouse, but it also requires field_SpouseId to equal the second argument.
		 */
		public List<DBSpouse> getListSpouses(int _PersonId, int _FirstId) {
			List<DBSpouse> spouse = new ArrayList<DBSpouse>();
			try {
				openDatabase();
				Cursor cursor = database.rawQuery("SELECT * FROM Spouse WHERE field_PersonId=" + _PersonId + " AND field_SpouseId=" + _FirstId, null);
				countView = cursor.getCount();
				cursor.moveToFirst();
			    int n = 0;
				while (cursor.isAfterLast() == false) {
		            n = n + 1;
		            publishProgress(mResources.getString(R.string.task_spouses, n * 100 / countView));
		            DBSpouse _spouse = new DBSpouse(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6));
					spouse.add(_spouse);
					cursor.moveToNext();
				}
				cursor.close();
				closeDatabase();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return spouse;
		}

    }
}
