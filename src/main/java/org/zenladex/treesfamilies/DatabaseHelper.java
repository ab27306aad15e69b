/*
 * Opens the database writable as soon as the helper is built, so the seven tables exist before any
 * query. The family and person lists are loaded on an AsyncTask's background thread, then copied
 * on the UI thread into the shared GeneralValues lists, and the visible screen is told through its
 * static fields to redraw. Relatives, DNA and phenotype are read synchronously on the caller's
 * thread. Every write goes through the private values, update and delete helpers, which match rows
 * by field_Id or by a given column. Deleting a family or a person removes its dependent rows by
 * hand, one statement at a time.
 */
package org.zenladex.treesfamilies;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's database FamilyTree.s3db: creates it from GeneralConst's schema and holds the loaders
 * and writes of the family list, persons, relatives, DNA and phenotype screens and of the GEDCOM
 * import. The inner helpers of the tree tasks open the same file read-write by its path.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * The family loader tests this with instanceof, both to choose whose static sort flag it reads
     * and to choose which screen it refreshes.
     */
    private final Context context;

    public DatabaseHelper(Context c) {
        // Only the name and version are set here; SQLiteOpenHelper opens nothing until the
        // database is first requested.
        super(c, GeneralConst.DB_NAME, null, GeneralConst.DB_VERSION);
        context = c;
        // the file alone is copied as the backup on exit
        setWriteAheadLoggingEnabled(false);
        // Asking for the database here forces the first open now, after the journal setting above,
        // so onCreate or onUpgrade runs on the constructing thread and not inside the first
        // background list query.
        getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the file has no schema yet; it goes through the same path as an upgrade.
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // oldVersion and newVersion are not read: every upgrade reruns the full set of creations,
        // whatever the step between versions.
        createTables(db);
    }

    // a file of an older version keeps its tables and gets the missing ones
    private void createTables(SQLiteDatabase db) {
        for (String sql : new String[]{GeneralConst.CREATE_FAMILY_TABLE, GeneralConst.CREATE_PERSON_TABLE,
                GeneralConst.CREATE_FATHER_TABLE, GeneralConst.CREATE_MOTHER_TABLE, GeneralConst.CREATE_SPOUSE_TABLE,
                GeneralConst.CREATE_DNA_TABLE, GeneralConst.CREATE_PHENOTYPE_TABLE}) {
            // Only the exact prefix "CREATE TABLE " with one trailing space is rewritten; a schema
            // string spelled any other way keeps its plain CREATE, which SQLite rejects when that
            // table already exists.
            db.execSQL(sql.replace("CREATE TABLE ", "CREATE TABLE IF NOT EXISTS "));
        }
    }

    //---------------------------------------------------------------------------------------------
    // Families: refills GeneralValues.familyList in place, then refreshes the screen that asked.
    public void getListFamilys(String find) {
        // Returns at once; the rows arrive later on the UI thread. A null or empty find lists
        // every family.
        new AsyncTaskFamilys().execute(find);
    }

    /**
     * doInBackground only reads the database and builds a new list; the shared list and the views
     * are touched only in onPostExecute, which AsyncTask runs on the UI thread.
     */
    private class AsyncTaskFamilys extends AsyncTask<String, Void, List<DBFamily>> {
        @Override
        protected List<DBFamily> doInBackground(String... params) {
            // The flag is read when the background work starts, not when getListFamilys was
            // called.
            boolean sort = context instanceof ChoiceActivity ? ChoiceActivity.sort : TreesFamiliesActivity.sort;
            List<DBFamily> list = new ArrayList<>();
            // A null family id means the WHERE clause holds at most the name filter.
            Cursor c = query(GeneralConst.TABLE_FAMILY, null, params[0], sort);
            while (c.moveToNext()) {
                // The null projection returns every column in table order, so these indexes 0 to
                // 11 must follow the Family table's column order.
                list.add(new DBFamily(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                        c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9),
                        c.getString(10), c.getString(11)));
            }
            c.close();
            return list;
        }

        @Override
        protected void onPostExecute(List<DBFamily> list) {
            // Clearing and refilling the same list object, rather than assigning a new one, keeps
            // every holder of GeneralValues.familyList pointing at the current rows.
            GeneralValues.familyList.clear();
            GeneralValues.familyList.addAll(list);
            if (context instanceof ChoiceActivity) {
                ((ChoiceActivity) context).updateList();
                GeneralValues.runFamilys = false; // the launcher reloads its own list on its next start
            } else if (TreesFamiliesActivity.gridView != null) {
                TreesFamiliesActivity.countView = list.size();
                TreesFamiliesActivity.updateList();
            }
        }
    }

    // Persons of PersonsActivity.selectFamilyId into GeneralValues.personList.
    public void getListPersons(String find) {
        new AsyncTaskPersons().execute(find);
    }

    private class AsyncTaskPersons extends AsyncTask<String, Void, List<DBPerson>> {
        @Override
        protected List<DBPerson> doInBackground(String... params) {
            List<DBPerson> list = new ArrayList<>();
            // The family id is read when the background work runs, so a change to selectFamilyId
            // after getListPersons was called is picked up.
            Cursor c = query(GeneralConst.TABLE_PERSON, String.valueOf(PersonsActivity.selectFamilyId), params[0],
                    PersonsActivity.sort);
            while (c.moveToNext()) {
                // Indexes 0 to 25 follow the Person table's column order; columns 0, 1 and 3 are
                // read as ints and all the rest as strings.
                list.add(new DBPerson(c.getInt(0), c.getInt(1), c.getString(2), c.getInt(3), c.getString(4),
                        c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9),
                        c.getString(10), c.getString(11), c.getString(12), c.getString(13), c.getString(14),
                        c.getString(15), c.getString(16), c.getString(17), c.getString(18), c.getString(19),
                        c.getString(20), c.getString(21), c.getString(22), c.getString(23), c.getString(24),
                        c.getString(25)));
            }
            c.close();
            return list;
        }

        @Override
        protected void onPostExecute(List<DBPerson> list) {
            GeneralValues.personList.clear();
            GeneralValues.personList.addAll(list);
            // As with families, with no grid built only the shared list is updated.
            if (PersonsActivity.gridView != null) {
                PersonsActivity.countView = list.size();
                PersonsActivity.updateList();
            }
        }
    }

    /**
     * Builds an optional WHERE from two parts. For example, familyId "7" and find "Sm" give the
     * family-id test AND the name LIKE test with the arguments {"7", "Sm%"}; familyId null and
     * find "" give no WHERE and no arguments, so every row is returned.
     */
    private Cursor query(String table, String familyId, String find, boolean sort) {
        List<String> args = new ArrayList<>();
        String where = "";
        if (familyId != null) {
            where = GeneralConst._field_FamilyId + "=?";
            args.add(familyId);
        }
        if (find != null && !find.isEmpty()) {
            where += (where.isEmpty() ? "" : " AND ") + GeneralConst._field_Name + " LIKE ?";
            // The trailing % makes this a prefix match. SQLite's LIKE ignores case for ASCII
            // letters, and a % or _ typed by the user also acts as a wildcard.
            args.add(find + "%");
        }
        // With sort false, no ORDER BY is given, so the rows come in whatever order SQLite returns
        // them.
        return getWritableDatabase().query(table, null, where.isEmpty() ? null : where,
                args.toArray(new String[0]), null, null, sort ? GeneralConst._field_Name : null);
    }

    //---------------------------------------------------------------------------------------------
    public long insertFamily(String name, String birth, String death, String placeb, String placed, String placel,
            String mapsb, String mapsd, String mapsl, String foto, String note) {
        // Returns the new row id, or -1 if SQLiteDatabase.insert fails.
        return getWritableDatabase().insert(GeneralConst.TABLE_FAMILY, null,
                familyValues(name, birth, death, placeb, placed, placel, mapsb, mapsd, mapsl, foto, note));
    }

    public void updateFamily(int id, String name, String birth, String death, String placeb, String placed,
            String placel, String mapsb, String mapsd, String mapsl, String foto, String note) {
        // Rewrites every family column of the row whose field_Id equals id; an unknown id changes
        // nothing and raises no error.
        update(GeneralConst.TABLE_FAMILY, id,
                familyValues(name, birth, death, placeb, placed, placel, mapsb, mapsd, mapsl, foto, note));
    }

    // the family's persons go with it, as its photo and video folders do
    public void deleteFamily(int id) {
        // Each person is deleted through deletePerson, not with one bulk delete, so that every
        // person's links, DNA and phenotype rows are removed as well; the family row goes last.
        Cursor c = getWritableDatabase().query(GeneralConst.TABLE_PERSON, new String[]{GeneralConst._field_Id},
                GeneralConst._field_FamilyId + "=?", new String[]{String.valueOf(id)}, null, null, null);
        while (c.moveToNext()) {
            deletePerson(c.getInt(0));
        }
        c.close();
        delete(GeneralConst.TABLE_FAMILY, GeneralConst._field_Id, id);
    }

    private ContentValues familyValues(String name, String birth, String death, String placeb, String placed,
            String placel, String mapsb, String mapsd, String mapsl, String foto, String note) {
        // The column names and the values pair up by position, so both lists must keep the same
        // order and the same count of 11.
        return values(new String[]{GeneralConst._field_Name, GeneralConst._field_Birth, GeneralConst._field_Death,
                GeneralConst._field_Placeb, GeneralConst._field_Placed, GeneralConst._field_Placel,
                GeneralConst._field_Mapsb, GeneralConst._field_Mapsd, GeneralConst._field_Mapsl,
                GeneralConst._field_Foto, GeneralConst._field_Note},
                name, birth, death, placeb, placed, placel, mapsb, mapsd, mapsl, foto, note);
    }

    //---------------------------------------------------------------------------------------------
    public long insertPerson(int familyId, String name, int gender, String birth, String death, String placeb,
            String placed, String placel, String placet, String mapsb, String mapsd, String mapsl, String mapst,
            String nati, String occu, String reli, String educ, String phone, String email, String http,
            String rezerv1, String rezerv2, String rezerv3, String foto, String note) {
        // Returns the new person's row id, or -1 on failure.
        return getWritableDatabase().insert(GeneralConst.TABLE_PERSON, null,
                personValues(familyId, name, gender, birth, death, placeb, placed, placel, placet, mapsb, mapsd,
                        mapsl, mapst, nati, occu, reli, educ, phone, email, http, rezerv1, rezerv2, rezerv3,
                        foto, note));
    }

    public void updatePerson(int id, int familyId, String name, int gender, String birth, String death,
            String placeb, String placed, String placel, String placet, String mapsb, String mapsd, String mapsl,
            String mapst, String nati, String occu, String reli, String educ, String phone, String email,
            String http, String rezerv1, String rezerv2, String rezerv3, String foto, String note) {
        // Overwrites every column of the person row, including its family id and gender.
        update(GeneralConst.TABLE_PERSON, id,
                personValues(familyId, name, gender, birth, death, placeb, placed, placel, placet, mapsb, mapsd,
                        mapsl, mapst, nati, occu, reli, educ, phone, email, http, rezerv1, rezerv2, rezerv3,
                        foto, note));
    }

    // with the person go the links to and from it, its DNA and its phenotype
    public void deletePerson(int id) {
        // Each link table is cleared on both sides: rows where this person is the child or the one
        // who married, and rows where this person is the parent or the spouse.
        delete(GeneralConst.TABLE_PERSON, GeneralConst._field_Id, id);
        delete(GeneralConst.TABLE_FATHER, GeneralConst._field_PersonId, id);
        delete(GeneralConst.TABLE_FATHER, GeneralConst._field_FatherId, id);
        delete(GeneralConst.TABLE_MOTHER, GeneralConst._field_PersonId, id);
        delete(GeneralConst.TABLE_MOTHER, GeneralConst._field_MotherId, id);
        delete(GeneralConst.TABLE_SPOUSE, GeneralConst._field_PersonId, id);
        delete(GeneralConst.TABLE_SPOUSE, GeneralConst._field_SpouseId, id);
        delete(GeneralConst.TABLE_DNA, GeneralConst._field_PersonId, id);
        delete(GeneralConst.TABLE_PHENOTYPE, GeneralConst._field_PersonId, id);
    }

    private ContentValues personValues(int familyId, String name, int gender, String birth, String death,
            String placeb, String placed, String placel, String placet, String mapsb, String mapsd, String mapsl,
            String mapst, String nati, String occu, String reli, String educ, String phone, String email,
            String http, String rezerv1, String rezerv2, String rezerv3, String foto, String note) {
        // 23 text columns pair by position with the 23 string arguments; the family id and gender
        // are ints, so they are put separately below.
        ContentValues v = values(new String[]{GeneralConst._field_Name, GeneralConst._field_Birth,
                GeneralConst._field_Death, GeneralConst._field_Placeb, GeneralConst._field_Placed,
                GeneralConst._field_Placel, GeneralConst._field_Placet, GeneralConst._field_Mapsb,
                GeneralConst._field_Mapsd, GeneralConst._field_Mapsl, GeneralConst._field_Mapst,
                GeneralConst._field_Nati, GeneralConst._field_Occu, GeneralConst._field_Reli,
                GeneralConst._field_Educ, GeneralConst._field_Phone, GeneralConst._field_Email,
                GeneralConst._field_Http, GeneralConst._field_Rezerv1, GeneralConst._field_Rezerv2,
                GeneralConst._field_Rezerv3, GeneralConst._field_Foto, GeneralConst._field_Note},
                name, birth, death, placeb, placed, placel, placet, mapsb, mapsd, mapsl, mapst, nati, occu, reli,
                educ, phone, email, http, rezerv1, rezerv2, rezerv3, foto, note);
        v.put(GeneralConst._field_FamilyId, familyId);
        v.put(GeneralConst._field_Gender, gender);
        return v;
    }

    //---------------------------------------------------------------------------------------------
    // Relatives of a person into PersonActivity's lists (link id, relative's id, flag 0, name).
    public void getListFather(int personId) {
        // Runs synchronously and only appends, so the caller must empty the father lists first or
        // the rows will appear twice.
        Cursor c = relatives(GeneralConst.TABLE_FATHER, GeneralConst._field_FatherId, personId);
        while (c.moveToNext()) {
            PersonActivity.id_father.add(c.getInt(0));
            PersonActivity.di_father.add(c.getInt(1));
            PersonActivity.flag_father.add(0);
            PersonActivity.s_father.add(c.getString(2));
        }
        c.close();
        // The screen is redrawn only once all rows have been appended and the cursor has been
        // closed.
        PersonActivity.updateListFather(0);
    }

    public void getListMother(int personId) {
        Cursor c = relatives(GeneralConst.TABLE_MOTHER, GeneralConst._field_MotherId, personId);
        while (c.moveToNext()) {
            PersonActivity.id_mother.add(c.getInt(0));
            PersonActivity.di_mother.add(c.getInt(1));
            PersonActivity.flag_mother.add(0);
            PersonActivity.s_mother.add(c.getString(2));
        }
        c.close();
        PersonActivity.updateListMother(0);
    }

    public void getListSpouse(int personId) {
        // The spouse cursor carries three more columns, 3 to 5, which hold the wedding fields
        // added in relatives.
        Cursor c = relatives(GeneralConst.TABLE_SPOUSE, GeneralConst._field_SpouseId, personId);
        while (c.moveToNext()) {
            PersonActivity.id_spouse.add(c.getInt(0));
            PersonActivity.di_spouse.add(c.getInt(1));
            PersonActivity.flag_spouse.add(0);
            PersonActivity.s_spouse.add(c.getString(2));
            PersonActivity.s_weddin.add(c.getString(3));
            PersonActivity.s_placew.add(c.getString(4));
            PersonActivity.s_mapsw.add(c.getString(5));
        }
        c.close();
        PersonActivity.updateListSpouse(0);
    }

    /**
     * Columns 0 to 2 are always the link id, the relative's id and the relative's name; columns 3
     * to 5 exist only for the spouse table. The LEFT JOIN keeps a link whose relative row is
     * missing, and IFNULL turns its name into ''. Ordering by link id lists the links in the order
     * they were inserted.
     */
    private Cursor relatives(String table, String column, int personId) {
        // Only the table and column names are spliced into the SQL, and both come from
        // GeneralConst; the person id is passed as a bound argument.
        String wedding = GeneralConst.TABLE_SPOUSE.equals(table) ? ", r.field_Wedding, r.field_Placew, r.field_Mapsw" : "";
        return getWritableDatabase().rawQuery("SELECT r.field_Id, r." + column + ", IFNULL(p.field_Name, '')"
                + wedding + " FROM " + table + " r LEFT JOIN Person p ON p.field_Id = r." + column
                + " WHERE r.field_PersonId = ? ORDER BY r.field_Id", new String[]{String.valueOf(personId)});
    }

    public void insertFather(int personId, int fatherId) {
        insertLink(GeneralConst.TABLE_FATHER, GeneralConst._field_FatherId, personId, fatherId);
    }

    public void insertMother(int personId, int motherId) {
        insertLink(GeneralConst.TABLE_MOTHER, GeneralConst._field_MotherId, personId, motherId);
    }

    /**
     * Nothing checks for duplicates: inserting the same pair twice makes two link rows, and both
     * will be listed.
     */
    private void insertLink(String table, String column, int personId, int relativeId) {
        ContentValues v = new ContentValues();
        v.put(GeneralConst._field_PersonId, personId);
        v.put(column, relativeId);
        getWritableDatabase().insert(table, null, v);
    }

    /**
     * The id is the link row's own id, column 0 of the relatives cursor, and not the father's
     * person id.
     */
    public void deleteFather(int id) {
        delete(GeneralConst.TABLE_FATHER, GeneralConst._field_Id, id);
    }

    public void deleteMother(int id) {
        delete(GeneralConst.TABLE_MOTHER, GeneralConst._field_Id, id);
    }

    /**
     * One row is written with personId on the person side; relatives shows this link only for
     * personId, so the other partner lists it only if a reverse row also exists.
     */
    public void insertSpouse(int personId, int spouseId, String wedding, String placew, String mapsw, String note) {
        getWritableDatabase().insert(GeneralConst.TABLE_SPOUSE, null,
                spouseValues(personId, spouseId, wedding, placew, mapsw, note));
    }

    public void updateSpouse(int id, int personId, int spouseId, String wedding, String placew, String mapsw,
            String note) {
        // Rewrites both person ids and all four text fields of the link row whose id is given.
        update(GeneralConst.TABLE_SPOUSE, id, spouseValues(personId, spouseId, wedding, placew, mapsw, note));
    }

    public void deleteSpouse(int id) {
        delete(GeneralConst.TABLE_SPOUSE, GeneralConst._field_Id, id);
    }

    private ContentValues spouseValues(int personId, int spouseId, String wedding, String placew, String mapsw,
            String note) {
        ContentValues v = values(new String[]{GeneralConst._field_Wedding, GeneralConst._field_Placew,
                GeneralConst._field_Mapsw, GeneralConst._field_Note}, wedding, placew, mapsw, note);
        v.put(GeneralConst._field_PersonId, personId);
        v.put(GeneralConst._field_SpouseId, spouseId);
        return v;
    }

    //---------------------------------------------------------------------------------------------
    // DNA of a person (the form has X1..Y22; X23..Y33 stay empty), null when there is none.
    public DBDNA getDNA(int personId) {
        // Rows come ordered by id, so if a person has more than one DNA row, the one with the
        // lowest id is returned.
        Cursor c = byPerson(GeneralConst.TABLE_DNA, personId);
        DBDNA dna = null;
        if (c.moveToFirst()) {
            // 66 doubles are X1 to Y33 as pairs, read from columns 4 to 69: i = 0 reads column 4
            // and i = 65 reads column 69. Column 70 is the note.
            double[] d = new double[66];
            for (int i = 0; i < d.length; i++) {
                d[i] = c.getDouble(4 + i);
            }
            dna = new DBDNA(c.getInt(0), c.getInt(1), c.getString(2), c.getString(3),
                    d[0], d[1], d[2], d[3], d[4], d[5], d[6], d[7], d[8], d[9], d[10], d[11], d[12], d[13],
                    d[14], d[15], d[16], d[17], d[18], d[19], d[20], d[21], d[22], d[23], d[24], d[25], d[26],
                    d[27], d[28], d[29], d[30], d[31], d[32], d[33], d[34], d[35], d[36], d[37], d[38], d[39],
                    d[40], d[41], d[42], d[43], d[44], d[45], d[46], d[47], d[48], d[49], d[50], d[51], d[52],
                    d[53], d[54], d[55], d[56], d[57], d[58], d[59], d[60], d[61], d[62], d[63], d[64], d[65],
                    c.getString(70));
        }
        c.close();
        return dna;
    }

    public long insertDNA(int personId, String x0, String y0,
            double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4, double x5,
            double y5, double x6, double y6, double x7, double y7, double x8, double y8, double x9, double y9,
            double x10, double y10, double x11, double y11, double x12, double y12, double x13, double y13,
            double x14, double y14, double x15, double y15, double x16, double y16, double x17, double y17,
            double x18, double y18, double x19, double y19, double x20, double y20, double x21, double y21,
            double x22, double y22,
            String note) {
        // The 22 pairs are flattened in X1, Y1, X2, Y2 order, which is the order dnaValues
        // expects.
        return getWritableDatabase().insert(GeneralConst.TABLE_DNA, null, dnaValues(personId, x0, y0, new double[]{
                x1, y1, x2, y2, x3, y3, x4, y4, x5, y5, x6, y6, x7, y7, x8, y8, x9, y9, x10, y10, x11, y11,
                x12, y12, x13, y13, x14, y14, x15, y15, x16, y16, x17, y17, x18, y18, x19, y19, x20, y20, x21,
                y21, x22, y22}, note));
    }

    public void updateDNA(int id, int personId, String x0, String y0,
            double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4, double x5,
            double y5, double x6, double y6, double x7, double y7, double x8, double y8, double x9, double y9,
            double x10, double y10, double x11, double y11, double x12, double y12, double x13, double y13,
            double x14, double y14, double x15, double y15, double x16, double y16, double x17, double y17,
            double x18, double y18, double x19, double y19, double x20, double y20, double x21, double y21,
            double x22, double y22,
            String note) {
        // Only X1 to Y22 are written, so an update leaves X23 to Y33 as they already were.
        update(GeneralConst.TABLE_DNA, id, dnaValues(personId, x0, y0, new double[]{
                x1, y1, x2, y2, x3, y3, x4, y4, x5, y5, x6, y6, x7, y7, x8, y8, x9, y9, x10, y10, x11, y11,
                x12, y12, x13, y13, x14, y14, x15, y15, x16, y16, x17, y17, x18, y18, x19, y19, x20, y20, x21,
                y21, x22, y22}, note));
    }

    // xy holds X1, Y1, X2, Y2 ...
    private ContentValues dnaValues(int personId, String x0, String y0, double[] xy, String note) {
        ContentValues v = values(new String[]{GeneralConst._field_X0, GeneralConst._field_Y0, GeneralConst._field_Note},
                x0, y0, note);
        v.put(GeneralConst._field_PersonId, personId);
        for (int i = 0; i < xy.length; i++) {
            // Even indexes name X columns and odd ones Y, numbered i / 2 + 1: i = 0 gives
            // field_X1, i = 1 gives field_Y1, and i = 43 gives field_Y22.
            v.put((i % 2 == 0 ? "field_X" : "field_Y") + (i / 2 + 1), xy[i]);
        }
        return v;
    }

    //---------------------------------------------------------------------------------------------
    // Phenotype of a person, null when there is none.
    public DBPhenotype getPhenotype(int personId) {
        // The lowest-id row wins here too; columns 0 and 1 are read as ints and columns 2 to 22 as
        // strings.
        Cursor c = byPerson(GeneralConst.TABLE_PHENOTYPE, personId);
        DBPhenotype phenotype = null;
        if (c.moveToFirst()) {
            phenotype = new DBPhenotype(c.getInt(0), c.getInt(1), c.getString(2), c.getString(3), c.getString(4),
                    c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9), c.getString(10),
                    c.getString(11), c.getString(12), c.getString(13), c.getString(14), c.getString(15),
                    c.getString(16), c.getString(17), c.getString(18), c.getString(19), c.getString(20),
                    c.getString(21), c.getString(22));
        }
        c.close();
        return phenotype;
    }

    public long insertPhenotype(int personId, String p0, String p1, String p2, String p3, String p4, String p5,
            String p6, String p7, String p8, String p9, String p10, String p11, String p12, String p13, String p14,
            String p15, String p16, String p17, String p18, String p19, String note) {
        // The 20 phenotype values and the note are passed as one varargs array in the order
        // phenotypeValues pairs them.
        return getWritableDatabase().insert(GeneralConst.TABLE_PHENOTYPE, null, phenotypeValues(personId,
                p0, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14, p15, p16, p17, p18, p19, note));
    }

    public void updatePhenotype(int id, int personId, String p0, String p1, String p2, String p3, String p4,
            String p5, String p6, String p7, String p8, String p9, String p10, String p11, String p12, String p13,
            String p14, String p15, String p16, String p17, String p18, String p19, String note) {
        update(GeneralConst.TABLE_PHENOTYPE, id, phenotypeValues(personId,
                p0, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14, p15, p16, p17, p18, p19, note));
    }

    // p holds P0..P19, then the note
    private ContentValues phenotypeValues(int personId, String... p) {
        // 21 names: field_P0 to field_P19 at indexes 0 to 19, then the note at 20. values needs p
        // to hold at least 21 entries, or it fails with an index error.
        String[] columns = new String[21];
        for (int i = 0; i < 20; i++) {
            columns[i] = "field_P" + i;
        }
        columns[20] = GeneralConst._field_Note;
        ContentValues v = values(columns, p);
        v.put(GeneralConst._field_PersonId, personId);
        return v;
    }

    //---------------------------------------------------------------------------------------------
    // Empties every table and numbers the ids from 1 again: the GEDCOM import links rows by order.
    public void clear() {
        // Every delete runs as its own statement against the same database, with no transaction
        // around them.
        SQLiteDatabase db = getWritableDatabase();
        for (String table : new String[]{GeneralConst.TABLE_FAMILY, GeneralConst.TABLE_PERSON,
                GeneralConst.TABLE_FATHER, GeneralConst.TABLE_MOTHER, GeneralConst.TABLE_SPOUSE,
                GeneralConst.TABLE_DNA, GeneralConst.TABLE_PHENOTYPE}) {
            db.delete(table, null, null);
        }
        // sqlite_sequence holds SQLite's AUTOINCREMENT counters; removing its rows means the next
        // insert into each such table gets id 1, not one above the highest id ever used.
        db.delete("sqlite_sequence", null, null);
    }

    //---------------------------------------------------------------------------------------------
    private Cursor byPerson(String table, int personId) {
        // Selects every column and orders by id, so callers that read only the first row get the
        // oldest one.
        return getWritableDatabase().query(table, null, GeneralConst._field_PersonId + "=?",
                new String[]{String.valueOf(personId)}, null, null, GeneralConst._field_Id);
    }

    private void update(String table, int id, ContentValues v) {
        // The number of changed rows is not returned, so a caller cannot tell whether the id
        // matched a row.
        getWritableDatabase().update(table, v, GeneralConst._field_Id + "=?", new String[]{String.valueOf(id)});
    }

    private void delete(String table, String column, int id) {
        // The column is a parameter, so the same helper deletes by row id or by a foreign-id
        // column such as field_PersonId; matching no rows is not an error.
        getWritableDatabase().delete(table, column + "=?", new String[]{String.valueOf(id)});
    }

    // texts go in as "" where null: the text columns are NOT NULL
    private static ContentValues values(String[] columns, String... texts) {
        // Columns and texts pair by index over the length of columns: extra texts are ignored,
        // while fewer texts than columns throw an index error.
        ContentValues v = new ContentValues();
        for (int i = 0; i < columns.length; i++) {
            v.put(columns[i], texts[i] == null ? "" : texts[i]);
        }
        return v;
    }
}
