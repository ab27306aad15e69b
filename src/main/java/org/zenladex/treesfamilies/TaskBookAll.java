/*
 * Builds an HTML book of family-tree records on a background thread and saves it to shared
 * preferences under the key "HTML". doInBackground reads GeneralValues.view_person to pick the
 * scope: 0 for all families, 1 for one family, 2 for every person of the selected family, 3 for
 * one person. It loads the needed rows through the inner DatabaseHelper. For scope 2 it first
 * lists the persons whose gender is neither 1 nor 2, and if any exist, that list is the whole
 * output instead of the book. The Book* methods append markup to the shared static summary and end
 * it with closing body and html tags, which the Books* loops strip before adding the next entry.
 * Progress text goes from the loaders and builders through publishProgress to any attached
 * IProgressTracker, and onPostExecute commits summary and signals completion.
 */
package org.zenladex.treesfamilies;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

public  final class TaskBookAll extends AsyncTask<Void, String, Boolean> {
	
	/**
	 * Static HTML buffer that every step appends to. onPreExecute seeds it, doInBackground
	 * replaces it with the list header, and onPostExecute stores the final text in preferences.
	 */
	public static String summary;
	/**
	 * Static, so it is overwritten by each constructor call and holds the preferences of the most
	 * recently created task; onPostExecute writes the result into it.
	 */
	private static SharedPreferences mSettings;

	/**
	 * Filled by getListFamily and cleared at the start of each load; BooksFamily reads it by index
	 * up to cnt_familys.
	 */
	private static List<DBFamily> familys = new ArrayList<DBFamily>();
	/**
	 * Filled by getListPersons or getListPerson; the gender check and BooksPerson read it by index
	 * up to cnt_persons.
	 */
	private static List<DBPerson> persons = new ArrayList<DBPerson>();

	public static int coo = 0;
	public static int  gnr=0;	

	/**
	 * Becomes true when any loaded person fails the gender check, and doInBackground resets it
	 * before each check pass; when it is set, the book is not built.
	 */
	private static  boolean testError=false;

	
	protected final Resources mResources;
	private Context mContext;
    /**
     * Stays null until onPostExecute runs, so a non-null value tells setProgressTracker that the
     * task has already finished.
     */
    private Boolean mResult;

	/**
	 * Holds the latest progress text so that a tracker attached later can be shown the current
	 * state at once; it starts as the task_starting string.
	 */
	private String mProgressMessage;

	private IProgressTracker mProgressTracker;

	/**
	 * Resources are used for every label and progress string, and the context is used to build the
	 * DatabaseHelper in doInBackground.
	 */
	public TaskBookAll(Resources res,Context con,SharedPreferences settings) {
		mResources = res;
		mContext = con;
		mSettings = settings;
		mProgressMessage = mResources.getString(R.string.task_starting);
	}

	/**
	 * Attaches or detaches the tracker. A new tracker is sent the last progress message at once,
	 * and if the task has already finished it also gets onComplete, so a tracker attached after
	 * completion still learns the outcome. Passing null only detaches.
	 */
	public void setProgressTracker(IProgressTracker progressTracker) {
		mProgressTracker = progressTracker;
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
	@Override
	protected void onProgressUpdate(String... progress) {
		// Only the first string of each update is kept, because every publishProgress call in this
		// class passes exactly one message.
		mProgressMessage = progress[0];
		if (mProgressTracker != null) {
			mProgressTracker.onProgress(mProgressMessage);
		}
	}
	
// Before Running code in separate thread
	@Override
	protected void onPreExecute() {
		
 		// This seed is replaced by the BeginList() assignment in doInBackground before anything is
 		// appended.
 		summary = GeneralUtils.BeginHTML();
   	
	}
	// Once Background thread is finished
	@Override
	protected void onPostExecute(Boolean result) {
		  mResult = result;
	        // commit() writes synchronously on the UI thread and returns only after the write, so
	        // the saved HTML is in place before onComplete is sent.
	        SharedPreferences.Editor editor = mSettings.edit();
	        editor.putString("HTML", summary);
	        editor.commit();
	        if (mProgressTracker != null) {
				mProgressTracker.onComplete();
	   	 	}

	        // The tracker is released after completion; calling setProgressTracker again would
	        // still report completion because mResult is set.
	        mProgressTracker = null;
	}
  
	public  void toast(final String text) {
		 
	   }

    /**
     * Loads the records for the current view, checks every person's gender
     * and then builds the HTML book.
     */
    protected Boolean doInBackground(Void... params) {
    	
        // A fresh helper is made for each run and kept in dbHelper, since BookPerson also queries
        // through it.
        dbHelper = new DatabaseHelper(mContext);
		 cnt_persons=0; // only the book of a family's persons loads the persons to check
		 
		
		 // Only scopes 2 and 0 load lists here. Scopes 3 and 1 build from the single
		 // GeneralValues.person or GeneralValues.family already held in memory.
		 if (GeneralValues.view_person==3)
		 {
				
		 }
		 else if (GeneralValues.view_person==2)

				dbHelper.getListPersons(PersonsActivity.selectFamilyId); 
		 
		 else if (GeneralValues.view_person==1)
		 {

		 }
		 else if (GeneralValues.view_person==0) 

			dbHelper.getListFamily();



		 // The list header replaces the onPreExecute markup, so the output always starts from
		 // BeginList() whichever branch follows.
		 summary = GeneralUtils.BeginList(); 
	   	
		 testError=false;
	
	
		 List<java.lang.Runnable> runnables = new ArrayList<java.lang.Runnable>();
	
		 // The progress index starts at 0, so with cnt_persons = 4 the messages carry 0, 25, 50
		 // and 75 and never 100.
		 for(int i = 0;i < cnt_persons; i++) {
				 
				 // The runDone flag ends the run early with true, and onPostExecute still saves
				 // whatever summary holds at that moment.
				 if (GeneralValues.runDone) 
					 return true;
			
				 if (isCancelled())
 					return false;
				 
				 publishProgress(mResources.getString(R.string.task_testing,(i * 100) / cnt_persons));
	     		
				 // A gender other than 1 or 2 adds a line with the person's name, the gender label
				 // and "???", and marks the run as failed; the check covers every person, so all
				 // offending persons are listed.
				 if (persons.get(i)._field_Gender!=1&&persons.get(i)._field_Gender!=2)
				 {
	     			 summary += persons.get(i)._field_Name +" = <b>"+ mResources.getString(R.string.field_gender)+"<i>???</i></b><br>";
	     			 testError=true;
				 }
			
		 }
		 runnables.clear();
		
		 if (testError)
		 {
			// On a gender error the output is just the header plus the error lines, closed off
			// here; no book entries are added.
			summary+="</body></html>";

		 }
		 else
		 {
			
			 // Each builder's boolean becomes the task result, so false reaches onPostExecute only
			 // when a Books* loop sees cancellation.
			 if (GeneralValues.view_person==3)
			 {
				return BookPerson( GeneralValues.person);
			 }
			 else if (GeneralValues.view_person==2)

				return BooksPerson( );
			 else if (GeneralValues.view_person==1)
			 {
				 return BookFamily( GeneralValues.family);

			 }
			 else if (GeneralValues.view_person==0) 
				return BooksFamily( );
			 else
				summary+="</body></html>";

		 }
	
	 	// Reached after the gender-error path or when view_person matches none of the four scopes.
	 	return true;
   	   
 
    }
	/**
	 * Appends one family block: an outer two-column layout table, a details table with the icon,
	 * the name and each non-empty date or place field, and a note table when a note exists. Every
	 * field read with length() must be non-null. The place stored in _field_Placel is labelled
	 * with the field_placet string. Always returns true.
	 */
	private boolean BookFamily(DBFamily item) {
	
		summary +="<div class='div'>";
		summary +="<p>&nbsp;</p>";
		summary += "<table width='100%'>";
		summary += "<tr valign='top'>";
		summary += "<td width='5%'></td>";
		summary += "<td width='95%'>";

		summary += "<table width='95%' class='table_list'>";
		summary += "<caption>"+ mResources.getString(R.string.field_family)+"</caption>";	  	
		summary += "<tr valign='top'>";
		summary += "<td width='79%' >"; 	
		summary += GeneralUtils.DrawIcona(item);
		summary += "<center><b>"+ item._field_Name+"</b></center>";
		if (item._field_Birth.length()>0) summary += "<br><i>"+ mResources.getString(R.string.field_birth)+"</i> "+item._field_Birth;
		if (item._field_Placeb.length()>0) summary += "<br><i>"+ mResources.getString(R.string.field_placeb)+"</i> "+item._field_Placeb;
		if (item._field_Placel.length()>0) summary += "<br><i>"+ mResources.getString(R.string.field_placet)+"</i> "+item._field_Placel;
		if (item._field_Death.length()>0) summary += "<br><i>"+ mResources.getString(R.string.field_death)+"</i> "+item._field_Death;
		if (item._field_Placed.length()>0) summary += "<br><i>"+ mResources.getString(R.string.field_placed)+"</i> "+item._field_Placed;
	 
		summary += "</td>";
		summary += "</tr>"; 	
		summary += "</table>";

		if (item._field_Note.length()>0)
		{
		summary +="<table width='95%' class='table_list'>";
		summary += "<caption>"+ mResources.getString(R.string.field_name)+"</caption>";	  	
		summary += "<tr valign='top'>";
		summary += "<td width='80%'><h4>"+  item._field_Note+"</h4>"; 
		summary += "</td>";
		summary += "</tr>"; 	
		summary += "</table>";
		}
		summary += "</td>";
		summary += "</tr>"; 	
		summary += "</table>";
		summary += "<p>&nbsp;</p>";
	
		summary +="</div>";
		// Each call ends the document, so a single call yields complete HTML; BooksFamily removes
		// this tail before the next call.
		summary += "</body></html>";
		return true;
	 		    		
	}
	/**
	 * Appends one block per loaded family in list order, returning true early if runDone is set
	 * and false if the task is cancelled. For 4 families the progress messages carry 0, 25, 50 and
	 * 75.
	 */
	private boolean BooksFamily()
	{
		for(int i = 0;i < cnt_familys; i++) {
				 
				 if (GeneralValues.runDone) 
					 return true;
			
				 if (isCancelled())
					return false;
				 
					 publishProgress(mResources.getString(R.string.task_working,(i * 100) / cnt_familys));
	    		
					DBFamily item=familys.get(i);
					
					// Stripping the closing tags before each append keeps exactly one
					// "</body></html>" at the very end, because BookFamily adds it back after its
					// block.
					if (summary.endsWith("</body></html>"))
						summary = summary.substring(0, summary.length() - "</body></html>".length());
					BookFamily(item);
		}
   return true;
	}

	/**
	 * Appends one person block with the name, dates, places, nationality and occupation. It then
	 * adds tables for fathers, mothers, spouses, children through Father rows, children through
	 * Mother rows and the note, and each table is written only when it has rows. Each relation
	 * query reopens the database and publishes its own progress messages, which replace the
	 * task_working message while it runs.
	 */
	private boolean BookPerson(DBPerson item) {
		
		
		summary +="<div class='div'>";
		summary +="<p>&nbsp;</p>";
		summary += "<table width='100%'>";
		summary += "<tr valign='top'>";
		summary += "<td width='5%'></td>";
		summary += "<td width='95%'>";

		summary += "<table width='95%' class='table_list'>";
		summary += "<caption>"+ mResources.getString(R.string.field_name)+"</caption>";	  	
		summary += "<tr valign='top'>";
		summary += "<td width='80%'>"; 	
		summary += GeneralUtils.DrawIcon(item);
		summary += "<center><b>"+ item._field_Name+"</b></center>";
		if (item._field_Birth.length()>0) summary += "<br><i>"+ mResources.getString(R.string.field_birth)+"</i> "+item._field_Birth;
		if (item._field_Placeb.length()>0) summary += "<br><i>"+ mResources.getString(R.string.field_placeb)+"</i> "+item._field_Placeb;
		if (item._field_Death.length()>0) summary += "<br><i>"+ mResources.getString(R.string.field_death)+"</i> "+item._field_Death;
		if (item._field_Placed.length()>0) summary += "<br><i>"+ mResources.getString(R.string.field_placed)+"</i> "+item._field_Placed;
		if (item._field_Placet.length()>0) summary += "<br><i>"+ mResources.getString(R.string.field_placet)+"</i> "+item._field_Placet;

		if (item._field_Nati.length()>0) summary += "<br><i>"+ mResources.getString(R.string.field_nati)+"</i> "+item._field_Nati;
		if (item._field_Occu.length()>0) summary += "<br><i>"+ mResources.getString(R.string.field_occu)+"</i> "+item._field_Occu;

		summary += "</td>";
		summary+= "</tr>"; 	
		summary += "</table>";
		
		// Father rows whose field_PersonId is this person; each row's _field_FatherId is resolved
		// to a full person record for the table.
		List<DBFather> step1=dbHelper.getListFather(item._field_Id);
		if (step1.size()>0)
		{
			summary +="<table width='95%' class='table_list'>";
			summary += "<caption>"+ mResources.getString(R.string.field_father)+"</caption>";	  	
			summary += "<tr valign='top'><td width='40%'>";
			summary += "<H2>"+ mResources.getString(R.string.field_name)+"</H2>";
			summary += "</td>";
			summary += "<td width='20%'>";
			summary += "<H2>"+ mResources.getString(R.string.field_birth)+"</H2>";
			summary += "</td>";
			summary += "<td width='20%'>";
			summary += "<H2>"+ mResources.getString(R.string.field_death)+"</H2>";
			summary += "</td></tr>"; 	
			
			for (int i=0;i<step1.size();i++)
			{
				DBPerson p=dbHelper.getPerson(step1.get(i)._field_FatherId);
				// A link row whose person record is missing yields null from getPerson and is
				// skipped, so the table can end up with only its header row.
				if (p == null) continue;
	
				summary += "<tr valign='top'><td width='40%'>";
				summary += "<H2>";
				summary += p._field_Name;
				summary += "</H2>";
				summary += "</td>";
				summary += "<td width='20%'>";
				summary += "<H2>"+ p._field_Birth+"</H2>";
				summary += "</td>";
				summary += "<td width='20%'>";
				summary += "<H2>"+ p._field_Death+"</H2>";
				summary += "</td></tr>"; 
				
			  }
			summary += "</td>";
			summary += "</tr>"; 	
			summary += "</table>";
			
		  }
		
		// Mother rows whose field_PersonId is this person, resolved through _field_MotherId.
		List<DBMother> step2=dbHelper.getListMother(item._field_Id);
	
		if (step2.size()>0)
		{
			summary +="<table width='95%' class='table_list'>";
			summary += "<caption>"+ mResources.getString(R.string.field_mother)+"</caption>";	  	
			summary += "<tr valign='top'><td width='40%'>";
			summary += "<H2>"+ mResources.getString(R.string.field_name)+"</H2>";
			summary += "</td>";
			summary += "<td width='20%'>";
			summary += "<H2>"+ mResources.getString(R.string.field_birth)+"</H2>";
			summary += "</td>";
			summary += "<td width='20%'>";
			summary += "<H2>"+ mResources.getString(R.string.field_death)+"</H2>";
			summary += "</td></tr>"; 			
			for (int i=0;i<step2.size();i++)
			{
			
				DBPerson p=dbHelper.getPerson(step2.get(i)._field_MotherId);
				if (p == null) continue;
		 
				summary += "<tr valign='top'><td width='40%'>";
				summary += "<H2>";
				summary += p._field_Name;
				summary += "</H2>";
				summary += "</td>";
				summary += "<td width='20%'>";
				summary += "<H2>"+ p._field_Birth+"</H2>";
				summary += "</td>";
				summary += "<td width='20%'>";
				summary += "<H2>"+ p._field_Death+"</H2>";
				summary += "</td></tr>"; 

		 	
			  }
			summary += "</td>";
			summary += "</tr>"; 	
			summary += "</table>";
			
		 }
		
		
		// Spouse rows whose field_PersonId is this person, resolved through _field_SpouseId.
		List<DBSpouse> step3=dbHelper.getListSpouse(item._field_Id);
		
		if (step3.size()>0)
		{
			summary +="<table width='95%' class='table_list'>";
			summary += "<caption>"+ mResources.getString(R.string.field_spouse)+"</caption>";	  	
			summary += "<tr valign='top'><td width='40%'>";
			summary += "<H2>"+ mResources.getString(R.string.field_name)+"</H2>";
			summary += "</td>";
			summary += "<td width='20%'>";
			summary += "<H2>"+ mResources.getString(R.string.field_birth)+"</H2>";
			summary += "</td>";
			summary += "<td width='20%'>";
			summary += "<H2>"+ mResources.getString(R.string.field_death)+"</H2>";
			summary += "</td></tr>"; 				
			for (int i=0;i<step3.size();i++)
			{
		 
				DBPerson p=dbHelper.getPerson(step3.get(i)._field_SpouseId);
				if (p == null) continue;
		 
				summary += "<tr valign='top'><td width='40%'>";
				summary += "<H2>";
				summary += p._field_Name;
				summary += "</H2>";
				summary += "</td>";
				summary += "<td width='20%'>";
				summary += "<H2>"+ p._field_Birth+"</H2>";
				summary += "</td>";
				summary += "<td width='20%'>";
				summary += "<H2>"+ p._field_Death+"</H2>";
				summary += "</td></tr>"; 
	
		 	
			  }
			summary += "</td>";
			summary += "</tr>"; 	
			summary += "</table>";
			 
		 }		
		
		// Father rows that name this person as father, so their _field_PersonId values are the
		// children.
		List<DBFather> step4=dbHelper.getChildFather(item._field_Id);
		
		if (step4.size()>0)
		{
			summary +="<table width='95%' class='table_list'>";
			summary += "<caption>"+ mResources.getString(R.string.field_child)+"</caption>";	  	
			summary += "<tr valign='top'><td width='40%'>";
			summary += "<H2>"+ mResources.getString(R.string.field_name)+"</H2>";
			summary += "</td>";
			summary += "<td width='20%'>";
			summary += "<H2>"+ mResources.getString(R.string.field_birth)+"</H2>";
			summary += "</td>";
			summary += "<td width='20%'>";
			summary += "<H2>"+ mResources.getString(R.string.field_death)+"</H2>";
			summary += "</td></tr>"; 			
		 
			for (int i=0;i<step4.size();i++)
			{
				DBPerson p=dbHelper.getPerson(step4.get(i)._field_PersonId);
				if (p == null) continue;
		 
				summary += "<tr valign='top'><td width='40%'>";
				summary += "<H2>";
				summary += p._field_Name;
				summary += "</H2>";
				summary += "</td>";
				summary += "<td width='20%'>";
				summary += "<H2>"+ p._field_Birth+"</H2>";
				summary += "</td>";
				summary += "<td width='20%'>";
				summary += "<H2>"+ p._field_Death+"</H2>";
				summary += "</td></tr>"; 
				
			} 
			summary += "</td>";
			summary += "</tr>"; 	
			summary += "</table>";

			 
		 }
		
		// Mother rows that name this person as mother. The table has the same child caption as the
		// previous one, so a person can get two child tables.
		List<DBMother> step5=dbHelper.getChildMother(item._field_Id);
		if (step5.size()>0)
		{
			summary +="<table width='95%' class='table_list'>";
			summary += "<caption>"+ mResources.getString(R.string.field_child)+"</caption>";	  	
			summary += "<tr valign='top'><td width='40%'>";
			summary += "<H2>"+ mResources.getString(R.string.field_name)+"</H2>";
			summary += "</td>";
			summary += "<td width='20%'>";
			summary += "<H2>"+ mResources.getString(R.string.field_birth)+"</H2>";
			summary += "</td>";
			summary += "<td width='20%'>";
			summary += "<H2>"+ mResources.getString(R.string.field_death)+"</H2>";
			summary += "</td></tr>"; 				
		 
			for (int i=0;i<step5.size();i++)
			{
				DBPerson p=dbHelper.getPerson(step5.get(i)._field_PersonId);
				if (p == null) continue;
		 
				summary += "<tr valign='top'><td width='40%'>";
				summary += "<H2>";
				summary += p._field_Name;
				summary += "</H2>";
				summary += "</td>";
				summary += "<td width='20%'>";
				summary += "<H2>"+ p._field_Birth+"</H2>";
				summary += "</td>";
				summary += "<td width='20%'>";
				summary += "<H2>"+ p._field_Death+"</H2>";
				summary += "</td></tr>"; 
				
			} 
			summary += "</td>";
			summary += "</tr>"; 	
			summary += "</table>";

			 }
		if (item._field_Note.length()>0)
		{
		summary +="<table width='95%' class='table_list'>";
		summary += "<caption>"+ mResources.getString(R.string.field_name)+"</caption>";	  	
		summary += "<tr valign='top'>";
		summary += "<td width='80%'><h4>"+  item._field_Note+"</h4>"; 
		summary += "</td>";
		summary += "</tr>"; 	
		summary += "</table>";
		}
		summary += "</td>";
		summary += "</tr>"; 	
		summary += "</table>";
		summary += "<p>&nbsp;</p>";
	
		summary +="</div>";
		// As in BookFamily, the closing tags end the document and BooksPerson strips them before
		// the next person.
		summary += "</body></html>";
		return true;
	}
	/**
	 * Same loop as BooksFamily over the loaded persons, stripping the closing tags before each
	 * BookPerson call.
	 */
	private boolean BooksPerson()
	{
		for(int i = 0;i < cnt_persons; i++) {
				 
				 if (GeneralValues.runDone) 
					 return true;
			
				 if (isCancelled())
						return false;
				 
					 publishProgress(mResources.getString(R.string.task_working,(i * 100) / cnt_persons));
	    		
					DBPerson item=persons.get(i);
					
					if (summary.endsWith("</body></html>"))
						summary = summary.substring(0, summary.length() - "</body></html>".length());
					BookPerson(item);
		} 
		return true;
	}
    
    /**
     * Set at the start of doInBackground; BookPerson depends on it being non-null.
     */
    private DatabaseHelper dbHelper;

	/**
	 * Divisor for every loader's progress percentage. Each query overwrites it with its row count,
	 * and the loops run only when the count is above zero, so the division never sees zero.
	 */
	private static Integer countView;
    /**
     * Set from familys.size() after each family load, even when the load fails partway.
     */
    private static int cnt_familys;
    /**
     * Reset to 0 in doInBackground and set only by the person loaders, which is why the gender
     * check runs only for scope 2.
     */
    private static int cnt_persons;

    
	/**
	 * Inner class, so its loaders can call the task's publishProgress and mResources and fill the
	 * task's static lists.
	 */
	public class DatabaseHelper extends SQLiteOpenHelper 
	{
 		private Context context;
 		private SQLiteDatabase database=null;
		public DatabaseHelper(Context c )
		{
		   // onCreate and onUpgrade do nothing; the query methods below open the file directly
		   // through openDatabase.
		   super(c, GeneralConst.DB_NAME, null, GeneralConst.DB_VERSION);
		   context=c;
		   
		}
		public void onCreate(SQLiteDatabase db) {
		
		}
		
	 	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	 	}
 
	 	/**
	 	 * Records the file path in GeneralValues.dbPath on every call and reuses a handle that is
	 	 * still open. Read-write mode without a create flag needs the file to exist; otherwise
	 	 * openDatabase throws SQLiteException, which each caller's catch block prints.
	 	 */
	 	public void openDatabase() {
	 	    GeneralValues.dbPath =context.getDatabasePath("FamilyTree.s3db").getPath();
	 	   
	 		if (database!=null) 
	 			if (database.isOpen()) 
	 				return; 	     
	 		
	 	    database = SQLiteDatabase.openDatabase(GeneralValues.dbPath, null, SQLiteDatabase.OPEN_READWRITE);
	 	}

	 	/**
	 	 * The reference is kept after closing; openDatabase sees isOpen() return false and opens a
	 	 * new handle.
	 	 */
	 	public void closeDatabase() {
	 		if (database!=null) 
	 			database.close();
	 	}

	 	/**
	 	 * Replaces familys with every Family row and publishes a percentage per row; any exception
	 	 * is printed and the list keeps the rows read so far.
	 	 */
	 	public void getListFamily() 
	 	{
	 	    try {
	
	 	    	familys.clear();
	 	    	openDatabase();
	 	    	familys.clear();
	 	    	// Columns are read by position, so the Family table's column order must match the
	 	    	// DBFamily constructor: an int id then eleven strings.
	 	    	Cursor cursor = database.rawQuery("SELECT * FROM Family", null);
	 	    	countView =cursor.getCount();
	 	    	cursor.moveToFirst();

	 	        int i = 0;
	 	        while (cursor.isAfterLast() == false) 
	 	        {
	 	         	 ++i;
	 		    	 // For 4 rows the messages carry 25, 50, 75 and 100, because i is incremented
	 		    	 // before the division.
	 		    	 publishProgress(mResources.getString(R.string.task_familys,(i * 100) / countView));

	 	        	DBFamily item=new DBFamily( cursor.getInt(0), cursor.getString(1),cursor.getString(2),cursor.getString(3),
	 					cursor.getString(4),cursor.getString(5),cursor.getString(6),cursor.getString(7),cursor.getString(8),
	 					cursor.getString(9),cursor.getString(10),cursor.getString(11));
	 				familys.add(item);
	
	 	        	cursor.moveToNext();
	 	        }
	 	        cursor.close();  
	 	    	closeDatabase();          
     
	 	    } catch (Exception e) {
	 	         e.printStackTrace();
	 	    } 
	 	    // Runs outside the try, so the count matches the list even after a failure.
	 	    cnt_familys= familys.size();
	 	    
	 	}

	 	/**
	 	 * Same loader as getListPersons but over the whole Person table.
	 	 */
	 	public void getListPerson() 
	 	{
	 	    try {
	
	 	    	persons.clear();
	 	    	openDatabase();
    	    	Cursor cursor = database.rawQuery("SELECT * FROM Person", null);
	 	    	countView =cursor.getCount();
	 	    	cursor.moveToFirst();

	 	        int i = 0;
	 	        while (cursor.isAfterLast() == false) 
	 	        {
	 	         	 ++i;
	 		    	 publishProgress(mResources.getString(R.string.task_persons,(i * 100) / countView));

	 	        	// Positional mapping for Person: ints at columns 0, 1 and 3, and strings at 2
	 	        	// and 4 through 25, matching the DBPerson constructor.
	 	        	DBPerson item=new DBPerson( cursor.getInt(0), cursor.getInt(1),cursor.getString(2),cursor.getInt(3),
	 					cursor.getString(4),cursor.getString(5),cursor.getString(6),cursor.getString(7),cursor.getString(8),
	 					cursor.getString(9),cursor.getString(10),cursor.getString(11),cursor.getString(12),
	 					cursor.getString(13),cursor.getString(14),cursor.getString(15),
	 					cursor.getString(16),cursor.getString(17),cursor.getString(18),cursor.getString(19),cursor.getString(20),
	 					cursor.getString(21),cursor.getString(22),cursor.getString(23),cursor.getString(24),cursor.getString(25));
	 				persons.add(item);
	
	 	        	cursor.moveToNext();
	 	        }
	 	        cursor.close();  
	 	    	closeDatabase();          
    
	 	    } catch (Exception e) {
	 	         e.printStackTrace();
	 	    } 
	 	    cnt_persons= persons.size();
	 	    
	 	}
      
	 	/**
	 	 * Replaces persons with the rows whose field_FamilyId equals family_id and updates
	 	 * cnt_persons; with no match the list is empty and the gender check and book loop do
	 	 * nothing.
	 	 */
	 	public void getListPersons(int   family_id) 
	 	{
	 	    try {
	
	 	    	persons.clear();
	 	    	openDatabase();
	
	 	    	String sql= "SELECT * FROM Person WHERE field_FamilyId="+family_id;
	 	         Cursor cursor = database.rawQuery(sql, null);
	 	    	countView =cursor.getCount();
	 	    	cursor.moveToFirst();

	 	        int i = 0;
	 	        while (cursor.isAfterLast() == false) 
	 	        {
	 	         	 ++i;
	 		    	 publishProgress(mResources.getString(R.string.task_persons,(i * 100) / countView));

	 	        	DBPerson item=new DBPerson( cursor.getInt(0), cursor.getInt(1),cursor.getString(2),cursor.getInt(3),
	 					cursor.getString(4),cursor.getString(5),cursor.getString(6),cursor.getString(7),cursor.getString(8),
	 					cursor.getString(9),cursor.getString(10),cursor.getString(11),cursor.getString(12),
	 					cursor.getString(13),cursor.getString(14),cursor.getString(15),
	 					cursor.getString(16),cursor.getString(17),cursor.getString(18),cursor.getString(19),cursor.getString(20),
	 					cursor.getString(21),cursor.getString(22),cursor.getString(23),cursor.getString(24),cursor.getString(25));
	 				persons.add(item);
	
	 	        	cursor.moveToNext();
	 	        }
	 	        cursor.close();  
	 	    	closeDatabase();          
    
	 	    } catch (Exception e) {
	 	         e.printStackTrace();
	 	    } 
	 	    cnt_persons= persons.size();
	 	    
	 	} 
 		/**
 		 * Returns the person with the given id, or null when no row matches or the query fails;
 		 * BookPerson relies on that null to skip missing relatives.
 		 */
 		public DBPerson getPerson(int person_id)
 		{
 			// Person
	 	    DBPerson Person=null;
	
			try {
				openDatabase();
			 	String sql= "SELECT * FROM Person WHERE field_Id="+person_id;
			     Cursor cursor = database.rawQuery(sql, null);
			     if (cursor.moveToFirst())
	
			 	 Person=new DBPerson( cursor.getInt(0), cursor.getInt(1),cursor.getString(2),cursor.getInt(3),
						cursor.getString(4),cursor.getString(5),cursor.getString(6),cursor.getString(7),cursor.getString(8),
						cursor.getString(9),cursor.getString(10),cursor.getString(11),cursor.getString(12),
						cursor.getString(13),cursor.getString(14),cursor.getString(15),
						cursor.getString(16),cursor.getString(17),cursor.getString(18),cursor.getString(19),cursor.getString(20),
						cursor.getString(21),cursor.getString(22),cursor.getString(23),cursor.getString(24),cursor.getString(25));
				
			     cursor.close();
	        	closeDatabase();   
			} catch (Exception e) {
				e.printStackTrace();
			} 
					
			return Person;	  	    	
 		}
 	  
 		/**
 		 * Unlike getPerson, this reads without checking moveToFirst, so with no matching row the
 		 * column read throws, the exception is caught and null is returned.
 		 */
 		public DBFamily getFamily(int family_id)
 		{
 		    DBFamily Family=null;
  
			try {
				openDatabase();
				String sql= "SELECT * FROM Family WHERE field_Id="+family_id;
				Cursor cursor = database.rawQuery(sql, null);
				cursor.moveToFirst();
	
 				Family=new DBFamily( cursor.getInt(0), cursor.getString(1),cursor.getString(2),cursor.getString(3),
	 				cursor.getString(4),cursor.getString(5),cursor.getString(6),cursor.getString(7),cursor.getString(8),
	 				cursor.getString(9),cursor.getString(10),cursor.getString(11));
				cursor.close();
	   			closeDatabase();
			}   catch (Exception e) {
	 	         e.printStackTrace();

			}

			return 	Family;
 		}

 		/**
 		 * Returns the Father rows for a child id as DBFather objects built from three int columns;
 		 * on failure the rows read so far are returned.
 		 */
 		public List<DBFather> getListFather(int person_id) 
 		{
		  	List<DBFather> result=new ArrayList<DBFather>() ;
 			
 			try {
 				openDatabase();
			    String sql= "SELECT * FROM Father WHERE field_PersonId="+person_id;
	 	        	Cursor cursor = database.rawQuery(sql, null);
	 	        	 // Each relation query overwrites the shared countView, and with 3 rows the
	 	        	 // progress reads 33, 66 and 100.
	 	        	 countView =cursor.getCount();
	 	        	cursor.moveToFirst();
	 	            int ll = 0;
	 	            while (cursor.isAfterLast() == false) 
	 	            {
	 	                 ++ll;
	 		        	 publishProgress(mResources.getString(R.string.task_fathers,(ll * 100) / countView));

	 		        	DBFather item=new DBFather( cursor.getInt(0), cursor.getInt(1),cursor.getInt(2));
	 	 				result.add(item);
	 	            	cursor.moveToNext();
	 	            }
	 	            cursor.close();  
	 	        	closeDatabase();          
 			   } catch (Exception e) {
	 	               e.printStackTrace();
 			   }

 			return 	result;
  		}

 		/**
 		 * Returns the Mother rows for a child id, built the same way as the Father rows.
 		 */
 		public List<DBMother> getListMother(int person_id) 
 		{
		  	List<DBMother> result=new ArrayList<DBMother>() ;
 			
 			try {
 				openDatabase();
		    	String sql= "SELECT * FROM Mother WHERE field_PersonId="+person_id;
	 	        	Cursor cursor = database.rawQuery(sql, null);
	 	        	countView =cursor.getCount();	
	 	        	cursor.moveToFirst();
	 	            int ll = 0;
	 	            while (cursor.isAfterLast() == false) 
	 	            {
	 	                 ++ll;
	 		        	 publishProgress(mResources.getString(R.string.task_mothers,(ll * 100) / countView));

	 		        	DBMother item=new DBMother( cursor.getInt(0), cursor.getInt(1),cursor.getInt(2));
	 	 				result.add(item);
	 	            	cursor.moveToNext();
	 	            }
	 	            cursor.close();  
	 	        closeDatabase();          
 			} catch (Exception e) {
	 	               e.printStackTrace();
 			   }

 			return 	result;
  		}

 		/**
 		 * Reverse lookup: the Father rows where this id is the father, giving one row per child.
 		 */
 		public List<DBFather> getChildFather(int person_id) 
 		{
		  	List<DBFather> result=new ArrayList<DBFather>() ;
 			
 			try {
 				openDatabase();
		    	String sql= "SELECT * FROM Father WHERE field_FatherId="+person_id;
	 	        	Cursor cursor = database.rawQuery(sql, null);
	 	        	countView =cursor.getCount();
	 	        	cursor.moveToFirst();
	 	            int ll = 0;
	 	            while (cursor.isAfterLast() == false) 
	 	            {
	 	                 ++ll;
	 		        	 publishProgress(mResources.getString(R.string.task_fathers,(ll * 100) / countView));

	 		        	DBFather item=new DBFather( cursor.getInt(0), cursor.getInt(1),cursor.getInt(2));
	 	 				result.add(item);
	 	            	cursor.moveToNext();
	 	            }
	 	            cursor.close();  
	 	        	closeDatabase(); 
 			} catch (Exception e) {
	 	               e.printStackTrace();
 			   }

 			return 	result;
  		}

 		/**
 		 * Reverse lookup on Mother rows, giving one row per child of this mother.
 		 */
 		public List<DBMother> getChildMother(int person_id) 
 		{
		  	List<DBMother> result=new ArrayList<DBMother>() ;
 			
 			try {
 				openDatabase();
				String sql= "SELECT * FROM Mother WHERE field_MotherId="+person_id;
	 	        	Cursor cursor = database.rawQuery(sql, null);
	 	        	countView =cursor.getCount();
	 	        	cursor.moveToFirst();
	 	            int ll = 0;
	 	            while (cursor.isAfterLast() == false) 
	 	            {
	 	                 ++ll;
	 		        	 publishProgress(mResources.getString(R.string.task_mothers,(ll * 100) / countView));

	 		        	DBMother item=new DBMother( cursor.getInt(0), cursor.getInt(1),cursor.getInt(2));
	 	 				result.add(item);
	 	            	cursor.moveToNext();
	 	            }
	 	            cursor.close();  
	 	        closeDatabase();          
 			} catch (Exception e) {
	 	               e.printStackTrace();
 			   }

 			return 	result;
  		}
 	 	
  		/**
  		 * Returns the Spouse rows for a person; each DBSpouse takes three int columns then four
  		 * string columns.
  		 */
  		public List<DBSpouse> getListSpouse(int person_id) 
 		{
		  	List<DBSpouse> result=new ArrayList<DBSpouse>() ;
 			
 			try
 			{
 				openDatabase();
				String sql= "SELECT * FROM Spouse WHERE field_PersonId="+person_id;
	 	        	Cursor cursor = database.rawQuery(sql, null);
	 	        	countView =cursor.getCount();
	 	        	cursor.moveToFirst();
	 	            int ll = 0;
	 	            while (cursor.isAfterLast() == false) 
	 	            {
	 	                 ++ll;
	 		        	 publishProgress(mResources.getString(R.string.task_spouses,(ll * 100) / countView));

	 		        	DBSpouse item=new DBSpouse( cursor.getInt(0), cursor.getInt(1),cursor.getInt(2),
	 		        			cursor.getString(3), cursor.getString(4),cursor.getString(5),cursor.getString(6));
	 	 				result.add(item);
	 	            	cursor.moveToNext();
	 	            }
	 	            cursor.close();  
	 	        	closeDatabase();          
 			} catch (Exception e) {
	 	               e.printStackTrace();
 			   }

 			return 	result;
  		}

	}
}
