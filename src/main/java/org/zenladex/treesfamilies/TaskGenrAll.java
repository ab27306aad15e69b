/*
 * Builds a genealogy report as one HTML string on a background thread and saves it to
 * SharedPreferences under the key "HTML" when the task finishes. doInBackground first fills the
 * static persons and family lists through the inner DatabaseHelper, choosing what to load from
 * GeneralValues.view_person. It then checks that every loaded person has gender 1 or 2. Next it
 * renders either one person with their parents, children and spouses, or one generation table per
 * person who has no parent links, with descendants added by recursion. The static fields summary,
 * coo, gnr, countView and the lists are shared by all these steps and carry over between task
 * runs. Progress text goes through publishProgress to an optional IProgressTracker, which may be
 * attached before or after the task completes.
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

import java.util.ArrayList;
import java.util.List;

//===========================================================================================
public final class TaskGenrAll  extends AsyncTask<Void, String, Boolean> {
    // - для хранения списков
    private static List<DBFamily> familys = new ArrayList<DBFamily>();
    /**
     * Static, so the loaded rows outlive a task instance; the DatabaseHelper loaders refill them
     * and the report loops read them by index up to cnt_persons.
     */
    private static List<DBPerson> persons = new ArrayList<DBPerson>();
    /**
     * Set only at the end of each loader from the list size, including after a caught failure; the
     * loops in doInBackground and GenrsPerson are bounded by cnt_persons, not by persons.size().
     */
    private static int cnt_familys, cnt_persons;

    // - работа с БД
    private DatabaseHelper dbHelper;

    // - общий текст
    public static String summary;

    // - для поиска Таблицы Поколения
    public static int coo = 0;
    /**
     * coo is the running row number inside one generation table and only grows within it; gnr is
     * the current depth, raised on entry to ParentpChilds and lowered on exit, so a root prints as
     * generation 1.
     */
    public static int gnr = 0;
    /**
     * Source of every localized heading, label and progress message written by this task.
     */
    protected final Resources mResources;
    /**
     * Row count of the most recent query, used as the divisor for its progress percentage; every
     * query overwrites it, including the relation lookups made while the report is built.
     */
    private static Integer countView;
    // - найдены ли лица без указанного пола
    private static boolean testError = false;

    // =======================================
    private Context mContext;
    /**
     * Stays null until onPostExecute runs; setProgressTracker treats a non-null value as "already
     * finished".
     */
    private Boolean mResult;
    /**
     * Latest progress text, kept so that a tracker attached later can be shown the current state
     * at once.
     */
    private String mProgressMessage;
    private IProgressTracker mProgressTracker;
    /**
     * Static, so the preferences from the most recently constructed task are the ones written in
     * onPostExecute.
     */
    private static SharedPreferences mSettings;

    // ===== *** Конструктор ***
    public TaskGenrAll(Resources resources, Context context, SharedPreferences sharedPreferences) {
        // Only stores references; no database work happens until execute() runs doInBackground.
        mResources = resources;
        mContext = context;
        mSettings = sharedPreferences;

        // Initial text replayed by setProgressTracker if a tracker attaches before any progress
        // has been published.
        mProgressMessage = resources.getString(R.string.task_starting);
    }

    /**
     * Lets a tracker be attached, detached with null, or re-attached, for example after a screen
     * rebuild: the stored message is replayed, and if the result is already set, onComplete fires
     * immediately instead of being missed.
     */
    public void setProgressTracker(IProgressTracker progressTracker) {
        mProgressTracker = progressTracker;

        if (progressTracker != null) {
            progressTracker.onProgress(mProgressMessage);

            if (mResult != null) progressTracker.onComplete();
        }
    }

    /**
     * Dropping the tracker means no completion callback; AsyncTask calls onCancelled instead of
     * onPostExecute, so a cancelled run also never writes the HTML to preferences.
     */
    @Override protected void onCancelled() { mProgressTracker = null; }
    @Override
    protected void onProgressUpdate(String... progress) {
        // Runs on the UI thread; only the first string is used, and it is stored so a late tracker
        // can receive it.
        mProgressMessage = progress[0];
        if (mProgressTracker != null) mProgressTracker.onProgress(progress[0]);
    }
    // =======================================
    // === Запуск задачи
    @Override protected void onPreExecute() {
        // Starts the HTML on the UI thread before background work; doInBackground starts it again
        // after loading, so the page built there is the one that is kept.
        summary = GeneralUtils.BeginHTML();
    }
    // =======================================
    // === Окончание задачи
    @Override
    protected void onPostExecute(Boolean result) {
        // Recording the result first makes a tracker attached after this point get onComplete
        // through setProgressTracker.
        mResult = result;
        // commit() writes synchronously, so the report is already stored under "HTML" when the
        // tracker's onComplete reads it.
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putString("HTML", summary);
        editor.commit();

        if (mProgressTracker != null) {
            mProgressTracker.onComplete();
        }

        // Cleared so that this finished task holds no reference to the UI and sends no further
        // callbacks.
        mProgressTracker = null;
    }

    // ===== *** загрузка в фоновом режиме***
    // =======================================
    @Override
    protected Boolean doInBackground(Void... ps) {
        // - создаем объект для создания и управления версиями БД
        dbHelper = new DatabaseHelper(mContext);

        //- загрузка данных в массивы
        if (GeneralValues.view_person == 3) { // - образ
        }

        else if (GeneralValues.view_person == 2) { // - дерево
            // Tree and generation views load only the people whose field_FamilyId matches the
            // current family, replacing the static persons list and cnt_persons.
            dbHelper.getListPersons(GeneralValues.family._field_Id);
        }

        else if (GeneralValues.view_person == 1) { // - колено
            dbHelper.getListPersons(GeneralValues.family._field_Id);
        }

        else if (GeneralValues.view_person == 0) { // - список
            // List view loads every family and every person; the family list is filled here but
            // the report below reads only persons. For view 3 no branch loads anything, so the
            // persons list holds whatever an earlier load left in it.
            dbHelper.getListFamily();
            dbHelper.getListPerson();
        }
        //===================================
        // - формируем начало файла HTML
        summary = GeneralUtils.BeginHTML();
        // Reset because the flag is static and would otherwise keep a previous run's result.
        testError = false;

        // - проверка на полноту заполнения Полов лиц g(field_Gender) = 0
        List<ITEM> spisok = new ArrayList<ITEM>();
        // Gender check over every loaded person; its progress is integer percent, for example 8
        // persons at i = 3 gives 3*100/8 = 37.
        for (int i = 0; i < cnt_persons; i++) {
            // An external stop request ends the task as a success, and onPostExecute then saves
            // whatever summary holds at that moment.
            if (GeneralValues.runDone) return true;
            // - остановка
            if (isCancelled()) return false;

            publishProgress(mResources.getString(R.string.task_testing, (i * 100 / cnt_persons)));

            // - пусто
            if (persons.get(i)._field_Gender != 1 && persons.get(i)._field_Gender != 2) {
                // Any gender other than 1 or 2, such as 0, lists the person's name with a
                // question-mark marker. The loop keeps going so that every such person appears,
                // not only the first.
                summary = summary + persons.get(i)._field_Name;
                summary = summary + " = <b>" + mResources.getString(R.string.field_gender)
                        + "<i>???</i></b><br>";
                testError = true;
            }
        }
        spisok.clear();
        // When any gender is missing, the report is only that list and the genealogy is skipped,
        // because ParentpChilds follows children only for gender 1 (Father table) or 2 (Mother
        // table).
        if (testError) {
            summary = summary + "</body></html>";
            return true;
        }
        //============================================
        // - вид справки
        boolean done = true;
        // View 3 renders the single GeneralValues.person with relatives; views 0 to 2 all run the
        // generation tables over the loaded persons; any other value leaves done true and the body
        // empty.
        if (GeneralValues.view_person == 3) { // - образ
            done = GenrPerson(GeneralValues.person);
        }

        else if (GeneralValues.view_person == 2) { // - дерево
            done = GenrsPerson();
        }

        else if (GeneralValues.view_person == 1) { // - колено
            done = GenrsPerson();
        }

        else if (GeneralValues.view_person == 0) { // - список
            done = GenrsPerson();
        }

        // - формируем конец файла HTML
        summary = summary + "</body></html>";
        // true for a completed report; false only when GenrsPerson saw a cancellation.
        return done;
    }

    /*
    * Отображаем членов семьи
    * */
    private boolean GenrPerson(DBPerson person) {
        // ===== *** Член семьи ***
        summary = summary + "<h2>" + mResources.getString(R.string.field_name) + "</h2>";
        // The person comes first under the name heading; each later section prints its heading
        // only when its lookup returned at least one row.
        DrawPersona(person);

        // - все папы
        List<DBFather> fathers = dbHelper.getListFather(person._field_Id);
        // Father rows whose field_PersonId is this person; each row's field_FatherId is resolved
        // with getPerson, and DrawPersona skips the null that a failed lookup returns.
        if (fathers.size() > 0)
            summary = summary + "<h2>" + mResources.getString(R.string.field_father) + "</h2>";

        for (int i = 0; i < fathers.size(); i++) {
            DBPerson father = dbHelper.getPerson(fathers.get(i)._field_FatherId);
            DrawPersona(father);
        }

        // - все мамы
        List<DBMother> mothers = dbHelper.getListMother(person._field_Id);
        // Same pattern for mothers, resolving field_MotherId from Mother rows that point at this
        // person.
        if (mothers.size() > 0)
            summary = summary + "<h2>" + mResources.getString(R.string.field_mother) + "</h2>";

        for (int i = 0; i < mothers.size(); i++) {
            DBPerson mother = dbHelper.getPerson(mothers.get(i)._field_MotherId);
            DrawPersona(mother);
        }

        // - дети папы
        List<DBFather> childfs = dbHelper.getChildFather(person._field_Id);
        // Children via Father rows where this person is field_FatherId. Both child lookups run
        // whatever the gender, so if both return rows, two headings with the same child title
        // appear.
        if (childfs.size() > 0)
            summary = summary + "<h2>" + mResources.getString(R.string.field_child) + "</h2>";

        for (int i = 0; i < childfs.size(); i++) {
            DBPerson child = dbHelper.getPerson(childfs.get(i)._field_PersonId);
            DrawPersona(child);
        }

        // - дети мамы
        List<DBMother> childms = dbHelper.getChildMother(person._field_Id);
        // Children via Mother rows where this person is field_MotherId, each with the same child
        // heading.
        if (childms.size() > 0)
            summary = summary + "<h2>" + mResources.getString(R.string.field_child) + "</h2>";

        for (int i = 0; i < childms.size(); i++) {
            DBPerson child = dbHelper.getPerson(childms.get(i)._field_PersonId);
            DrawPersona(child);
        }

        // - все брачующиеся
        List<DBSpouse> spouses = dbHelper.getListSpouse(person._field_Id);
        // Heading chosen from the person's own gender: 1 gives the wife heading, 2 the husband
        // heading; any other value lists the spouses with no heading.
        if (spouses.size() > 0) {
            if (person._field_Gender == 1)
                summary = summary + "<h2>" + mResources.getString(R.string.field_wife) + "</h2>";
            else if (person._field_Gender == 2)
                summary = summary + "<h2>" + mResources.getString(R.string.field_husband) + "</h2>";
        }

        for (int i = 0; i < spouses.size(); i++) {
            // Each Spouse row's field_SpouseId is resolved to a full person; only rows with this
            // person in field_PersonId were fetched.
            DBPerson spouse = dbHelper.getPerson(spouses.get(i)._field_SpouseId);
            DrawPersona(spouse);
        }

        // Returns true in every case; this path never checks cancellation or runDone.
        return true;
    }

    /*
     * Отображаем персонал
     * */
    private void DrawPersona(DBPerson person) {
        // getPerson returns null when its query fails or finds no row, so a dangling relation id
        // simply draws nothing.
        if (person == null) return;
        // - разделиь
        summary = summary + "<br>";
        // - иконка
        summary = summary + GeneralUtils.DrawIcon(person);

        // - имя
        summary = summary + "<h3>" + person._field_Name + "</h3>";
        // Each optional field is printed with its localized label only when it has text, so empty
        // columns add no blank lines.
        if (person._field_Birth.length() > 0)
            summary = summary + "<i>" + mResources.getString(R.string.field_birth) + "</i> "
                    + person._field_Birth + "<br>";
        if (person._field_Placeb.length() > 0)
            summary = summary + "<i>" + mResources.getString(R.string.field_placeb) + "</i> "
                    + person._field_Placeb + "<br>";
        if (person._field_Death.length() > 0)
            summary = summary + "<i>" + mResources.getString(R.string.field_death) + "</i> "
                    + person._field_Death + "<br>";
        if (person._field_Placed.length() > 0)
            summary = summary + "<i>" + mResources.getString(R.string.field_placed) + "</i> "
                    + person._field_Placed + "<br>";
        if (person._field_Placet.length() > 0)
            summary = summary + "<i>" + mResources.getString(R.string.field_placet) + "</i> "
                    + person._field_Placet + "<br>";
        if (person._field_Nati.length() > 0)
            summary = summary + "<i>" + mResources.getString(R.string.field_nati) + "</i> "
                    + person._field_Nati + "<br>";
        if (person._field_Occu.length() > 0)
            summary = summary + "<i>" + mResources.getString(R.string.field_occu) + "</i> "
                    + person._field_Occu + "<br>";
        // The note is appended as stored, with no label and no trailing break.
        if (person._field_Note.length() > 0)
            summary = summary + person._field_Note;    }

    /*
    * Формирование списания всех родовых отраслей для каждого лица без родителей
    * */
    private boolean GenrsPerson() {

        // - поиск всех лиц с пустыми родителями
        for (int j = 0; j < cnt_persons; j++) {
            // Checked once per person, not inside the recursion, so a stop request waits until the
            // current root's table is finished.
            if (GeneralValues.runDone) return true;
            // - остановка
            if (isCancelled()) return false;

            // Integer percent of people scanned, for example j = 5 of 20 gives 25.
            publishProgress(mResources.getString(R.string.task_working, (j * 100 / cnt_persons)));

            // Parent lookups run for every person, even those whose gender does not match
            // treeGender.
            int id_person = persons.get(j)._field_Id;
            // - все папы
            List<DBFather> fathers = dbHelper.getListFather(id_person);
            // - все мамы
            List<DBMother> mothers = dbHelper.getListMother(id_person);

            // - table NN Generation Persons
            coo = 0;
            // Reset per person so each table numbers its rows from 1 and its root is generation 1.
            gnr = 0;

            // - пол совпадает с выбранным для дерева
            if (GeneralValues.treeGender == persons.get(j)._field_Gender) {
                // Only a person with no Father and no Mother rows starts a table; this branch is
                // taken when their gender equals the chosen tree gender.
                if (fathers.size() == 0 && mothers.size() == 0) {
                    // Each table gets a centred title, the root's name in bold, then a bordered
                    // full-width table.
                    summary = summary + "<i><b><center>" +
                            mResources.getString(R.string.title_listgenerat) + "</center></b></i>";
                    String summary1 = "<b>" + persons.get(j)._field_Name + "</b>";
                    String summary2 = "<table border='1' " +
                            "style='BORDER-TOP: 2pt solid; " +
                            "BORDER-BOTTOM: 2pt solid; " +
                            "BORDER-RIGHT: 2pt solid; " +
                            "BORDER-LEFT: 2pt solid' " +
                            "width='100%'>";
                    summary = summary + summary1 + summary2;
                    // Header row with three columns: row number, generation, and person details.
                    String summary3 = "<tr>";
                    summary3 = summary3 + "<td width='5%' align='center'>NN</td>";
                    // - attention! поколение
                    summary3 = summary3 + "<td width='10%' align='center'>"
                            + mResources.getString(R.string.title_generation) + "</td>";
                    // - attention! отрасль
                    summary3 = summary3 + "<td width='85%'>"
                            + mResources.getString(R.string.title_family) + "</td>";
                    summary3 = summary3 + "</tr>";
                    summary = summary + summary3;

                    // - поиск всех потомков
                    ParentpChilds(persons.get(j));
                    // Closed only after the recursion has appended every descendant row of this
                    // root.
                    summary = summary + "</table>";
                }
            }
            else if (GeneralValues.treeGender == persons.get(j)._field_Gender) {
                if (fathers.size() == 0 && mothers.size() == 0) {
                    summary = summary + "<i><b><center>" +
                            mResources.getString(R.string.title_listgenerat) + "</center></b></i>";
                    String summary1 = "<b>" + persons.get(j)._field_Name + "</b>";
                    String summary2 = "<table border='1' " +
                            "style='BORDER-TOP: 2pt solid; " +
                            "BORDER-BOTTOM: 2pt solid; " +
                            "BORDER-RIGHT: 2pt solid; " +
                            "BORDER-LEFT: 2pt solid' " +
                            "width='100%'>";
                    summary = summary + summary1 + summary2;
                    String summary3 = "<tr>";
                    summary3 = summary3 + "<td width='5%' align='center'>NN</td>";
                    // - attention! поколение
                    summary3 = summary3 + "<td width='10%' align='center'>"
                            + mResources.getString(R.string.title_generation) + "</td>";
                    // - attention! отрасль
                    summary3 = summary3 + "<td width='85%'>"
                            + mResources.getString(R.string.title_family) + "</td>";
                    summary3 = summary3 + "</tr>";
                    summary = summary + summary3;

                    // - поиск всех потомков
                    ParentpChilds(persons.get(j));
                    summary = summary + "</table>";
                }
            }
            // - не различая полов
            else if (GeneralValues.treeGender == 0) {
                // treeGender 0 means parentless people of any gender each start a table.
                if (fathers.size() == 0 && mothers.size() == 0) {
                    summary = summary + "<i><b><center>" +
                            mResources.getString(R.string.title_listgenerat) + "</center></b></i>";
                    String summary1 = "<b>" + persons.get(j)._field_Name + "</b>";
                    String summary2 = "<table border='1' " +
                            "style='BORDER-TOP: 2pt solid; " +
                            "BORDER-BOTTOM: 2pt solid; " +
                            "BORDER-RIGHT: 2pt solid; " +
                            "BORDER-LEFT: 2pt solid' " +
                            "width='100%'>";
                    summary = summary + summary1 + summary2;
                    String summary3 = "<tr>";
                    summary3 = summary3 + "<td width='5%' align='center'>NN</td>";
                    // - attention! поколение
                    summary3 = summary3 + "<td width='10%' align='center'>"
                            + mResources.getString(R.string.title_generation) + "</td>";
                    // - attention! отрасль
                    summary3 = summary3 + "<td width='85%'>"
                            + mResources.getString(R.string.title_family) + "</td>";
                    summary3 = summary3 + "</tr>";
                    summary = summary + summary3;

                    // - поиск всех потомков
                    ParentpChilds(persons.get(j));
                    summary = summary + "</table>";
                }
            }
        }

        // Returns true on a finished pass or a runDone stop; only cancellation returns false.
        return true;
    }

    // - лицо в табличку, затем рекурсивно его дети
    private void ParentpChilds(DBPerson dbPerson) {
        // A child id that getPerson could not resolve ends that branch without adding a row or
        // touching the counters.
        if (dbPerson == null) return;
        // - table NN Generations Persons
        coo++;
        // Rows are emitted in pre-order. For example, root A with children B and C, where B has
        // child D, gives the (NN, generation) rows A(1,1), B(2,2), D(3,3), C(4,2).
        gnr++;

        // - создание строки
        String summary1 = "<tr>";
        // The row number is plain and the generation bold, followed by a details cell that holds
        // the icon and the non-empty fields, each on its own line.
        summary1 = summary1 + "<td align='center'>" + coo + "</td>";
        String summary2 = "<td align='center'><b>" + gnr + "</b></td>";
        String summary3 = "<td>";
        summary1 = summary1 + summary2 + summary3;
        // - иконка
        summary1 = summary1 + GeneralUtils.DrawIcon(dbPerson);
        // - данные
        summary1 = summary1 + "<b>" + dbPerson._field_Name + "</b>";
        if (dbPerson._field_Birth.length() > 0)
            summary1 = summary1 + "<br><i>" + mResources.getString(R.string.field_birth) + "</i> "
                    + dbPerson._field_Birth;
        if (dbPerson._field_Placeb.length() > 0)
            summary1 = summary1 + "<br><i>" + mResources.getString(R.string.field_placeb) + "</i> "
                    + dbPerson._field_Placeb;
        if (dbPerson._field_Death.length() > 0)
            summary1 = summary1 + "<br><i>" + mResources.getString(R.string.field_death) + "</i> "
                    + dbPerson._field_Death;
        if (dbPerson._field_Placed.length() > 0)
            summary1 = summary1 + "<br><i>" + mResources.getString(R.string.field_placed) + "</i> "
                    + dbPerson._field_Placed;
        if (dbPerson._field_Placet.length() > 0)
            summary1 = summary1 + "<br><i>" + mResources.getString(R.string.field_placet) + "</i> "
                    + dbPerson._field_Placet;
        if (dbPerson._field_Nati.length() > 0)
            summary1 = summary1 + "<br><i>" + mResources.getString(R.string.field_nati) + "</i> "
                    + dbPerson._field_Nati;
        if (dbPerson._field_Occu.length() > 0)
            summary1 = summary1 + "<br><i>" + mResources.getString(R.string.field_occu) + "</i> "
                    + dbPerson._field_Occu;
        if (dbPerson._field_Note.length() > 0)
            summary1 = summary1 + "<br> " + dbPerson._field_Note;
        summary1 = summary1 + "</td></tr>";
        // The person's row is appended before recursing, so every parent appears above its
        // descendants.
        summary = summary + summary1;

        // ================================
        // - дети Отца
        if (dbPerson._field_Gender == 1) {
            // Children are followed through the Father table for gender 1 and the Mother table for
            // gender 2, so a person of any other gender ends the branch. Each child is reached
            // from the parent whose link table matches that parent's gender.
            List<DBFather> childfs = dbHelper.getChildFather(dbPerson._field_Id);
            for (int i = 0; i < childfs.size(); i++) {
                DBPerson child = dbHelper.getPerson(childfs.get(i)._field_PersonId);

                // Recursion depth equals the number of generations below the root, and each level
                // runs its own database queries.
                ParentpChilds(child);
            }
        }
        // - дети Матери
        else if (dbPerson._field_Gender == 2) {
            List<DBMother> childms = dbHelper.getChildMother(dbPerson._field_Id);
            for (int i = 0; i < childms.size(); i++) {
                DBPerson child = dbHelper.getPerson(childms.get(i)._field_PersonId);

                ParentpChilds(child);
            }
        }

        // Restores the depth once all of this person's descendants are done, so the next sibling
        // prints at the same generation.
        gnr--;
    }

    // ------------------------------------------------------------------------
    public class DatabaseHelper   extends SQLiteOpenHelper {

        // - рабочая база данных
        private SQLiteDatabase database = null;

        /**
         * Kept only to resolve the database file path in openDatabase.
         */
        private Context context;
        // - конструктор
        public DatabaseHelper(Context ctx) {
            // Registers the configured name and version with SQLiteOpenHelper, but the query
            // methods open the file directly in openDatabase rather than through the helper.
            super(ctx, GeneralConst.DB_NAME, null, GeneralConst.DB_VERSION);
            context = ctx;
            Log.d("LOG_TAG", "== DatabaseHelper(Context context)");
        }

        /**
         * The shown query methods do not obtain the database through the helper, so these
         * callbacks are not reached from them.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.d("LOG_TAG", "== onCreate(SQLiteDatabase db)");
        }

        // - Апгрейд
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        // - открыть базу данных в режиме чтение/запись
        public void openDatabase() {
            // The path is resolved from a fixed file name and published to GeneralValues.dbPath on
            // every open.
            GeneralValues.dbPath = context.getDatabasePath("FamilyTree.s3db").getPath();

            Log.d("LOG_TAG", "== openDatabase() == " + GeneralValues.dbPath);

            // - проверка наличия базы и при нужде - открываем
            if (database != null && database.isOpen()) {
                // Reuses a handle that is already open.
                return;
            }

            // Opening read-write throws if the file is missing or unreadable; every caller catches
            // the exception and logs it.
            database = SQLiteDatabase.openDatabase(GeneralValues.dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        }

        // - закрыть базу данных в режиме чтение/запись
        public void closeDatabase() {
            Log.d("LOG_TAG", "== closeDatabase()");
            // Every query method opens and then closes the database, so each lookup reopens the
            // file.
            if (database != null) database.close();
        }

        // - список семей
        public void getListFamily() {
            String sql;
            Cursor cursor;

            Log.d("LOG_TAG", "== getListFamily()");
            //===================================
            try {
                // Cleared before querying, so a failing query leaves the list empty or only partly
                // filled, and cnt_familys records that size.
                familys.clear();
                openDatabase();

                // - clear
                familys.clear();

                // building initial query
                sql = "SELECT * FROM Family";

                // executing initial query
                cursor = database.rawQuery(sql, null);

                // - готовим
                int cnt=0;
                // The loop below runs only for a non-empty cursor, so a count of 0 never reaches
                // the division.
                countView = cursor.getCount();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    cnt = cnt + 1;
                    // cnt starts at 1 before the division, so 4 rows report 25, 50, 75 and 100.
                    publishProgress(mResources.getString(R.string.task_familys,
                            (cnt * 100 / countView)));

                    // Reads column 0 as an int and columns 1 to 11 as strings by position from
                    // SELECT *, so the mapping depends on the Family table's column order.
                    DBFamily family = new DBFamily(cursor.getInt(0), cursor.getString(1),
                            cursor.getString(2), cursor.getString(3), cursor.getString(4),
                            cursor.getString(5), cursor.getString(6), cursor.getString(7),
                            cursor.getString(8), cursor.getString(9), cursor.getString(10),
                            cursor.getString(11)
                    );
                    familys.add(family);
                    cursor.moveToNext();
                }

                cursor.close();
                closeDatabase();
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // - отображение текущего состояния
            cnt_familys = familys.size();
            // Logs the loaded family count; the count itself is already in cnt_familys.
            Log.d("LOG_TAG", "== doInBackground = " + familys.size());
        }

        // - список всех persons
        public void getListPerson() {
            String sql;
            Cursor cursor;

            Log.d("LOG_TAG", "=== GetListPerson()");
            //===================================
            try {
                // Clearing first means cnt_persons drops to 0 if the open or the query fails.
                persons.clear();
                openDatabase();

                // - rebuilding initial query
                sql = "SELECT * FROM Person";

                // - executing initial query
                cursor = database.rawQuery(sql, null);

                // - готовим
                int cnt=0;
                countView = cursor.getCount();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    cnt = cnt + 1;
                    publishProgress(mResources.getString(R.string.task_persons,
                            (cnt * 100 / countView)));

                    // Positional mapping of 26 columns: 0, 1 and 3 as ints, all others as strings;
                    // reordering the Person table's columns changes which value lands in which
                    // field.
                    DBPerson person = new DBPerson(cursor.getInt(0), cursor.getInt(1),
                            cursor.getString(2), cursor.getInt(3), cursor.getString(4),
                            cursor.getString(5), cursor.getString(6), cursor.getString(7),
                            cursor.getString(8), cursor.getString(9), cursor.getString(10),
                            cursor.getString(11), cursor.getString(12), cursor.getString(13),
                            cursor.getString(14), cursor.getString(15), cursor.getString(16),
                            cursor.getString(17), cursor.getString(18), cursor.getString(19),
                            cursor.getString(20), cursor.getString(21), cursor.getString(22),
                            cursor.getString(23), cursor.getString(24), cursor.getString(25)
                    );
                    persons.add(person);
                    cursor.moveToNext();
                }

                cursor.close();
                closeDatabase();
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // - отображение текущего состояния
            cnt_persons = persons.size();
            Log.d("LOG_TAG", "== getListPerson() = " + persons.size());
        }

        // - список persons, где field_FamilyId = N
        public void getListPersons(int id_family) {
            String sql;
            Cursor cursor;

            Log.d("LOG_TAG", "=== GetListPersons() = " + id_family);
            //===================================
            try {
                persons.clear();
                // Same loading as getListPerson, restricted to rows with field_FamilyId equal to
                // id_family, with the id concatenated into the SQL as an int.
                openDatabase();

                // - rebuilding initial query
                sql = "SELECT * FROM Person" + " WHERE field_FamilyId=" + id_family;

                // - executing initial query
                cursor = database.rawQuery(sql, null);

                // - готовим
                int cnt=0;
                countView = cursor.getCount();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    cnt = cnt + 1;
                    publishProgress(mResources.getString(R.string.task_persons,
                            (cnt * 100 / countView)));

                    DBPerson person = new DBPerson(cursor.getInt(0), cursor.getInt(1),
                            cursor.getString(2), cursor.getInt(3), cursor.getString(4),
                            cursor.getString(5), cursor.getString(6), cursor.getString(7),
                            cursor.getString(8), cursor.getString(9), cursor.getString(10),
                            cursor.getString(11), cursor.getString(12), cursor.getString(13),
                            cursor.getString(14), cursor.getString(15), cursor.getString(16),
                            cursor.getString(17), cursor.getString(18), cursor.getString(19),
                            cursor.getString(20), cursor.getString(21), cursor.getString(22),
                            cursor.getString(23), cursor.getString(24), cursor.getString(25)
                    );
                    persons.add(person);
                    cursor.moveToNext();
                }

                cursor.close();
                closeDatabase();
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // - отображение текущего состояния
            cnt_persons = persons.size();
            Log.d("LOG_TAG", "== getListPerson() = " + persons.size());
        }

        // - Person WHERE field_Id = N
        public DBPerson getPerson(int id) {
            String sql;
            Cursor cursor = null;
            // Stays null unless the row is read successfully; callers treat null as "no such
            // person".
            DBPerson person = null;

            //===================================
            try {
                openDatabase();

                // building initial query
                sql = "SELECT * FROM Person" + " WHERE field_Id=" + id;

                // executing initial query
                cursor = database.rawQuery(sql, null);
                // With no matching row, moveToFirst finds nothing and the next getInt throws; the
                // catch logs it and null is returned.
                cursor.moveToFirst();
                person = new DBPerson(cursor.getInt(0), cursor.getInt(1),
                        cursor.getString(2), cursor.getInt(3), cursor.getString(4),
                        cursor.getString(5), cursor.getString(6), cursor.getString(7),
                        cursor.getString(8), cursor.getString(9), cursor.getString(10),
                        cursor.getString(11), cursor.getString(12), cursor.getString(13),
                        cursor.getString(14), cursor.getString(15), cursor.getString(16),
                        cursor.getString(17), cursor.getString(18), cursor.getString(19),
                        cursor.getString(20), cursor.getString(21), cursor.getString(22),
                        cursor.getString(23), cursor.getString(24), cursor.getString(25)
                );

            }

            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                // The finally block closes the cursor and the database on both the success and the
                // failure path.
                if (cursor != null) cursor.close();
                closeDatabase();
            }

            return person;
        }

        //::::::::::::::::::::::::::::::::::::::::::::::::::
        // - список FATHERS
        public List<DBFather> getListFather(int id) {
            String sql;
            Cursor cursor;
            // A new list on each call, so the caller owns it; on failure it comes back empty or
            // partly filled.
            List<DBFather> listDB_Father = new ArrayList<DBFather>();;
            //===================================
            try {
                // Rows whose field_PersonId is this person give their father links; each DBFather
                // is built from the first three integer columns.
                openDatabase();

                // building initial query
                sql = "SELECT * FROM Father" + " WHERE field_PersonId=" + id;

                // executing initial query
                cursor = database.rawQuery(sql, null);

                // - готовим
                int cnt=0;
                // Overwrites the shared count, so while the report is built the progress text
                // switches to these lookup percentages.
                countView = cursor.getCount();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    cnt = cnt + 1;
                    publishProgress(mResources.getString(R.string.task_fathers,
                            (cnt * 100 / countView)));

                    DBFather father = new DBFather(cursor.getInt(0), cursor.getInt(1),
                            cursor.getInt(2)
                    );
                    listDB_Father.add(father);
                    cursor.moveToNext();
                }

                cursor.close();
                closeDatabase();
            }

            catch (Exception e) {
                e.printStackTrace();
            }

            return listDB_Father;
        }

        // - список MOTHERS
        public List<DBMother> getListMother(int id) {
            String sql;
            Cursor cursor;
            List<DBMother> listDB_Mother = new ArrayList<DBMother>();;
            //===================================
            try {
                openDatabase();

                // building initial query
                sql = "SELECT * FROM Mother" + " WHERE field_PersonId=" + id;

                // executing initial query
                cursor = database.rawQuery(sql, null);

                // - готовим
                int cnt=0;
                countView = cursor.getCount();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    cnt = cnt + 1;
                    publishProgress(mResources.getString(R.string.task_mothers,
                            (cnt * 100 / countView)));

                    DBMother mother = new DBMother(cursor.getInt(0), cursor.getInt(1),
                            cursor.getInt(2)
                    );
                    listDB_Mother.add(mother);
                    cursor.moveToNext();
                }

                cursor.close();
                closeDatabase();
            }

            catch (Exception e) {
                e.printStackTrace();
            }

            return listDB_Mother;
        }

        // - список детей Отца - FATHERS
        public List<DBFather> getChildFather(int fatherId) {
            String sql;
            Cursor cursor;
            List<DBFather> listDB_Father = new ArrayList<DBFather>();;
            //===================================
            try {
                // Queries the same Father table, filtered on field_FatherId instead, returning the
                // rows in which this person is the father.
                openDatabase();

                // building initial query
                sql = "SELECT * FROM Father" + " WHERE field_FatherId=" + fatherId;

                // executing initial query
                cursor = database.rawQuery(sql, null);

                // - готовим
                int cnt=0;
                countView = cursor.getCount();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    cnt = cnt + 1;
                    publishProgress(mResources.getString(R.string.task_fathers,
                            (cnt * 100 / countView)));

                    DBFather father = new DBFather(cursor.getInt(0), cursor.getInt(1),
                            cursor.getInt(2)
                    );
                    listDB_Father.add(father);
                    cursor.moveToNext();
                }

                cursor.close();
                closeDatabase();
            }

            catch (Exception e) {
                e.printStackTrace();
            }

            return listDB_Father;
        }

        // - список детей Матери - MOTHERS
        public List<DBMother> getChildMother(int motherId) {
            String sql;
            Cursor cursor;
            List<DBMother> listDB_Mother = new ArrayList<DBMother>();;
            //===================================
            try {
                // Mother rows with field_MotherId equal to this person, giving the child links
                // used for gender 2 in ParentpChilds.
                openDatabase();

                // building initial query
                sql = "SELECT * FROM Mother" + " WHERE field_MotherId=" + motherId;

                // executing initial query
                cursor = database.rawQuery(sql, null);

                // - готовим
                int cnt=0;
                countView = cursor.getCount();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    cnt = cnt + 1;
                    publishProgress(mResources.getString(R.string.task_mothers,
                            (cnt * 100 / countView)));

                    DBMother mother = new DBMother(cursor.getInt(0), cursor.getInt(1),
                            cursor.getInt(2)
                    );
                    listDB_Mother.add(mother);
                    cursor.moveToNext();
                }

                cursor.close();
                closeDatabase();
            }

            catch (Exception e) {
                e.printStackTrace();
            }

            return listDB_Mother;
        }

        //::::::::::::::::::::::::::::::::::::::::::::::::::
        // - список всех супругов - SPOUSE
        public List<DBSpouse> getListSpouse(int id) {
            String sql;
            Cursor cursor;
            List<DBSpouse> listDB_Spouse = new ArrayList<DBSpouse>();;
            //===================================
            try {
                // Only rows that hold this person in field_PersonId are found; a spouse link
                // stored the other way round is not returned.
                openDatabase();

                // building initial query
                sql = "SELECT * FROM Spouse" + " WHERE field_PersonId=" + id;

                // executing initial query
                cursor = database.rawQuery(sql, null);

                // - готовим
                int cnt=0;
                countView = cursor.getCount();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    cnt = cnt + 1;
                    publishProgress(mResources.getString(R.string.task_spouses,
                            (cnt * 100 / countView)));

                    // Three integer columns followed by four string columns, read by position from
                    // the Spouse row.
                    DBSpouse spouse = new DBSpouse(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2),
                            cursor.getString(3),cursor.getString(4), cursor.getString(5),
                            cursor.getString(6)
                    );
                    listDB_Spouse.add(spouse);
                    cursor.moveToNext();
                }

                cursor.close();
                closeDatabase();
            }

            catch (Exception e) {
                e.printStackTrace();
            }

            return listDB_Spouse;
        }

    }   // - dbHelper
    //=================================================================================

    public void toast(String toast) {
    }
}
