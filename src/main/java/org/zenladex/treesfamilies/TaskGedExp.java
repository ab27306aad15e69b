/*
 * Exports the family-tree database to a GEDCOM 5.5 text file on a background thread.
 * doInBackground loads every person through the inner DatabaseHelper. It then builds family
 * records in static parallel lists in two passes, first from parent pairs and then from spouse
 * pairs. Finally it writes the header, one INDI record per person, one FAM record per collected
 * family, one NOTE record per person with a note, and the trailer. The INDI pass must run before
 * the FAM pass, because the INDI pass fills the child links that the FAM pass reads. Progress
 * strings go through publishProgress to onProgressUpdate and on to an optional IProgressTracker,
 * which is also told when the task finishes.
 */
package org.zenladex.treesfamilies;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class TaskGedExp extends AsyncTask<Void, String, Boolean> {

    private DatabaseHelper dbHelper;
    private static List<DBFamily> familys = new ArrayList<>();
    /**
     * Every Person row, filled by getListPerson; all four export passes walk this list in load
     * order, and its size feeds both the progress total and the first family number.
     */
    private static List<DBPerson> persons = new ArrayList<>();
    /**
     * Row count of the last whole-table query, used as the divisor for the load percentage; it is
     * read only inside the row loop, so it is never zero there.
     */
    private static Integer countView;
    private static boolean found;
    /**
     * Progress steps taken so far across all passes: one per person in each person pass and one
     * per family in the FAM pass.
     */
    private static long cnt;
    /**
     * Progress total, set to five steps per person before the first pass.
     */
    private static long counter;
    /**
     * Loop index shared by every pass; it is a position in persons, or in the family lists during
     * the FAM pass, not a database id.
     */
    private static int id;
    /**
     * Person id of the spouse named in the current Spouse row during the spouse pass.
     */
    private static int ids;
    /**
     * Father and mother ids of the pair being matched; -1 stands for "no such parent", which is
     * how one-parent families are keyed.
     */
    private static int idf;
    private static int idm;
    private static String text;
    private static int cnt_persons;
    /**
     * Wedding date, place and map text picked up for the family being built or written.
     */
    private static String sWeddin;
    private static String sPlacew;
    private static String sMapsw;
    private static String noteLines;
    /**
     * Index used while scanning the family lists; matchIndex keeps the position of the spouse
     * family that matched, so its empty fields can be filled in.
     */
    private static int scanIndex;
    private static int matchIndex;
    /**
     * Set only when the family being written came from the spouse pass; only then is a MARR event
     * written.
     */
    private static boolean marr;
    private static int unusedCounter;
    public static ArrayList<Integer> indi_id;
    public static ArrayList<Integer> indi_indi;
    public static ArrayList<Integer> indi_famc;
    public static ArrayList<Integer> indi_fams;
    public static ArrayList<Integer> indi_note;
    /**
     * Parallel family lists: the same index in every pfam_ list describes one family. Parent-pass
     * families have father and/or mother set and wife and husband at -1. Spouse-pass families have
     * wife and husband set and father and mother at -1.
     */
    public static ArrayList<Integer> pfam_id;
    public static ArrayList<Integer> pfam_father;
    public static ArrayList<Integer> pfam_mother;
    /**
     * Stays -1 until the INDI pass links a child to the family, then holds the last child linked;
     * the FAM pass only checks it against -1 to decide whether to scan the child lists.
     */
    public static ArrayList<Integer> pfam_childr;
    public static ArrayList<Integer> pfam_wife;
    public static ArrayList<Integer> pfam_husband;
    public static ArrayList<String>  pfam_weddin;
    public static ArrayList<String>  pfam_placew;
    public static ArrayList<String>  pfam_mapsw;
    /**
     * Parallel child links, one entry per FAMC line written: the family number at an index and the
     * child's person id at the same index.
     */
    public static ArrayList<Integer> pchi_id;
    public static ArrayList<Integer> pchi_childr;

    protected final Resources mResources;
    private String destFile;
    private Context mContext;
    private String mProgressMessage;
    /**
     * Null while the task runs; set in onPostExecute so that a tracker attached afterwards learns
     * the task is already over.
     */
    private Boolean mResult;
    private IProgressTracker mProgressTracker;

    public TaskGedExp(Resources resources, Context context, String dstFile)
    {
        // The first progress message is read from resources at once, so a tracker attached before
        // any progress still has text to show.
        super();
        mResources = resources;
        mContext = context;
        destFile = dstFile;
        mProgressMessage = resources.getString(R.string.task_starting);
    }

    /**
     * Attaching a tracker replays the latest progress message and, if the task has already
     * finished, calls onComplete at once, so a tracker attached late is still told about the end.
     * Passing null detaches the current one.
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
        // Dropping the tracker here means no later progress or completion callback reaches it.
        mProgressTracker = null;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // Only the first value is kept; every publishProgress call in this class passes a single
        // string.
        mProgressMessage = values[0];
        if (mProgressTracker != null) {
            mProgressTracker.onProgress(mProgressMessage);
        }
    }

    @Override
    protected void onPreExecute() {
        // Runs on the main thread before doInBackground; because these lists are static and shared
        // by all instances, creating new ones here discards families from any earlier export.
        indi_id = new ArrayList<>();
        indi_indi = new ArrayList<>();
        indi_famc = new ArrayList<>();
        indi_fams = new ArrayList<>();
        indi_note = new ArrayList<>();
        pfam_id = new ArrayList<>();
        pfam_father = new ArrayList<>();
        pfam_mother = new ArrayList<>();
        pfam_childr = new ArrayList<>();
        pfam_wife = new ArrayList<>();
        pfam_husband = new ArrayList<>();
        pfam_weddin = new ArrayList<>();
        pfam_placew = new ArrayList<>();
        pfam_mapsw = new ArrayList<>();
        pchi_id = new ArrayList<>();
        pchi_childr = new ArrayList<>();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The result is stored before notifying, and the tracker is then detached so later events
        // from this task do not reach it.
        mResult = result;
        if (mProgressTracker != null) {
            mProgressTracker.onComplete();
        }
        mProgressTracker = null;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Both whole-table loads run before the file is touched. getListPerson also sets
        // cnt_persons, which family numbering needs.
        dbHelper=new DatabaseHelper(mContext);
        dbHelper.getListFamily(); // загрузка базы данных
        dbHelper.getListPerson(); // загрузка базы данных

        FileWriter writer = null;
        boolean done = false;
        try {
            File myFile = new File(destFile);
            // Any earlier file at the path is removed before writing starts.
            if (myFile.exists()) {
                myFile.delete();
            }
            writer = new FileWriter(new File(destFile));
            writer.append("0 HEAD\n");
            writer.append("1 SOUR FamilyTree\n");
            writer.append("2 VERS Android\n");
            writer.append("1 DEST FamilyTree\n");
            // The date has a two-digit day, a three-letter month and the year; English month names
            // upper-cased keep it the same whatever the device locale.
            writer.append("1 DATE " + new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(new Date()).toUpperCase(Locale.ENGLISH) + "\n");
            writer.append("1 CHAR UTF8\n");
            writer.append("1 GEDC\n");
            writer.append("2 VERS 5.5\n");

            // Five progress steps per person; with 20 persons counter is 100, and after the first
            // three person passes cnt is 60, which shows as 60%.
            counter = persons.size() * 5;
            cnt = 0;

            // 0. Заполняю массив fam{}и для всех записей предков из таблицы persons (отцы и матери)
            for (id = 0; id < persons.size(); id++) {
                // Pass 0 builds one family per distinct (father, mother) pair found among each
                // person's parent rows; a person with two fathers and one mother yields two pairs
                // to try.
                Log.d("LOG_TAG", "== doInBackground = заполняю элементы списка отцами и матерями");
                cnt++;
                // A cancelled run returns false from inside the try block, so the finally block
                // still closes the writer and deletes the half-written file.
                if ( isCancelled() )
                    return false;
                // Integer percentage of all steps; cnt 7 with counter 50 gives 14.
                publishProgress(mResources.getString(R.string.task_working, cnt * 100 / counter));

                int pid = persons.get(id)._field_Id;
                List<DBFather> fathers = dbHelper.getListFather(pid);
                List<DBMother> mothers = dbHelper.getListMother(pid);
                // Resetting to -1 is what makes the one-parent branches below key on (father, -1)
                // or (-1, mother).
                idf = -1;
                idm = -1;
                sWeddin = ""; 
                sPlacew = "";
                sMapsw = "";
                // When both parents are known, every father is paired with every mother.
                if (fathers.size() > 0 && mothers.size() > 0) {
                    for (int itf = 0; itf < fathers.size(); itf++) {
                        idf = fathers.get(itf)._field_FatherId;
                        for (int itm = 0; itm < mothers.size(); itm++) {
                            idm = mothers.get(itm)._field_MotherId;
                            found = false;
                            // Linear search for an existing family with the same pair, so siblings
                            // who share parents also share one family number.
                            for (int i = 0; i < pfam_id.size(); i++) {
                                if (pfam_father.get(i) == idf && pfam_mother.get(i) == idm) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                // поиск свидетельства брака для родителей,
                                // они могут быть записаны в базе данных в любом порядке
                                List<DBSpouse> tmp = dbHelper.getListSpouses(idf, idm);
                                // The marriage row may be stored under either partner, so the pair
                                // is tried as (father, mother) first and (mother, father) second;
                                // only the first row found is used.
                                if (tmp.size() > 0) {
                                    sWeddin = tmp.get(0)._field_Wedding;
                                    sPlacew = tmp.get(0)._field_Placew;
                                    sMapsw = tmp.get(0)._field_Mapsw;
                                }
                                else {
                                    tmp = dbHelper.getListSpouses(idm, idf);
                                    if (tmp.size() > 0) {
                                        sWeddin = tmp.get(0)._field_Wedding;
                                        sPlacew = tmp.get(0)._field_Placew;
                                        sMapsw = tmp.get(0)._field_Mapsw;
                                    }
                                }
                                // The next family number is the count of persons loaded plus the
                                // families collected so far, so numbers rise by one per new
                                // family.
                                pfam_id.add(cnt_persons + pfam_id.size() );
                                pfam_father.add(idf);
                                pfam_mother.add(idm);
                                // Wife and husband stay -1, so later passes recognise this as a
                                // parent-based family.
                                pfam_childr.add(-1);
                                pfam_wife.add(-1);
                                pfam_husband.add(-1);
                                pfam_weddin.add(sWeddin);
                                pfam_placew.add(sPlacew);
                                pfam_mapsw.add(sMapsw);
                            }
                        }
                    }
                }
                else if (fathers.size() > 0) {
                    // Only fathers are known: idm is still -1 from the reset, so both the key and
                    // the marriage lookup use -1 for the mother.
                    for (int itf = 0; itf < fathers.size(); itf++) {
                        idf = fathers.get(itf)._field_FatherId;
                        found = false;
                        for (int i = 0; i < pfam_id.size(); i++) {
                            if (pfam_father.get(i) == idf && pfam_mother.get(i) == idm) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            // поиск свидетельства брака для родителей,
                            // они могут быть записаны в базе данных в любом порядке
                            List<DBSpouse> tmp = dbHelper.getListSpouses(idf, idm);
                            if (tmp.size() > 0) {
                                sWeddin = tmp.get(0)._field_Wedding;
                                sPlacew = tmp.get(0)._field_Placew;
                                sMapsw = tmp.get(0)._field_Mapsw;
                            }
                            else {
                                tmp = dbHelper.getListSpouses(idm, idf);
                                if (tmp.size() > 0) {
                                    sWeddin = tmp.get(0)._field_Wedding;
                                    sPlacew = tmp.get(0)._field_Placew;
                                    sMapsw = tmp.get(0)._field_Mapsw;
                                }
                            }
                            pfam_id.add(cnt_persons + pfam_id.size() );
                            pfam_father.add(idf);
                            // The stored mother of -1 matches the key just searched, so a second
                            // child of the same lone father reuses this family.
                            pfam_mother.add(-1);
                            pfam_childr.add(-1);
                            pfam_wife.add(-1);
                            pfam_husband.add(-1);
                            pfam_weddin.add(sWeddin);
                            pfam_placew.add(sPlacew);
                            pfam_mapsw.add(sMapsw);
                        }
                    }
                }
                else if (mothers.size() > 0) {
                    // Only mothers are known: idf is still -1, mirroring the father-only branch.
                    for (int itm = 0; itm < mothers.size(); itm++) {
                        idm = mothers.get(itm)._field_MotherId;
                        found = false;
                        for (int i = 0; i < pfam_id.size(); i++) {
                            if (pfam_father.get(i) == idf && pfam_mother.get(i) == idm) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            // поиск свидетельства брака для родителей,
                            // они могут быть записаны в базе данных в любом порядке
                            List<DBSpouse> tmp = dbHelper.getListSpouses(idf, idm);
                            if (tmp.size() > 0) {
                                sWeddin = tmp.get(0)._field_Wedding;
                                sPlacew = tmp.get(0)._field_Placew;
                                sMapsw = tmp.get(0)._field_Mapsw;
                            }
                            else {
                                tmp = dbHelper.getListSpouses(idm, idf);
                                if (tmp.size() > 0) {
                                    sWeddin = tmp.get(0)._field_Wedding;
                                    sPlacew = tmp.get(0)._field_Placew;
                                    sMapsw = tmp.get(0)._field_Mapsw;
                                }
                            }
                            pfam_id.add(cnt_persons + pfam_id.size() );
                            pfam_father.add(-1);
                            pfam_mother.add(idm);
                            pfam_childr.add(-1);
                            pfam_wife.add(-1);
                            pfam_husband.add(-1);
                            pfam_weddin.add(sWeddin);
                            pfam_placew.add(sPlacew);
                            pfam_mapsw.add(sMapsw);
                        }
                    }
                }
            }
            // 0.1 Заполняю массив fam{}и для всех записей супругов из таблицы spouses
            for (id = 0; id < persons.size(); id++) {
                // Pass 0.1 adds a family for each husband and wife pair from the Spouse table that
                // is not already present among spouse families; the person's gender decides which
                // side they fill.
                Log.d("LOG_TAG", "== doInBackground = дозаполняю элементы списка супругами");
                cnt++;
                if ( isCancelled() )
                    return false;
                publishProgress(mResources.getString(R.string.task_working, cnt * 100 / counter));

                int pid = persons.get(id)._field_Id;

                // All Spouse rows in which this person is the first party.
                List<DBSpouse> spouses = dbHelper.getListSpouse(pid);
                if (spouses.size() > 0) {
                    // Gender 1 is written as SEX M and 2 as SEX F in the INDI pass; a person with
                    // any other gender value gets no spouse families here.
                    if (persons.get(id)._field_Gender == 1) {
                        // персона - муж
                        for (int its = 0; its < spouses.size(); its++) {
                            found = false;
                            ids = spouses.get(its)._field_SpouseId;
                            // Rows whose spouse id is negative are skipped.
                            if (ids > -1) {
                                for (scanIndex = 0; scanIndex < pfam_id.size(); scanIndex++) {
                                    // Only spouse families can match, since parent-pass families
                                    // keep husband and wife at -1. A couple listed from both
                                    // sides, such as husband 3 with wife 7 and wife 7 with husband
                                    // 3, yields one family because the second visit finds the
                                    // first.
                                    if (pfam_husband.get(scanIndex) == persons.get(id)._field_Id && pfam_wife.get(scanIndex) == ids) {
                                        sWeddin = pfam_weddin.get(scanIndex);
                                        sPlacew = pfam_placew.get(scanIndex);
                                        sMapsw = pfam_mapsw.get(scanIndex);
                                        matchIndex = scanIndex;
                                        found = true;
                                        break;
                                    }
                                }
                                // A new spouse family leaves father and mother at -1 and copies
                                // the wedding data from this row.
                                if (!found) {
                                    pfam_id.add(cnt_persons + pfam_id.size() );
                                    pfam_father.add(-1);
                                    pfam_mother.add(-1);
                                    pfam_childr.add(-1);
                                    pfam_wife.add(ids);
                                    pfam_husband.add(persons.get(id)._field_Id);
                                    pfam_weddin.add(spouses.get(its)._field_Wedding);
                                    pfam_placew.add(spouses.get(its)._field_Placew);
                                    pfam_mapsw.add(spouses.get(its)._field_Mapsw);
                                }
                                else {
                                    // On a repeat visit, an empty wedding date or place is filled
                                    // from this row, so a marriage recorded in full on only one
                                    // side still exports its date and place; map text is not
                                    // merged.
                                    if (sWeddin.isEmpty() && !spouses.get(its)._field_Wedding.isEmpty()) {
                                        pfam_weddin.set(matchIndex, spouses.get(its)._field_Wedding);
                                    }
                                    if (sPlacew.isEmpty() && !spouses.get(its)._field_Placew.isEmpty()) {
                                        pfam_placew.set(matchIndex, spouses.get(its)._field_Placew);
                                    }
                                }
                            }
                        }
                    }
                    else
                    if (persons.get(id)._field_Gender == 2) {
                        // персона - жена
                        for (int its = 0; its < spouses.size(); its++) {
                            // The wife side mirrors the husband side with the two ids swapped, so
                            // both visits compare against the same husband and wife slots.
                            found = false;
                            ids = spouses.get(its)._field_SpouseId;
                            if (ids > -1) {
                                for (scanIndex = 0; scanIndex < pfam_id.size(); scanIndex++) {
                                    if (pfam_husband.get(scanIndex) == ids && pfam_wife.get(scanIndex) == persons.get(id)._field_Id) {
                                        sWeddin = pfam_weddin.get(scanIndex);
                                        sPlacew = pfam_placew.get(scanIndex);
                                        sMapsw = pfam_mapsw.get(scanIndex);
                                        matchIndex = scanIndex;
                                        found = true;
                                        break;
                                    }
                                }
                                if (!found) {
                                    pfam_id.add(cnt_persons + pfam_id.size() );
                                    pfam_father.add(-1);
                                    pfam_mother.add(-1);
                                    pfam_childr.add(-1);
                                    pfam_wife.add(persons.get(id)._field_Id);
                                    pfam_husband.add(ids);
                                    pfam_weddin.add(spouses.get(its)._field_Wedding);
                                    pfam_placew.add(spouses.get(its)._field_Placew);
                                    pfam_mapsw.add(spouses.get(its)._field_Mapsw);
                                }
                                else {
                                    if (sWeddin.isEmpty() && !spouses.get(its)._field_Wedding.isEmpty()) {
                                        pfam_weddin.set(matchIndex, spouses.get(its)._field_Wedding);
                                    }
                                    if (sPlacew.isEmpty() && !spouses.get(its)._field_Placew.isEmpty()) {
                                        pfam_placew.set(matchIndex, spouses.get(its)._field_Placew);
                                    }
                                }

                            }
                        }
                    }
                }
            }
            // 1. Экспортирую секцию INDI по порядку
            for (id = 0; id < persons.size(); id++) {
                // Pass 1 writes one INDI record per person, in load order, using the person's
                // database id as the @I...@ cross-reference.
                Log.d("LOG_TAG", "== doInBackground = секция INDI");
                cnt++;
                if ( isCancelled() )
                    return false;
                publishProgress(mResources.getString(R.string.task_working, cnt * 100 / counter));

                writer.append("0 @I" + Integer.toString(persons.get(id)._field_Id) + "@ INDI\n");
                // GEDCOM marks the surname with slashes, and the text before the first space goes
                // between them. "Aaa Bbb Ccc" gives "1 NAME Bbb Ccc /Aaa/", and a single word
                // "Aaa" gives "1 NAME  /Aaa/".
                writer.append("1 NAME " + LastName(persons.get(id)._field_Name) + " /" + FirstName(persons.get(id)._field_Name) + "/\n");
                if (persons.get(id)._field_Gender == 1) {
                    writer.append("1 SEX M\n");
                } else
                if (persons.get(id)._field_Gender == 2) {
                    writer.append("1 SEX F\n");
                }
                if (!persons.get(id)._field_Nati.isEmpty()) {
                    writer.append("1 NATI " + persons.get(id)._field_Nati + "\n");
                }
                if (!persons.get(id)._field_Occu.isEmpty()) {
                    writer.append("1 OCCU " + persons.get(id)._field_Occu + "\n");
                }
                // A BIRT event is opened if any of date, place or map text is present, and each
                // sub-line is written only when its own field is non-empty.
                if (!persons.get(id)._field_Birth.isEmpty() || !persons.get(id)._field_Placeb.isEmpty() || !persons.get(id)._field_Mapsb.isEmpty()) {
                    writer.append("1 BIRT\n");
                    if (!persons.get(id)._field_Birth.isEmpty()) {
                        writer.append("2 DATE " + GeneralUtils.MultiFormatDateTime(mResources, persons.get(id)._field_Birth) + "\n");
                    }
                    if (!persons.get(id)._field_Placeb.isEmpty()) {
                        // The map text is appended to the place and the pair is trimmed, so an
                        // empty map text leaves just the place.
                        writer.append("2 PLAC " + (persons.get(id)._field_Placeb + " " + persons.get(id)._field_Mapsb).trim() + "\n");
                    }
                    // Map text is read as "[latitude|longitude]", and coordinates are cut out only
                    // when all three markers exist in that order. "[55.1|37.2]" gives LATI 55.1
                    // and LONG 37.2; any other shape writes no MAP block.
                    if (!persons.get(id)._field_Mapsb.isEmpty()) {
                        String maps = persons.get(id)._field_Mapsb;
                        int lati1 = maps.indexOf("[");
                        int lati2 = maps.indexOf("|");
                        int longi = maps.indexOf("]");
                        if (lati1 != -1 && lati2 != -1 && longi != -1) {
                            if (lati1 < lati2 && lati2 < longi) {
                                String lati = maps.substring(lati1+1, lati2);
                                String longt = maps.substring(lati2+1, longi);
                                writer.append("3 MAP\n");
                                writer.append("4 LATI " + lati + "\n");
                                writer.append("4 LONG " + longt + "\n");
                            }
                        }
                    }
                }
                // Death follows the same rules as birth.
                if (!persons.get(id)._field_Death.isEmpty() || !persons.get(id)._field_Placed.isEmpty() || !persons.get(id)._field_Mapsd.isEmpty()) {
                    writer.append("1 DEAT \n");
                    if (!persons.get(id)._field_Death.isEmpty()) {
                        writer.append("2 DATE " + GeneralUtils.MultiFormatDateTime(mResources, persons.get(id)._field_Death) + "\n");
                    }
                    if (!persons.get(id)._field_Placed.isEmpty()) {
                        writer.append("2 PLAC " + (persons.get(id)._field_Placed + " " + persons.get(id)._field_Mapsd).trim() + "\n");
                    }
                    if (!persons.get(id)._field_Mapsd.isEmpty()) {
                        String maps = persons.get(id)._field_Mapsd;
                        int lati1 = maps.indexOf("[");
                        int lati2 = maps.indexOf("|");
                        int longi = maps.indexOf("]");
                        if (lati1 != -1 && lati2 != -1 && longi != -1) {
                            if (lati1 < lati2 && lati2 < longi) {
                                String lati = maps.substring(lati1+1, lati2);
                                String longt = maps.substring(lati2+1, longi);
                                writer.append("3 MAP\n");
                                writer.append("4 LATI " + lati + "\n");
                                writer.append("4 LONG " + longt + "\n");
                            }
                        }
                    }
                }
                // Residence has no date, and its PLAC line is written whenever either the place or
                // the map text exists.
                if (!persons.get(id)._field_Placel.isEmpty() || !persons.get(id)._field_Mapsl.isEmpty()) {
                    writer.append("1 RESI \n");
                    writer.append("2 PLAC " + (persons.get(id)._field_Placel + " " + persons.get(id)._field_Mapsl).trim() + "\n");
                    if (!persons.get(id)._field_Mapsl.isEmpty()) {
                        String maps = persons.get(id)._field_Mapsl;
                        int lati1 = maps.indexOf("[");
                        int lati2 = maps.indexOf("|");
                        int longi = maps.indexOf("]");
                        if (lati1 != -1 && lati2 != -1 && longi != -1) {
                            if (lati1 < lati2 && lati2 < longi) {
                                String lati = maps.substring(lati1+1, lati2);
                                String longt = maps.substring(lati2+1, longi);
                                writer.append("3 MAP\n");
                                writer.append("4 LATI " + lati + "\n");
                                writer.append("4 LONG " + longt + "\n");
                            }
                        }
                    }
                }
                // Burial follows the residence rules.
                if (!persons.get(id)._field_Placet.isEmpty() || !persons.get(id)._field_Mapst.isEmpty()) {
                    writer.append("1 BURI \n");
                    writer.append("2 PLAC " + (persons.get(id)._field_Placet + " " + persons.get(id)._field_Mapst).trim() + "\n");
                    if (!persons.get(id)._field_Mapst.isEmpty()) {
                        String maps = persons.get(id)._field_Mapst;
                        int lati1 = maps.indexOf("[");
                        int lati2 = maps.indexOf("|");
                        int longi = maps.indexOf("]");
                        if (lati1 != -1 && lati2 != -1 && longi != -1) {
                            if (lati1 < lati2 && lati2 < longi) {
                                String lati = maps.substring(lati1+1, lati2);
                                String longt = maps.substring(lati2+1, longi);
                                writer.append("3 MAP\n");
                                writer.append("4 LATI " + lati + "\n");
                                writer.append("4 LONG " + longt + "\n");
                            }
                        }
                    }
                }
                if (!persons.get(id)._field_Foto.isEmpty()) {
                    writer.append("1 OBJE\n");
                    // Only a file reference is written, built from the shared photo folder path
                    // and the person id, so id 12 ends in 12.jpg.
                    writer.append("2 FILE " + GeneralValues.fotoPath + persons.get(id)._field_Id + ".jpg\n");
                }
                if (!persons.get(id)._field_Note.isEmpty()) {
                    // Only a pointer is written here; the note text itself goes into the NOTE pass
                    // under the same @T<id>@ key.
                    writer.append("1 NOTE @T" + persons.get(id)._field_Id + "@\n");
                }

                // ниже идут ссылки на семьи FAMC и FAMS
                int pid = persons.get(id)._field_Id;
                // FAMC lines come from repeating the parent lookup and matching each pair against
                // the families built in pass 0.
                List<DBFather> fathers = dbHelper.getListFather(pid);
                List<DBMother> mothers = dbHelper.getListMother(pid);
                if (fathers.size() > 0 && mothers.size() > 0) {
                    for (int itf = 0; itf < fathers.size(); itf++) {
                        idf = fathers.get(itf)._field_FatherId;
                        for (int itm = 0; itm < mothers.size(); itm++) {
                            idm = mothers.get(itm)._field_MotherId;
                            for (int i = 0; i < pfam_id.size(); i++) {
                                // The first test excludes spouse-pass families, whose father and
                                // mother are both -1. On a match the child is also recorded in the
                                // pchi lists, which the FAM pass reads for its CHIL lines.
                                if ((pfam_father.get(i) != -1 || pfam_mother.get(i) != -1) && (pfam_father.get(i) == idf && pfam_mother.get(i) == idm)) {
                                    writer.append("1 FAMC @F" + String.valueOf(pfam_id.get(i)) + "@\n");
                                    pfam_childr.set(i, persons.get(id)._field_Id);
                                    pchi_id.add(pfam_id.get(i));
                                    pchi_childr.add(persons.get(id)._field_Id);
                                    break;
                                }
                            }
                        }
                    }
                }
                else if (fathers.size() > 0) {
                    // Reset here explicitly, since idm still holds whatever the previous person
                    // left in it.
                    idm = -1;
                    for (int itf = 0; itf < fathers.size(); itf++) {
                        idf = fathers.get(itf)._field_FatherId;
                        for (int i = 0; i < pfam_id.size(); i++) {
                            if ((pfam_father.get(i) != -1 || pfam_mother.get(i) != -1) && (pfam_father.get(i) == idf && pfam_mother.get(i) == idm)) {
                                writer.append("1 FAMC @F" + String.valueOf(pfam_id.get(i)) + "@\n");
                                pfam_childr.set(i, persons.get(id)._field_Id);
                                pchi_id.add(pfam_id.get(i));
                                pchi_childr.add(persons.get(id)._field_Id);
                                break;
                            }
                        }
                    }
                }
                else if (mothers.size() > 0) {
                    idf = -1;
                    for (int itm = 0; itm < mothers.size(); itm++) {
                        idm = mothers.get(itm)._field_MotherId;
                        for (int i = 0; i < pfam_id.size(); i++) {
                            if ((pfam_father.get(i) != -1 || pfam_mother.get(i) != -1) && (pfam_father.get(i) == idf && pfam_mother.get(i) == idm)) {
                                writer.append("1 FAMC @F" + String.valueOf(pfam_id.get(i)) + "@\n");
                                pfam_childr.set(i, persons.get(id)._field_Id);
                                pchi_id.add(pfam_id.get(i));
                                pchi_childr.add(persons.get(id)._field_Id);
                                break;
                            }
                        }
                    }
                }

                // ищу семьи, в которых персона является супругом или родителем
                for (scanIndex = 0; scanIndex < pfam_id.size(); scanIndex++) {
                    // FAMS lines list every family in which this person is a partner. Parent-pass
                    // families match on father or mother regardless of gender. Spouse-pass
                    // families match only on the side the person's gender selects.
                    if (pfam_husband.get(scanIndex) == -1 && pfam_wife.get(scanIndex) == -1) {
                        // семья, созданная по родителям
                        if (pfam_father.get(scanIndex) == persons.get(id)._field_Id || pfam_mother.get(scanIndex) == persons.get(id)._field_Id) {
                            writer.append("1 FAMS @F" + String.valueOf(pfam_id.get(scanIndex)) + "@\n");
                        }
                    }
                    else
                    if (pfam_husband.get(scanIndex) != -1 && pfam_wife.get(scanIndex) != -1) {
                        // персона - муж
                        if (persons.get(id)._field_Gender == 1) {
                            if (pfam_husband.get(scanIndex) == persons.get(id)._field_Id) {
                                writer.append("1 FAMS @F" + String.valueOf(pfam_id.get(scanIndex)) + "@\n");
                            }
                        }
                        // персона - жена
                        else
                        if (persons.get(id)._field_Gender == 2) {
                            if (pfam_wife.get(scanIndex) == persons.get(id)._field_Id) {
                                writer.append("1 FAMS @F" + String.valueOf(pfam_id.get(scanIndex)) + "@\n");
                            }
                        }
                    }
                }
            }
            // 2. Экспортирую секцию FAM по порядку
            for (id = 0; id < pfam_id.size(); id++) {
                // Pass 2 writes one FAM record per collected family in creation order, so parent
                // families come before spouse families.
                Log.d("LOG_TAG", "== doInBackground = секция FAM");
                cnt++;
                if ( isCancelled() )
                    return false;
                publishProgress(mResources.getString(R.string.task_working, cnt * 100 / counter));

                sWeddin = "";
                sPlacew = "";
                sMapsw = "";

                writer.append("0 @F" + Integer.toString(pfam_id.get(id)) + "@ FAM\n");
                marr = false;
                // For a parent-pass family, the father is written as HUSB and the mother as WIFE,
                // whichever of them exists.
                if (pfam_father.get(id) > -1 || pfam_mother.get(id) > -1) {
                    if (pfam_father.get(id) > -1) {
                        writer.append("1 HUSB @I" + Integer.toString(pfam_father.get(id)) + "@\n");
                    }
                    if (pfam_mother.get(id) > -1) {
                        writer.append("1 WIFE @I" + Integer.toString(pfam_mother.get(id)) + "@\n");
                    }
                }
                else if (pfam_wife.get(id) > -1 && pfam_husband.get(id) > -1) {
                    // For a spouse-pass family, both partners are written and marr is set, so the
                    // MARR block below follows.
                    writer.append("1 WIFE @I" + Integer.toString(pfam_wife.get(id)) + "@\n");
                    writer.append("1 HUSB @I" + Integer.toString(pfam_husband.get(id)) + "@\n");
                    marr = true;
                }
                // pfam_childr is set only by FAMC matches in the INDI pass, so this step relies on
                // that pass having run; every pchi entry with this family number becomes a CHIL
                // line.
                if (pfam_childr.get(id) != -1) {
                    for (scanIndex = 0; scanIndex < pchi_id.size(); scanIndex++) {
                        if (pchi_id.get(scanIndex).equals(pfam_id.get(id))) {
                            writer.append("1 CHIL " + "@I" + Integer.toString(pchi_childr.get(scanIndex)) + "@\n");
                        }
                    }
                }
                // Only spouse-pass families get a MARR event with date, place and map lines; each
                // sub-line is written only when its field is non-empty.
                if (marr) {
                    writer.append("1 MARR\n");
                    sWeddin = pfam_weddin.get(id);
                    sPlacew = pfam_placew.get(id);
                    sMapsw = pfam_mapsw.get(id);
                    if (!sWeddin.isEmpty()) {
                        writer.append("2 DATE " + GeneralUtils.MultiFormatDateTime(mResources, sWeddin) + "\n");
                    }
                    if (!sPlacew.isEmpty()) {
                        writer.append("2 PLAC " + (sPlacew + " " + sMapsw).trim() + "\n");
                    }
                    if (!sMapsw.isEmpty()) {
                        String maps = sMapsw;
                        int lati1 = maps.indexOf("[");
                        int lati2 = maps.indexOf("|");
                        int longi = maps.indexOf("]");
                        if (lati1 != -1 && lati2 != -1 && longi != -1) {
                            if (lati1 < lati2 && lati2 < longi) {
                                String lati = maps.substring(lati1+1, lati2);
                                String longt = maps.substring(lati2+1, longi);
                                writer.append("3 MAP\n");
                                writer.append("4 LATI " + lati + "\n");
                                writer.append("4 LONG " + longt + "\n");
                            }
                        }
                    }
                }
            }
            // 3. Экспортирую секцию NOTE для заметок по порядку
            for (id = 0; id < persons.size(); id++) {
                // Pass 3 turns each non-empty note into a NOTE record, keyed like the pointer
                // written in INDI, with one CONT line per line of text. A note "a\nb" gives two
                // CONT lines, and split drops trailing empty lines.
                Log.d("LOG_TAG", "== doInBackground = секция NOTE");
                cnt++;
                if ( isCancelled() )
                    return false;
                publishProgress(mResources.getString(R.string.task_working, cnt * 100 / counter));

                if (!persons.get(id)._field_Note.isEmpty()) {
                    writer.append("0 @T" + persons.get(id)._field_Id + "@" + " NOTE" + "\n");
                    String[] split = persons.get(id)._field_Note.split("\n");
                    for (int i = 0; i < split.length; i++) {
                        writer.append("1 CONT " + split[i] + "\n");
                    }
                }
            }
            // The trailer ends the file, and done is set only after close succeeds, which tells
            // the finally block to keep the file.
            writer.append("0 TRLR\n");
            writer.flush();
            writer.close();
            done = true;

        } catch (Exception e) {
            // Any failure while writing ends the run with false; the finally block then removes
            // the partial file.
            Log.e("LOG_TAG", "== doInBackground = export error", e);
            toast(mResources.getString(R.string.msg_unable_save_file) + destFile);
            return false;
        } finally {
            // The writer is closed again in case an exception skipped the close above; errors from
            // this second close are ignored.
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception ignored) {
                }
            }
            // done is false after a cancel or an error, so the file is deleted and no partial
            // export is left at the path.
            if (!done) {
                new File(destFile).delete();
            }
        }
        return true;
    }

    public String FirstName(String nama) { // всё до первого пробела
        // Returns the text before the first space, or the whole string when there is no space;
        // "Aaa Bbb" gives "Aaa".
        int found = nama.indexOf(" ");
        if (found != -1) {
            return nama.substring(0, found).trim();
        }
        return nama;
    }

    public String LastName(String nama) { // всё после первого пробела
        // Returns the text after the first space, trimmed, or an empty string when there is no
        // space; "Aaa Bbb Ccc" gives "Bbb Ccc". Together with FirstName it splits the name at the
        // first space.
        int found = nama.indexOf(" ");
        if (found != -1) {
            return nama.substring(found + 1).trim();
        }
        return "";
    }

    public void toast(String text){
    }

    /**
     * This query helper is bound to the task: each query opens the database file by path, reads
     * the rows and closes the file again. Per-row progress goes through the outer task's
     * publishProgress, and the shared persons list and cnt_persons are filled from here.
     */
    public class DatabaseHelper extends SQLiteOpenHelper{
        private Context context;
        private SQLiteDatabase database=null;

        public DatabaseHelper(Context c) {
            super(c, GeneralConst.DB_NAME, null, GeneralConst.DB_VERSION);
            context=c;
        }

        public void openDatabase(){
            // The database path is stored in GeneralValues on every call, and the file is then
            // opened read-write by that path unless a connection is already open.
            GeneralValues.dbPath = context.getDatabasePath("FamilyTree.s3db").getPath();
            if (null!=database && database.isOpen()){
                return;
            }
            database=SQLiteDatabase.openDatabase(GeneralValues.dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        }

        public void closeDatabase(){
            // Closes the connection without clearing the field; openDatabase checks isOpen, so the
            // next query reopens the file.
            if (null!=database){
                database.close();
            }
        }

        // получить весь список записей семьи
        public void getListFamily() {
            // Reloads all Family rows into familys and publishes a percentage per row; an error is
            // printed and leaves whatever rows were already loaded.
            try{
                openDatabase();
                familys.clear();
                String selectQuery = "SELECT * FROM Family";
                Cursor c = database.rawQuery(selectQuery, null);
                countView = c.getCount();
                c.moveToFirst();
                for(int i=0; !c.isAfterLast(); c.moveToNext()) {
                    i = i + 1;
                    int i100 = i * 100 / countView;
                    publishProgress(mResources.getString(R.string.task_familys, i100));
                    DBFamily person = new DBFamily(c.getInt(0), c.getString(1), c.getString(2),
                            c.getString(3), c.getString(4), c.getString(5), c.getString(6),
                            c.getString(7), c.getString(8), c.getString(9),
                            c.getString(10), c.getString(11));
                    familys.add(person);
                }
                c.close();
                closeDatabase();
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }

        // получить весь список персон
        public void getListPerson() {
            // Clears persons and reloads every Person row by column position, publishing a load
            // percentage per row; row 3 of 12 shows 25.
            try{
                openDatabase();
                persons.clear();
                String selectQuery = "SELECT * FROM Person";
                Cursor c = database.rawQuery(selectQuery, null);
                countView = c.getCount();
                c.moveToFirst();
                for(int i=0; !c.isAfterLast(); c.moveToNext()) {
                    i = i + 1;
                    int i100 = i * 100 / countView;
                    publishProgress(mResources.getString(R.string.task_persons, i100));
                    DBPerson person = new DBPerson(c.getInt(0), c.getInt(1), c.getString(2),
                            c.getInt(3), c.getString(4), c.getString(5),
                            c.getString(6), c.getString(7), c.getString(8),
                            c.getString(9), c.getString(10), c.getString(11),
                            c.getString(12), c.getString(13), c.getString(14),
                            c.getString(15), c.getString(16), c.getString(17),
                            c.getString(18), c.getString(19), c.getString(20),
                            c.getString(21), c.getString(22), c.getString(23),
                            c.getString(24), c.getString(25));
                    persons.add(person);
                }
                c.close();
                closeDatabase();
            }
            catch(Exception e) {
                e.printStackTrace();
            }
            // Set after the try block, so it matches the number of rows actually loaded even when
            // the query fails part-way.
            cnt_persons = persons.size();
        }

        // получить имя персоны по id
        public String getPersona(int Id) {
            // Returns the name of the person with the given id, or an empty string when the query
            // fails or no row matches, because moving to a missing row throws and the catch keeps
            // the empty default.
            String text = "";
            try{
                openDatabase();
                String selectQuery = "SELECT * FROM Person WHERE field_Id="+Id;
                Cursor c = database.rawQuery(selectQuery, null);
                c.moveToFirst();
                DBPerson person = new DBPerson(c.getInt(0), c.getInt(1), c.getString(2),
                        c.getInt(3), c.getString(4), c.getString(5),
                        c.getString(6), c.getString(7), c.getString(8),
                        c.getString(9), c.getString(10), c.getString(11),
                        c.getString(12), c.getString(13), c.getString(14),
                        c.getString(15), c.getString(16), c.getString(17),
                        c.getString(18), c.getString(19), c.getString(20),
                        c.getString(21), c.getString(22), c.getString(23),
                        c.getString(24), c.getString(25));
                text = person._field_Name;
                c.close();
                closeDatabase();
            }
            catch(Exception e) {
                e.printStackTrace();
            }
            return text;
        }

        // список отцов персоны
        public List<DBFather> getListFather(int personId) {
            // Returns all Father rows for the person in cursor order, each built from three
            // integer columns, or an empty list when there are none or the query fails.
            List<DBFather> fathers = new ArrayList<DBFather>();
            try{
                openDatabase();
                String selectQuery = "SELECT * FROM Father WHERE field_PersonId="+personId;
                Cursor c = database.rawQuery(selectQuery, null);
                GeneralValues.countView = c.getCount();
                c.moveToFirst();
                // Each per-row progress message replaces the export percentage on screen until the
                // next publishProgress call.
                for(int i=0; !c.isAfterLast(); c.moveToNext()) {
                    i = i + 1;
                    int i100 = i * 100 / c.getCount();
                    publishProgress(mResources.getString(R.string.task_fathers, i100));
                    DBFather father = new DBFather(c.getInt(0), c.getInt(1), c.getInt(2));
                    fathers.add(father);
                }
                c.close();
                closeDatabase();
            }
            catch(Exception e) {
                e.printStackTrace();
            }
            return fathers;
        }

        // список матерей персоны
        public List<DBMother> getListMother(int personId) {
            // Works like getListFather, but reads the Mother table.
            List<DBMother> mothers = new ArrayList<DBMother>();
            try{
                openDatabase();
                String selectQuery = "SELECT * FROM Mother WHERE field_PersonId="+personId;
                Cursor c = database.rawQuery(selectQuery, null);
                GeneralValues.countView = c.getCount();
                c.moveToFirst();
                for(int i=0; !c.isAfterLast(); c.moveToNext()) {
                    i = i + 1;
                    int i100 = i * 100 / c.getCount();
                    publishProgress(mResources.getString(R.string.task_mothers, i100));
                    DBMother mother = new DBMother(c.getInt(0), c.getInt(1), c.getInt(2));
                    mothers.add(mother);
                }
                c.close();
                closeDatabase();
            }
            catch(Exception e) {
                e.printStackTrace();
            }
            return mothers;
        }

        // список супругов персоны
        public List<DBSpouse> getListSpouse(int personId) {
            // All Spouse rows in which the person is the first party; the spouse may have a row of
            // their own stored in the other direction.
            List<DBSpouse> spouses = new ArrayList<DBSpouse>();
            try{
                openDatabase();
                String selectQuery = "SELECT * FROM Spouse WHERE field_PersonId="+personId;
                Cursor c = database.rawQuery(selectQuery, null);
                GeneralValues.countView = c.getCount();
                c.moveToFirst();
                for(int i=0; !c.isAfterLast(); c.moveToNext()) {
                    i = i + 1;
                    int i100 = i * 100 / c.getCount();
                    publishProgress(mResources.getString(R.string.task_spouses, i100));
                    DBSpouse spouse = new DBSpouse(c.getInt(0), c.getInt(1),
                            c.getInt(2), c.getString(3), c.getString(4),
                            c.getString(5), c.getString(6));
                    spouses.add(spouse);
                }
                c.close();
                closeDatabase();
            }
            catch(Exception e) {
                e.printStackTrace();
            }
            return spouses;
        }

        // записи брака для пары персона - супруг
        public List<DBSpouse> getListSpouses(int personId, int spouseId) {
            // Spouse rows for one ordered pair; callers try both orders because the row may be
            // stored under either partner.
            List<DBSpouse> spouses = new ArrayList<DBSpouse>();
            try{
                openDatabase();
                String selectQuery = "SELECT * FROM Spouse WHERE field_PersonId="+personId+" AND field_SpouseId="+spouseId;
                Cursor c = database.rawQuery(selectQuery, null);
                GeneralValues.countView = c.getCount();
                c.moveToFirst();
                for(int i=0; !c.isAfterLast(); c.moveToNext()) {
                    i = i + 1;
                    int i100 = i * 100 / c.getCount();
                    publishProgress(mResources.getString(R.string.task_spouses, i100));
                    DBSpouse spouse = new DBSpouse(c.getInt(0), c.getInt(1),
                            c.getInt(2), c.getString(3), c.getString(4),
                            c.getString(5), c.getString(6));
                    spouses.add(spouse);
                }
                c.close();
                closeDatabase();
            }
            catch(Exception e) {
                e.printStackTrace();
            }
            return spouses;
        }

        /**
         * The schema hooks do nothing; the tables are read from the file that openDatabase opens
         * by path.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
