/*
 * Builds an HTML page that lays out a family tree as absolutely positioned boxes and connector
 * lines, on an AsyncTask worker thread. doInBackground loads every Family and Person row through
 * the inner DatabaseHelper into static lists. If any person's gender is not 1 or 2, it writes a
 * list of those people instead of a tree. Otherwise it walks the Father, Mother and Spouse tables
 * recursively, either from one chosen person or from every parentless person, and AddInfo records
 * each box in parallel static coordinate lists. A second pass turns each recorded entry into
 * markup with DrawMenHTML and appends it to a temporary file. Progress strings flow through
 * publishProgress to an optional IProgressTracker, and onPreExecute must reset the static layout
 * state before each run.
 */
package org.zenladex.treesfamilies;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Params are Void, progress values are status strings for the tracker, and the Boolean result ends
 * up in mResult; every return in doInBackground yields true except the cancellation check.
 */
public final class TaskTreeDown extends AsyncTask<Void, String, Boolean> {

    protected final Resources mResources;
    /**
     * Filled by DatabaseHelper.getListFamily and getListPerson, which clear them first, so a rerun
     * replaces rather than appends rows.
     */
    private static List < DBFamily > familys = new ArrayList<DBFamily>();
    private static List < DBPerson > persons = new ArrayList<DBPerson>();

    private Context mContext;
    private DatabaseHelper dbHelper;

    /**
     * Row count of the most recent cursor, shared by every DatabaseHelper query as the divisor of
     * its percentage; the loop body never runs when the count is zero, so the division only
     * happens with a positive count.
     */
    private static Integer countView;
    /**
     * Number of loaded persons; it bounds both the gender check and the root scan in
     * branchsPerson.
     */
    private static int cnt_persons;

    /**
     * aPerson, aFather, aMother, aSpouse and aX1 to aY2 are parallel lists where index i in each
     * describes one box; AddInfo appends to all of them together and DrawMenHTML reads them
     * together. The relation slots hold -1 for a blood-line box and 0 in one slot for a partner
     * box.
     */
    private static ArrayList<Integer> aPerson;
    private static ArrayList<Integer> aSexs;
    private static ArrayList<Integer> aFather;
    private static ArrayList<Integer> aMother;
    private static ArrayList<Integer> aSpouse;
    private static ArrayList<Integer> aX1;
    private static ArrayList<Integer> aY1;
    private static ArrayList<Integer> aX2;
    private static ArrayList<Integer> aY2;

    private static ArrayList<Integer> aYes;

    /**
     * Output for the page, opened on GeneralValues.fileTemp in doInBackground and closed on the
     * normal paths and again in its finally block.
     */
    public static FileWriter writer;
    public static File f;

    /**
     * Running cursors for the next partner column and the next free row; the recursive layout
     * methods read and advance them across calls, so a child's recursion pushes iY2 down for its
     * later siblings.
     */
    private static int iX2, iY2;
    /**
     * maxX is the right-most column placed so far, which branchsPerson uses to start each new root
     * to its right; maxY is the lowest blood-line row, later used to flip the drawing vertically.
     */
    private static int maxX, maxY;
    private static int level;
    /**
     * False until DrawMenHTML handles its first entry, so that first entry never gets a vertical
     * connector.
     */
    private static boolean ons;
    /**
     * Holds the page header from GeneralUtils.BeginHTML; onPostExecute saves it under the HTML
     * preference key.
     */
    private static String summary = "";
    private static String html = "";
    /**
     * Set when any person's gender is neither 1 nor 2; the page then lists those names and no tree
     * is drawn.
     */
    private static boolean testError = false;
    private static SharedPreferences mSettings;

    // Статус выполнения задачи
    private String mProgressMessage;

    // Объект для callback'ов - вывод пользователю состояния выполнения задачи
    private IProgressTracker mProgressTracker;

    // Статус выполнения задачи
    private Boolean mResult;

    // Конструктор
    public TaskTreeDown(Resources resources, Context context, SharedPreferences sharedPreferences) {
        mResources = resources;
        mContext=context;
        mSettings=sharedPreferences;
        // A tracker attached before any progress update receives this starting message.
        mProgressMessage= resources.getString(R.string.task_starting);
    }

    // Присоединение или отсоединение слушателя
    public void setProgressTracker(IProgressTracker progressTracker){
        // A tracker attached after completion gets the last message and then onComplete at once,
        // so it does not wait for a callback that already fired; passing null simply detaches.
        mProgressTracker = progressTracker;
        if (mProgressTracker != null) {
            // Обновить текущий статус о продвижении работы
            mProgressTracker.onProgress(mProgressMessage);

            // Если работа уже завершена, вызвать callback
            if (mResult != null) {
                mProgressTracker.onComplete();
            }
        }
    }

    /**
     * AsyncTask calls onCancelled instead of onPostExecute after a cancel, so a cancelled run
     * never sends onComplete.
     */
    @Override
    protected void onCancelled() {
        mProgressTracker = null; // затереть ссылку на слушателя, если работа была отменена
    }

    /**
     * Runs on the UI thread; only the first string of each publishProgress call is kept.
     */
    @Override
    protected void onProgressUpdate(String... values) {
        mProgressMessage = values[0]; // обновить статус о продвижении работы
        if (mProgressTracker != null) {
            mProgressTracker.onProgress(mProgressMessage); // Обновить слушателя
        }
    }

    @Override
    protected void onPreExecute() {
        // The layout state is static, so it is rebuilt here before every run; without this a
        // second run would append to the previous tree and continue from its maxX and iY2.
        aPerson=new ArrayList<Integer>();
        aSexs=new ArrayList<Integer>();
        aFather=new ArrayList<Integer>();
        aMother=new ArrayList<Integer>();
        aSpouse=new ArrayList<Integer>();
        aX1=new ArrayList<Integer>();
        aY1=new ArrayList<Integer>();
        aX2=new ArrayList<Integer>();
        aY2=new ArrayList<Integer>();
        aYes=new ArrayList<Integer>();

        ons=false;
        iX2=0;
        iY2=0;
        // Starting at -200 puts the first root in branchsPerson at x1 = -200+271 = 71, with its
        // link ending at 81.
        maxX=-200;
        maxY=0;
        level=0;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        mResult = result;
        if (mProgressTracker != null) { // Если слушатель есть - вызвать callback

            // записать строку в настройках
            SharedPreferences.Editor editor = mSettings.edit();
            // Saving happens only when a tracker is attached; summary holds just the BeginHTML
            // header, because the body goes straight to the file.
            editor.putString("HTML", summary);
            // commit writes synchronously before onComplete runs, so the listener can read the
            // HTML key immediately.
            editor.commit();

            mProgressTracker.onComplete();
        }
        mProgressTracker = null; // убрать ссылку на слушателя
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {
        int i,p;

        // получение данных
        dbHelper = new DatabaseHelper(mContext);
        dbHelper.getListFamily();
        dbHelper.getListPerson();
        cnt_persons = persons.size();

        try {
            f = new File(GeneralValues.fileTemp);
            if (f.exists()) f.delete();
            writer=new FileWriter(new File(GeneralValues.fileTemp));
            // The header is remembered in summary and written first, before any person markup.
            summary=GeneralUtils.BeginHTML();
            writer.append(summary);

            testError = false;
            List < DBPerson > list = new ArrayList<DBPerson>();
            for (p = 0; p < cnt_persons; p++) {
                // A set runDone flag ends the run early with true; the finally block still closes
                // the writer.
                if (GeneralValues.runDone) return true;
                if (isCancelled()) return false;

                // Percent of persons checked, e.g. p=3 of 12 gives 3*100/12 = 25; cnt_persons is
                // positive inside the loop, so there is no division by zero.
                publishProgress(mResources.getString(R.string.task_testing, (p*100/cnt_persons)));

                // A gender other than 1 or 2 is written as the escaped name, the gender label and
                // ???, and the scan continues so that every such person is listed.
                if (persons.get(p)._field_Gender!=1 && persons.get(p)._field_Gender!=2){
                    writer.append(encodeText(persons.get(p)._field_Name)+" = <b>"+mResources.getString(R.string.field_gender)+"<i>???</i></b><br>");
                    testError=true;
                }
            }
            list.clear();
            // With any invalid gender the page is closed right after the list and no tree is laid
            // out, because the branch code picks the Father or Mother tables by gender 1 or 2.
            if (testError) {
                writer.append("</body></html>");
                writer.flush();
                writer.close();
                return true;
            }

            // view_person 3 lays out one branch from GeneralValues.person, and 0, 1 and 2 all take
            // the all-roots layout. Any other value records no boxes, so the page holds only the
            // header.
            if (GeneralValues.view_person==3){
                branchPerson();
            } else if (GeneralValues.view_person==2){
                branchsPerson();
            } else if (GeneralValues.view_person==1){
                branchsPerson();
            } else if (GeneralValues.view_person==0){
                branchsPerson();
            }

            // A 10px margin, so that when DrawMenHTML flips the y axis the lowest recorded row
            // maps to y=10 instead of 0.
            maxY += 10;
            // Entries are drawn in recording order, so later boxes come later in the markup.
            for (i = 0; i < aPerson.size(); i++) {
                writer.append(DrawMenHTML(i));
            }

            writer.append("</body></html>");
            writer.flush();
            writer.close();
            return true;

        } catch (IOException e1) {
            toast(mResources.getString(R.string.msg_unable_save_file));
        } finally {
            try {
                if (writer != null) writer.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Subclass of SQLiteOpenHelper whose queries never go through getReadableDatabase; they open
     * the FamilyTree.s3db file directly, and onCreate and onUpgrade create nothing. As an inner
     * class it can call the task's publishProgress and read mResources, so each list query reports
     * its own percentage.
     */
    public class DatabaseHelper extends SQLiteOpenHelper {

        private Context context;
        /**
         * Handle shared by the query methods; each method opens it, reads, and closes it again.
         */
        private SQLiteDatabase database = null;

        public DatabaseHelper(Context context) {
            super(context, GeneralConst.DB_NAME, null, GeneralConst.DB_VERSION);
            this.context = context;
            Log.d("LOG_TAG", "== DatabaseHelper(Context context)");
        }

        @Override
        public void onCreate(SQLiteDatabase arg0) {
            Log.d("LOG_TAG", "== onCreate(SQLiteDatabase db)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
        }

        public void openDatabase() {
            // Resolves the file inside the app's databases directory and stores that path in
            // GeneralValues.dbPath on every call.
            GeneralValues.dbPath=context.getDatabasePath("FamilyTree.s3db").getPath();
            Log.d("LOG_TAG", "== openDatabase() == "+GeneralValues.dbPath);
            // Reopens only when there is no handle or the previous one was closed, so repeated
            // calls while it is open reuse one connection.
            if (database==null || !database.isOpen()) {
                database = SQLiteDatabase.openDatabase(GeneralValues.dbPath, null, SQLiteDatabase.OPEN_READWRITE);
            }
        }

        public void closeDatabase() {
            Log.d("LOG_TAG", "== closeDatabase()");
            if (database!=null) {
                database.close();
            }
        }

        public void getListFamily(){
            Log.d("LOG_TAG","== getListFamily()");
            try{
                openDatabase();

                familys.clear();

                // Columns are read by position 0 to 11, so the DBFamily constructor order must
                // match the Family table's column order.
                Cursor res = database.rawQuery("SELECT * FROM Family", null);
                countView =res.getCount();

                int i = 0;
                res.moveToFirst();
                // moveToFirst on an empty cursor leaves it after the last row, so the loop is
                // skipped and familys stays empty.
                while(res.isAfterLast() == false) {
                    i++;
                    // i counts the rows read so far, e.g. row 5 of 20 publishes 25.
                    publishProgress(mResources.getString(R.string.task_familys, (i*100/countView)));
                    DBFamily Row=new DBFamily(res.getInt(0), res.getString(1),
                            res.getString(2), res.getString(3), res.getString(4),
                            res.getString(5), res.getString(6), res.getString(7),
                            res.getString(8), res.getString(9), res.getString(10),
                            res.getString(11));
                    familys.add(Row);
                    res.moveToNext();
                }
                res.close();
                closeDatabase();
            } catch (Exception e){
                e.printStackTrace();
            }
            Log.d("LOG_TAG","== doInBackground = "+ familys.size());
        }

        public void getListPerson(){
            Log.d("LOG_TAG","== getListPerson()");
            try{
                openDatabase();

                persons.clear();

                // All 26 columns are mapped by position: 0, 1 and 3 as ints and the rest as
                // strings, matching the DBPerson constructor order.
                Cursor res = database.rawQuery("SELECT * FROM Person", null);
                countView =res.getCount();

                int i = 0;
                res.moveToFirst();
                while(res.isAfterLast() == false) {
                    i++;
                    publishProgress(mResources.getString(R.string.task_persons, (i*100/countView)));
                    DBPerson Row=new DBPerson(res.getInt(0), res.getInt(1), res.getString(2),
                            res.getInt(3), res.getString(4), res.getString(5),
                            res.getString(6), res.getString(7), res.getString(8),
                            res.getString(9), res.getString(10), res.getString(11),
                            res.getString(12), res.getString(13), res.getString(14),
                            res.getString(15), res.getString(16), res.getString(17),
                            res.getString(18), res.getString(19), res.getString(20),
                            res.getString(21), res.getString(22), res.getString(23),
                            res.getString(24),res.getString(25));
                    persons.add(Row);
                    res.moveToNext();
                }
                res.close();
                closeDatabase();
            } catch (Exception e){
                e.printStackTrace();
            }
            // Recomputed after the try, so it reflects the list even if loading stopped partway.
            cnt_persons = persons.size();
            Log.d("LOG_TAG","== getListPerson() = "+ persons.size());
        }

        /**
         * Fetches one person by id. With no matching row, reading column 0 after moveToFirst
         * throws, the catch closes the cursor and database, and null is returned; the layout and
         * drawing code skip null persons.
         */
        public DBPerson getPerson(int _field_Id){
            DBPerson Row = null;
            Cursor res = null;
            try{
                openDatabase();

                res = database.rawQuery("SELECT * FROM Person WHERE field_Id="
                        +_field_Id, null);

                res.moveToFirst();
                Row=new DBPerson(res.getInt(0), res.getInt(1), res.getString(2),
                        res.getInt(3), res.getString(4), res.getString(5),
                        res.getString(6), res.getString(7), res.getString(8),
                        res.getString(9), res.getString(10), res.getString(11),
                        res.getString(12), res.getString(13), res.getString(14),
                        res.getString(15), res.getString(16), res.getString(17),
                        res.getString(18), res.getString(19), res.getString(20),
                        res.getString(21), res.getString(22), res.getString(23),
                        res.getString(24),res.getString(25));

                res.close();
                closeDatabase();
            } catch (Exception e){
                e.printStackTrace();
                if (res != null) res.close();
                closeDatabase();
            }
            return Row;
        }

        /**
         * Returns the Father rows whose field_PersonId is the given person. branchsPerson uses it
         * to test for parents, and the layout uses it to gather a child's field_FatherId values;
         * columns 0 to 2 become DBFather.
         */
        public List<DBFather> getListFather(int _field_PersonId){
            List<DBFather> list=new ArrayList<DBFather>();
            try{
                openDatabase();
                DBFather Row;

                Cursor res = database.rawQuery("SELECT * FROM Father WHERE field_PersonId="
                        +_field_PersonId, null);
                countView =res.getCount();

                int i = 0;
                res.moveToFirst();
                while(res.isAfterLast() == false) {
                    i++;
                    publishProgress(mResources.getString(R.string.task_fathers, (i*100/countView)));
                    Row=new DBFather(res.getInt(0), res.getInt(1), res.getInt(2));
                    list.add(Row);
                    res.moveToNext();
                }
                res.close();
                closeDatabase();
            } catch (Exception e){
                e.printStackTrace();
            }
            return list;
        }

        /**
         * Same lookup on the Mother table, yielding the person's field_MotherId rows.
         */
        public List<DBMother> getListMother(int _field_PersonId){
            List<DBMother> list=new ArrayList<DBMother>();
            try{
                openDatabase();
                DBMother Row;

                Cursor res = database.rawQuery("SELECT * FROM Mother WHERE field_PersonId="
                        +_field_PersonId, null);
                countView =res.getCount();

                int i = 0;
                res.moveToFirst();
                while(res.isAfterLast() == false) {
                    i++;
                    publishProgress(mResources.getString(R.string.task_mothers, (i*100/countView)));
                    Row=new DBMother(res.getInt(0), res.getInt(1), res.getInt(2));
                    list.add(Row);
                    res.moveToNext();
                }
                res.close();
                closeDatabase();
            } catch (Exception e){
                e.printStackTrace();
            }
            return list;
        }

        /**
         * Reverse lookup on the Father table: rows whose field_FatherId is the given id. Their
         * field_PersonId values are the children walked by ParentsChilds and ParentpChilds.
         */
        public List<DBFather> getChildFather(int _field_FatherId){
            List<DBFather> list=new ArrayList<DBFather>();
            try{
                openDatabase();
                DBFather Row;

                Cursor res = database.rawQuery("SELECT * FROM Father WHERE field_FatherId="
                        +_field_FatherId, null);
                countView =res.getCount();

                int i = 0;
                res.moveToFirst();
                while(res.isAfterLast() == false) {
                    i++;
                    publishProgress(mResources.getString(R.string.task_fathers, (i*100/countView)));
                    Row=new DBFather(res.getInt(0), res.getInt(1), res.getInt(2));
                    list.add(Row);
                    res.moveToNext();
                }
                res.close();
                closeDatabase();
            } catch (Exception e){
                e.printStackTrace();
            }
            return list;
        }

        /**
         * Reverse lookup on the Mother table; its field_PersonId values are the children when the
         * person has gender 2.
         */
        public List<DBMother> getChildMother(int _field_MotherId){
            List<DBMother> list=new ArrayList<DBMother>();
            try{
                openDatabase();
                DBMother Row;

                Cursor res = database.rawQuery("SELECT * FROM Mother WHERE field_MotherId="
                        +_field_MotherId, null);
                countView =res.getCount();

                int i = 0;
                res.moveToFirst();
                while(res.isAfterLast() == false) {
                    i++;
                    publishProgress(mResources.getString(R.string.task_mothers, (i*100/countView)));
                    Row=new DBMother(res.getInt(0), res.getInt(1), res.getInt(2));
                    list.add(Row);
                    res.moveToNext();
                }
                res.close();
                closeDatabase();
            } catch (Exception e){
                e.printStackTrace();
            }
            return list;
        }

        /**
         * Spouse rows recorded for the person. The layout removes the ones that also appear as a
         * child's other parent and draws the rest after the children.
         */
        public List<DBSpouse> getListSpouse(int _field_PersonId){
            List<DBSpouse> list=new ArrayList<DBSpouse>();
            try{
                openDatabase();
                DBSpouse Row;

                Cursor res = database.rawQuery("SELECT * FROM Spouse WHERE field_PersonId="
                        +_field_PersonId, null);
                countView =res.getCount();

                int i = 0;
                res.moveToFirst();
                while(res.isAfterLast() == false) {
                    i++;
                    publishProgress(mResources.getString(R.string.task_spouses, (i*100/countView)));
                    Row=new DBSpouse(res.getInt(0), res.getInt(1), res.getInt(2),
                            res.getString(3), res.getString(4), res.getString(5),res.getString(6));
                    list.add(Row);
                    res.moveToNext();
                }
                res.close();
                closeDatabase();
            } catch (Exception e){
                e.printStackTrace();
            }
            return list;
        }

        /**
         * Same query narrowed to one person and spouse pair, so an empty list means no Spouse row
         * links the two ids.
         */
        public List<DBSpouse> getListSpouses(int _field_PersonId, int _field_SpouseId){
            List<DBSpouse> list=new ArrayList<DBSpouse>();
            try{
                openDatabase();
                DBSpouse Row;

                Cursor res = database.rawQuery("SELECT * FROM Spouse WHERE field_PersonId="
                                +_field_PersonId+" AND field_SpouseId="+_field_SpouseId, null);
                countView =res.getCount();

                int i = 0;
                res.moveToFirst();
                while(res.isAfterLast() == false) {
                    i++;
                    publishProgress(mResources.getString(R.string.task_spouses, (i*100/countView)));
                    Row=new DBSpouse(res.getInt(0), res.getInt(1), res.getInt(2),
                            res.getString(3), res.getString(4), res.getString(5),res.getString(6));
                    list.add(Row);
                    res.moveToNext();
                }
                res.close();
                closeDatabase();
            } catch (Exception e){
                e.printStackTrace();
            }
            return list;
        }
    }

    // Ветви от всех персон без родителей
    private void branchsPerson(){
        // A person starts a branch when it passes the treeGender filter (0 accepts everyone,
        // otherwise the gender must equal it) and has no Father or Mother row. Each branch starts
        // back at row 5 and at x1 = maxX+271, right of everything already placed; e.g. if the
        // first branch leaves maxX at 71, the next one starts at x1=342.
        int i;
        List<DBFather> father;
        List<DBMother> mother;
        for (i=0; i<cnt_persons; i++){
            if (GeneralValues.treeGender==0 || GeneralValues.treeGender==persons.get(i)._field_Gender){
                father=dbHelper.getListFather(persons.get(i)._field_Id);
                mother=dbHelper.getListMother(persons.get(i)._field_Id);
                if (father.size()==0 && mother.size()==0){
                    iX2=maxX+232+10;
                    iY2=5;
                    ParentsChilds(persons.get(i)._field_Id, persons.get(i)._field_Gender,(maxX+260)+11, iY2, (maxX+260)+21, -45);
                }
            }
        }
    }

    // Ветвь от выбранной персоны
    private void branchPerson(){
        // Lays out the chosen person's branch at the left edge: box link from x1=11 to 21, row 5.
        // ParentpChilds stacks the descendants in one indented column instead of spreading them to
        // the right.
        iY2=5;
        ParentpChilds(GeneralValues.person._field_Id, GeneralValues.person._field_Gender, 10+1, iY2, 20+1, -45);
    }

    /**
     * Records the box for person with its link from x1 to x2 at row y1, where y2 is the parent's
     * row used for the vertical connector. It then visits the children through the Father or
     * Mother table, according to sex. Each child is placed one row lower (iY2 += 95, an 85px box
     * plus a 10px gap) and recursed into, so iY2 ends below the whole subtree and later siblings
     * start under it. Children sharing the previous child's set of other parents reuse its partner
     * boxes; a new set draws new partner boxes to the right.
     */
    private void ParentsChilds(int person, int sex, int x1, int y1, int x2, int y2){
        int i, j, k;
        int y3;

        level++;
        y3=iY2;

        // These only grow; they set where branchsPerson starts the next root and the flip height
        // used in DrawMenHTML.
        if (maxX<x1) maxX=x1;
        if (maxY<y1) maxY=y1;

        AddInfo(person, -1, -1, -1, x1, y1, x2, y2);
        if (sex == 1){
            List<DBFather> childs = dbHelper.getChildFather(person);

            List<DBMother> mothers;
            List<DBSpouse> spouses = dbHelper.getListSpouse(person);

            int yi3=y1;
            // m is the child's mother ids joined as text, e.g. ids 7 and 12 give "712". It is
            // compared with the previous child's value mp to decide whether new partner boxes are
            // needed.
            String m="", mp="";
            // False only until the first child is processed; after that, new partner boxes go back
            // to row yi3 and to the right of maxX.
            Boolean first=false;
            for (i=0; i<childs.size(); i++) {
                DBPerson p = dbHelper.getPerson(childs.get(i)._field_PersonId);
                if (p == null) continue;
                mothers = dbHelper.getListMother(childs.get(i)._field_PersonId);
                m="";
                for (j=0; j<mothers.size(); j++) {
                    m=m+mothers.get(j)._field_MotherId;
                }
                if (!m.equals(mp)){
                    iX2 = (x2 + 220) + 12;
                    for (j = 0; j < mothers.size(); j++) {
                        for (k=0; k<spouses.size(); k++){
                            // A spouse who is also this child's mother is removed from spouses, so
                            // she is drawn here as a partner and not again in the leftover loop
                            // below.
                            if (spouses.get(k)._field_SpouseId==mothers.get(j)._field_MotherId){
                                spouses.remove(k);
                                break;
                            }
                        }
                        if (first) {
                            iY2 = yi3;
                            x2 = maxX;
                        } else {
                            yi3 = iY2;
                        }
                        // One box step of 232+10; e.g. x2=81 puts the mother box at 323, with
                        // iX2=313 as the start of its 10px link.
                        x2 += 232 + 10;
                        // The 0 in the mother slot marks a partner box, so DrawMenHTML draws only
                        // its horizontal link at row iY2 and no vertical connector.
                        AddInfo(mothers.get(j)._field_MotherId, -1, 0, -1, iX2, iY2, x2, iY2);
                        iX2 = x2 + 232 + 10;
                    }
                }
                // Moves one row down for the child, e.g. 5 to 100; the child is indented 15px past
                // x2, and its connector reaches back to row yi3.
                iY2 += 85+10;
                ParentsChilds(p._field_Id, p._field_Gender, x2 + 15, iY2, x2 + 25, yi3);
                if (y3<iY2) y3=iY2;
                mp=m;
                first=true;
            }

            // Spouses who were not the other parent of any child go on the current iY2 row, each
            // one box step further right (x2 += 242), linked from x1+242, and maxX is extended to
            // cover them.
            if (spouses.size()>0) {
                for (i = 0; i < spouses.size(); i++) {
                    x2 += 232 + 10;
                    AddInfo(spouses.get(i)._field_SpouseId, -1, -1, 0, (x1+232)+10, iY2, x2, y1);
                    if (maxX<x2) maxX=x2;
                    iX2 = x2 + 218;
                }
            }

        } else if (sex == 2){
            // Mirror of the male branch, using Mother rows for the children and Father rows for
            // the other parent.
            List<DBMother> mothers = dbHelper.getChildMother(person);

            List<DBFather> fathers;
            List<DBSpouse> spouses = dbHelper.getListSpouse(person);

            int yi3=y1;
            String m="", mp="";
            Boolean first=false;
            for (i=0; i<mothers.size(); i++){
                DBPerson p = dbHelper.getPerson(mothers.get(i)._field_PersonId);
                if (p == null) continue;
                fathers=dbHelper.getListFather(mothers.get(i)._field_PersonId);
                m="";
                for (j=0; j<fathers.size(); j++) {
                    m=m+fathers.get(j)._field_FatherId;
                }
                if (!m.equals(mp)) {
                    iX2 = (x2 + 220) + 12;
                    for (j = 0; j < fathers.size(); j++) {
                        for (k=0; k<spouses.size(); k++){
                            if (spouses.get(k)._field_SpouseId==fathers.get(j)._field_FatherId){
                                spouses.remove(k);
                                break;
                            }
                        }
                        if (first) {
                            iY2 = yi3;
                            x2 = maxX;
                        } else {
                            yi3 = iY2;
                        }
                        x2 += 232 + 10;
                        AddInfo(fathers.get(j)._field_FatherId, -1, 0, -1, iX2, iY2, x2, y1);
                        iX2 = x2 + 232 + 10;
                    }
                }
                // Here maxX is raised after each child, so later roots and partner groups clear
                // the father boxes.
                if (maxX<x2) maxX=x2;
                iY2 += 85+10;
                ParentsChilds(p._field_Id, p._field_Gender, x2 + 15, iY2, x2 + 25, yi3);
                if (y3<iY2) y3=iY2;
                first=true;
                mp=m;
            }

            if (spouses.size()>0) {
                for (i = 0; i < spouses.size(); i++) {
                    x2 += 232 + 10;
                    AddInfo(spouses.get(i)._field_SpouseId, -1, -1, 0, (x1+232)+10, iY2, x2, y1);
                    if (maxX<x2) maxX=x2;
                    iX2 = x2 + 218;
                }
            }
        }
        level--;
    }

    /**
     * Single-branch layout: each child is placed at x1+15, one row below the previous subtree, so
     * the descendants form one indented column. Partners go to the right of the person's row,
     * starting one box step past x1. For each other parent in a new set after the first child, the
     * person's box is recorded again on a fresh row, and the following children connect to that
     * copy through yi2.
     */
    private void ParentpChilds(int person, int sex, int x1, int y1, int x2, int y2){
        int i, j, k, x3;

        level++;
        // Only maxY is raised from the person here; maxX grows from the partner columns x3.
        if (maxY<y1) maxY=y1;

        AddInfo(person, -1, -1, -1, x1, y1, x2, y2);
        if (sex == 1){
            List<DBFather> childs = dbHelper.getChildFather(person);

            List<DBMother> mothers;
            List<DBSpouse> spouses = dbHelper.getListSpouse(person);

            int yi2=y1;
            String m="", mp="";
            Boolean first=false;
            for (i=0; i<childs.size(); i++) {
                DBPerson p = dbHelper.getPerson(childs.get(i)._field_PersonId);
                if (p == null) continue;
                mothers = dbHelper.getListMother(childs.get(i)._field_PersonId);
                m="";
                for (j=0; j<mothers.size(); j++) {
                    m=m+mothers.get(j)._field_MotherId;
                }
                // x3 restarts at x1 for each child, so each partner group is placed from the
                // person's own column; e.g. x1=11 gives x3=253, a link from 258 and the box at
                // 268.
                x3 = x1;
                if (!m.equals(mp)) {
                    for (j = 0; j < mothers.size(); j++) {
                        for (k=0; k<spouses.size(); k++){
                            if (spouses.get(k)._field_SpouseId==mothers.get(j)._field_MotherId){
                                spouses.remove(k);
                                break;
                            }
                        }
                        // For a new partner set after the first child, iY2 moves down 95 and the
                        // duplicate person box on that row becomes the connector target yi2 for
                        // the children that follow.
                        if (first) {
                            iY2 += 85 + 10;
                            yi2 = iY2;
                            AddInfo(person, -1, -1, -1, x1, iY2, x2, y2);
                        }
                        x3 += 232 + 10;
                        AddInfo(mothers.get(j)._field_MotherId, -1, 0, -1, x3+5, iY2, x3+15, y1);
                    }
                }
                if (maxX<x3) maxX=x3;
                iY2 += 85 + 10;
                // Children stay in the person's column, indented 15px, with the connector going
                // back to yi2.
                ParentpChilds(p._field_Id, p._field_Gender, x1+15, iY2, x1+25, yi2);
                mp=m;
                first=true;
            }

            if (spouses.size()>0) {
                // x3 starts at x1+5 and steps by 247, so the first leftover spouse box sits at
                // x1+257 with its link from x1+247, on row iY2 below the last child.
                x3 = x1 + 5;
                for (i = 0; i < spouses.size(); i++) {
                    x3 += 247;
                    AddInfo(spouses.get(i)._field_SpouseId, -1, -1, 0, x3-5, iY2, x3+5, y1);
                    if (maxX<x3) maxX=x3;
                }
            }

        } else if (sex == 2){
            // Mirror of the male branch with Mother rows for the children and Father rows for the
            // other parent.
            List<DBMother> mothers = dbHelper.getChildMother(person);

            List<DBFather> fathers;
            List<DBSpouse> spouses = dbHelper.getListSpouse(person);

            int yi2=y1;
            String m="", mp="";
            Boolean first=false;
            for (i=0; i<mothers.size(); i++){
                DBPerson p = dbHelper.getPerson(mothers.get(i)._field_PersonId);
                if (p == null) continue;
                fathers=dbHelper.getListFather(mothers.get(i)._field_PersonId);
                m="";
                for (j=0; j<fathers.size(); j++) {
                    m=m+fathers.get(j)._field_FatherId;
                }
                x3 = x1;
                if (!m.equals(mp)) {
                    for (j = 0; j < fathers.size(); j++) {
                        for (k=0; k<spouses.size(); k++){
                            if (spouses.get(k)._field_SpouseId==fathers.get(j)._field_FatherId){
                                spouses.remove(k);
                                break;
                            }
                        }
                        if (first) {
                            iY2 += 85 + 10;
                            yi2 = iY2;
                            AddInfo(person, -1, -1, -1, x1, iY2, x2, y2);
                        }
                        x3 += 232 + 10;
                        AddInfo(fathers.get(j)._field_FatherId, -1, 0, -1, x3+5, iY2, x3+15, y1);
                    }
                }
                if (maxX<x3) maxX=x3;
                iY2 += 85 + 10;
                ParentpChilds(p._field_Id, p._field_Gender, x1+15, iY2, x1+25, yi2);
                mp=m;
                first=true;
            }

            if (spouses.size()>0) {
                x3 = x1 + 5;
                for (i = 0; i < spouses.size(); i++) {
                    x3 += 247;
                    AddInfo(spouses.get(i)._field_SpouseId, -1, -1, 0, x3-5, iY2, x3+5, y1);
                    if (maxX<x3) maxX=x3;
                }
            }
        }

        level--;
    }

    /**
     * Appends one box to all eight parallel lists at the same index. x1 to x2 is the horizontal
     * link ending at the box's left edge x2, y1 is the box top, and y2 is the parent row used for
     * vertical connectors.
     */
    private void AddInfo(int person, int father, int mother, int spouse, int x1, int y1, int x2, int y2){
        aPerson.add(person);
        aFather.add(father);
        aMother.add(mother);
        aSpouse.add(spouse);
        aX1.add(x1);
        aY1.add(y1);
        aX2.add(x2);
        aY2.add(y2);

        // Widens GeneralValues.maxX and maxY to this box's right and bottom edges, 235 and 80 px
        // beyond x2 and y1.
        if (x2+235>GeneralValues.maxX) GeneralValues.maxX = x2+235;
        if (y1+80>GeneralValues.maxY) GeneralValues.maxY = y1+80;
    }

    /**
     * Turns entry i into markup: an optional vertical connector, the horizontal link, then a
     * shadowed 235x80 box with photo, name and dates. Only entries with all three relation slots
     * at -1 get a vertical line, and the first entry drawn never does.
     */
    private String DrawMenHTML(int i){
        String text="";
        int apersonx=aPerson.get(i);
        int afather=aFather.get(i);
        int amother=aMother.get(i);
        int aspouse=aSpouse.get(i);
        int ax1=aX1.get(i);
        int ax2=aX2.get(i);
        int ay1=aY1.get(i);
        int ay2=aY2.get(i);

        // Top-down mode: the line starts at the parent box's bottom (ay2+80) and stops at this
        // box's link row ay1+45; e.g. parent row 5 and child row 100 give TOP 85 and HEIGHT
        // 100-5-35=60, ending at 145.
        if (GeneralValues.typeDirectTree==0) {
            if (ons){
                if (afather==-1 && amother==-1 && aspouse==-1){
                    text=text+"<table style='POSITION:absolute;LEFT:"+(ax2-10)+"px;TOP:"+(ay2+80)+"px;BORDER-LEFT:2pt solid;HEIGHT:"+(ay1-ay2-35)+"px'><tr><td></td></tr></table>";
                }
            } else {
                ons=true;
            }
        } else {
            // Any other typeDirectTree flips rows with maxY minus y so the tree grows upward; e.g.
            // maxY=110 maps child row 100 to 10 and parent row 5 to 105, and the line runs from 55
            // to 105 (HEIGHT 105-10-45=50).
            ay1 = maxY - ay1;
            ay2 = maxY - ay2;
            if (ons){
                if (afather==-1 && amother==-1 && aspouse==-1){
                    text=text+"<table style='POSITION:absolute;LEFT:"+(ax2-10)+"px;TOP:"+(ay1+45)+"px;BORDER-LEFT:2pt solid;HEIGHT:"+(ay2-ay1-45)+"px'><tr><td></td></tr></table>";
                }
            } else {
                ons=true;
            }
        }

        // The link always spans ax1 to ax2 at 45px below the box top and ends at the box's left
        // edge.
        text=text+"<table style='POSITION:absolute;LEFT:"+ax1+"px;TOP:"+(ay1+45)+"px;BORDER-TOP:2pt solid;WIDTH:"+(ax2-ax1)+"px'><tr><td></td></tr></table>";

        String hss="";
        String givd="";
        DBPerson row = dbHelper.getPerson(apersonx);
        // A missing person row still leaves the connector lines already added to text.
        if (row == null) return text;
        text=text+"<div class='shadow' style='POSITION: absolute; LEFT: "+ax2+"px; TOP: "+ay1+"px; WIDTH: 235px; HEIGHT: 80px'>";
        // The box style class follows gender, and anything but 1 or 2 uses blockn.
        if (row._field_Gender == 1) {
            text=text+"<div class='blockm' style='POSITION: absolute; LEFT: 0px; TOP: 0px; WIDTH: 220px; HEIGHT: 65px'>";
        } else if (row._field_Gender == 2) {
            text=text+"<div class='blockw' style='POSITION: absolute; LEFT: 0px; TOP: 0px; WIDTH: 220px; HEIGHT: 65px'>";
        } else {
            text=text+"<div class='blockn' style='POSITION: absolute; LEFT: 0px; TOP: 0px; WIDTH: 220px; HEIGHT: 65px'>";
        }
        // The photo is looked up as fotoPath plus id plus .jpg, falling back to the shared
        // empty.png; a non-empty death value adds a black border in both cases.
        hss=GeneralValues.fotoPath+""+row._field_Id+".jpg";
        File fileq = new File(hss);
        if (fileq.exists()){
            if (!row._field_Death.isEmpty()){
                text=text+"<img src='file://"+hss+"' align=left height='48' width='48' style='border:2px solid black'>";
            } else {
                text=text+"<img src='file://"+hss+"' align=left height='48' width='48'>";
            }
        } else {
            if (!row._field_Death.isEmpty()){
                text=text+"<img src='file://"+GeneralValues.mainPath+"empty.png' align=left height='48' width='48' style='border:2px solid black'>";
            } else {
                text=text+"<img src='file://"+GeneralValues.mainPath+"empty.png' align=left height='48' width='48'>";
            }
        }

        // Dates render as (birth-death), (birth) or (..death), and as nothing when both are empty.
        if (row._field_Birth.length()>0 && row._field_Death.length()>0){
            givd="("+row._field_Birth+"-"+row._field_Death+")";
        } else if (row._field_Birth.length()>0){
            givd="("+row._field_Birth+")";
        } else if (row._field_Death.length()>0){
            givd="(.."+row._field_Death+")";
        }

        // Name and dates are HTML-escaped, so markup characters stored in the database show as
        // plain text.
        text=text+"<font size=-1>"+encodeText(row._field_Name);
        text=text+"<br><i>"+encodeText(givd)+"</i></font>";
        text=text+"</div>";
        text=text+"</div>";

        return text;
    }

    public void toast(String toast) {
    }

    /**
     * String.valueOf turns null into the text "null" before escaping, so a null value prints that
     * word instead of throwing; htmlEncode then escapes the markup characters.
     */
    private static String encodeText(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

}
