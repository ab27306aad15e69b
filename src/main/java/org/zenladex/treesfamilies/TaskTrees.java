/*
 * Builds an HTML family-tree page from the SQLite database on a background thread and writes it to
 * the temporary file named by GeneralValues.fileTemp. onPreExecute resets the static coordinate
 * lists. doInBackground loads all families through the inner helper and calls ParentFamily for
 * each one, which records one family column and one column per member through AddInfa. It then
 * walks the recorded columns in order, drawing family blocks, person blocks and parent links as
 * absolutely positioned HTML. The layout state lives in static fields shared by every instance and
 * by the helper, so all records must exist before drawing starts, and the draw methods read the
 * shared index. Progress strings go from the helper's queries through publishProgress to an
 * optional IProgressTracker; onPostExecute stores the summary string in preferences under the key
 * HTML.
 */
package org.zenladex.treesfamilies;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

// Подкласс, выполнения задачи по формированию логичной схемы отношений родственников
public final class TaskTrees extends AsyncTask<Void, String, Boolean> {

    /**
     * Static, so every task instance writes through the same handle; it is opened and closed
     * inside doInBackground.
     */
    public static FileWriter writer = null;         // HTML-файл для писанины
    /**
     * Used only to delete a leftover temporary file before a new one is created.
     */
    public static File f = null;                    // Временный файл для html
    private DatabaseHelper dbHelper;                // Настраиваемый хэлпер для упрощения работы с БД через функции помощники
    protected final Resources mResources;           // Общие данных из ресурсов
    private Context mContext;                       // Контекст
    private Boolean mResult;                        // Результат отработки
    /**
     * Holds the BeginHTML header; it is set in onPreExecute and again in doInBackground, and only
     * this value is saved to preferences.
     */
    private static String summary = "";             // HTML-символьная переменная
    private static SharedPreferences mSettings;     // Настройки
    private String mProgressMessage;                // Индикатор прогресса выполнения
    private IProgressTracker mProgressTracker;      // Контролер для процесса
    /**
     * Filled by getListFamily and read by doInBackground to drive ParentFamily once per family.
     */
    private static List<DBFamily> familys = new ArrayList<DBFamily>();  // Целый список фамилий
    /**
     * Overwritten by each getListPersonF call, so it only holds the members of the family being
     * laid out.
     */
    private static List<DBPerson> persons = new ArrayList<DBPerson>();  // Список лиц для каждой фамилии
    /**
     * Overwritten by every query as the denominator for its percentage, so it only reflects the
     * latest query.
     */
    private static Integer countView;               // Счетчик записей последнего запроса
    private static int cnt_persons = 0;             // Счетчик персон каждой фамилии
    /**
     * The six lists below are parallel: position i in each one describes the same column, and a
     * person id of 0 in aPersons marks a family column.
     */
    private static ArrayList<Integer> aFamilys;     // Набор для элементов фамилии
    private static ArrayList<Integer> aPersons;     // Набор для элементов персоны
    private static ArrayList<Integer> aX1;          // Набор позиций Х1 для каждого элемента
    private static ArrayList<Integer> aY1;          // Набор позиций Y1 для каждого элемента
    private static ArrayList<Integer> aX2;          // Набор позиций Х2 для каждого элемента
    private static ArrayList<Integer> aY2;          // Набор позиций Y2 для каждого элемента
    /**
     * Running right edge of the layout; ParentFamily advances it by 65 for each column, so
     * families sit side by side along X.
     */
    private static int iX2 = 0;                     // Для связ лент по Х
    private static int iY2 = 0;                     // Для связ лент по Y
    /**
     * Reassigned in LinkFamilyHTML to 15 * counter + 15, the vertical depth of the current link
     * line.
     */
    private static int delta = 8;                   // Дельта перемещений
    /**
     * These two counters are not reset per person, so each drawn link gets its own depth: the
     * first, second and third father links use 15, 30 and 45 px.
     */
    private static int cfather = 0;                 // Счетчик выведенных связей с отцами
    private static int cmother = 0;                 // Счетчик выведенных связей с матерями
    /**
     * Shared loop position; DrawFamilyHTML, DrawPersonHTML and LinkFamilyHTML read the column at
     * this index instead of taking a parameter.
     */
    private static int index = 0;                   // Для циклических операций стандартный
    /**
     * Vertical offset added to every TOP so the mother links drawn above the blocks stay on the
     * page.
     */
    private static int ofset = 0;                   // Топ смещение

    // Хэлпер для работы с базой
    public class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Kept between calls; openDatabase reuses it while it is still open.
         */
        private SQLiteDatabase database = null;  // Экземпляр БД
        private Context context;                 // Для контекста

        /**
         * The name and version come from GeneralConst. Each query method below does its own open,
         * query and close through openDatabase and closeDatabase.
         */
        public DatabaseHelper(Context c) {
            super(c, GeneralConst.DB_NAME, null, GeneralConst.DB_VERSION);
            context = c;
        }

        // Открыть БД
        public void openDatabase() {
            // The path is stored in GeneralValues.dbPath before the early return, so it is
            // refreshed even when the handle is already open.
            GeneralValues.dbPath = context.getDatabasePath("FamilyTree.s3db")
                    .getPath();
            // Reuses the open handle instead of opening the file a second time.
            if (database != null && database.isOpen()) {
                return;
            }
            // Opened read-write with no create flag, so the database file must already exist or
            // this call throws.
            database = SQLiteDatabase.openDatabase(GeneralValues.dbPath, null,
                    SQLiteDatabase.OPEN_READWRITE);
        }

        // Закрыть БД
        public void closeDatabase() {
            // The handle is closed but not cleared; openDatabase sees isOpen() return false and
            // opens it again.
            if (database != null) {
                database.close();
            }
        }

        // Информация по элементу из Фамилии
        public DBFamily getFamily(int ID) {
            // Stays null when the lookup fails; if no row matches, reading from the empty cursor
            // throws, the catch prints it, and null is returned.
            DBFamily familys = null;
            try
            {
                this.openDatabase();
                String selectQuery = "SELECT * FROM Family WHERE field_Id="+ ID;
                Cursor c = database.rawQuery(selectQuery, null);
                c.moveToFirst();
                // Column 0 is read as an int and columns 1 to 11 as strings, in table order, so
                // the DBFamily argument order depends on the Family column order.
                familys = new DBFamily(c.getInt(0),c.getString(1),c.getString(2),c.getString(3),c.getString(4),
                        c.getString(5),c.getString(6),c.getString(7),c.getString(8),c.getString(9),
                        c.getString(10),c.getString(11));
                c.close();
                this.closeDatabase();
            } catch (Exception e){
                e.printStackTrace();
            }
            return familys;
        }

        // Список фамилий
        public void getListFamily() {
            try {
                this.openDatabase();
                // Cleared first so that repeated calls do not append duplicates to the shared
                // list.
                familys.clear();
                String selectQuery = "SELECT * FROM Family";
                Cursor cursor = database.rawQuery(selectQuery, null);
                // Read up front so that each row can report its position as a percentage of the
                // total.
                countView = cursor.getCount();
                cursor.moveToFirst();
                int ix=0;
                while(!cursor.isAfterLast()) {
                    DBFamily family;
                    ix++;
                    // The percentage is integer division of the row number by the total: for 4
                    // rows the third reports 100 * 3 / 4 = 75. This calls the outer task's
                    // publishProgress, so it must run on the background thread.
                    publishProgress(mResources.getString(R.string.task_familys,countView==0 ?
                            0 : (100 * ix / countView)));
                    family=new DBFamily(cursor.getInt(0),cursor.getString(1),cursor.getString(2),
                            cursor.getString(3),cursor.getString(4),cursor.getString(5),
                            cursor.getString(6),cursor.getString(7),cursor.getString(8),
                            cursor.getString(9),cursor.getString(10),cursor.getString(11));
                    familys.add(family);
                    cursor.moveToNext();
                }
                cursor.close();
                closeDatabase();
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        // Список персон, относящихся к фамилии
        public void getListPersonF(int FamilyId) {
            try {
                this.openDatabase();
                // Replaces the previous family's members; ParentFamily reads this list right after
                // the call returns.
                persons.clear();
                String selectQuery = "SELECT * FROM Person WHERE field_FamilyId="+ FamilyId;
                Cursor cursor = database.rawQuery(selectQuery, null);
                countView = cursor.getCount();
                cursor.moveToFirst();
                int ix=0;
                while(!cursor.isAfterLast()) {
                    DBPerson person;
                    ix++;
                    publishProgress(mResources.getString(R.string.task_persons,countView==0 ?
                            0 : (100 * ix / countView)));
                    // Columns 0, 1 and 3 are ints and the other 23 columns are strings; all 26
                    // Person columns are passed in table order.
                    person = new DBPerson(cursor.getInt(0),cursor.getInt(1),cursor.getString(2),
                            cursor.getInt(3),cursor.getString(4),cursor.getString(5),
                            cursor.getString(6),cursor.getString(7),cursor.getString(8),
                            cursor.getString(9),cursor.getString(10),cursor.getString(11),
                            cursor.getString(12),cursor.getString(13),cursor.getString(14),
                            cursor.getString(15),cursor.getString(16),cursor.getString(17),
                            cursor.getString(18),cursor.getString(19),cursor.getString(20),
                            cursor.getString(21),cursor.getString(22),cursor.getString(23),
                            cursor.getString(24),cursor.getString(25));
                    persons.add(person);
                    cursor.moveToNext();
                }
                cursor.close();
                closeDatabase();
            } catch (Exception e){
                e.printStackTrace();
            }
            // Set even when the query failed, in which case it counts whatever rows were loaded
            // before the exception.
            cnt_persons = persons.size();
        }

        // Информация по элементу из Персоны
        public DBPerson getPerson(int ID) {
            // Returns null when no row has the id, because reading the empty cursor throws into
            // the catch.
            DBPerson person = null;
            Cursor cursor = null;
            try
            {
                this.openDatabase();
                String selectQuery = "SELECT * FROM Person WHERE field_Id="+ ID;
                cursor = database.rawQuery(selectQuery, null);
                cursor.moveToFirst();
                person = new DBPerson(cursor.getInt(0),cursor.getInt(1),cursor.getString(2),
                        cursor.getInt(3),cursor.getString(4),cursor.getString(5),
                        cursor.getString(6),cursor.getString(7),cursor.getString(8),
                        cursor.getString(9),cursor.getString(10),cursor.getString(11),
                        cursor.getString(12),cursor.getString(13),cursor.getString(14),
                        cursor.getString(15),cursor.getString(16),cursor.getString(17),
                        cursor.getString(18),cursor.getString(19),cursor.getString(20),
                        cursor.getString(21),cursor.getString(22),cursor.getString(23),
                        cursor.getString(24),cursor.getString(25));
                cursor.close();
                this.closeDatabase();
            } catch (Exception e){
                e.printStackTrace();
                // On failure the cursor and the database are released here, since the normal close
                // calls were skipped.
                if (cursor != null) cursor.close();
                this.closeDatabase();
            }
            return person;
        }

        // Данные по отцу для персоны
        public List<DBFather> getListFather(int ID) {
            // Selects Father rows whose field_PersonId is ID, that is, the father links recorded
            // for this person; the list is empty rather than null when there are none or the query
            // fails.
            List<DBFather> father = new ArrayList<DBFather>();
            try {
                this.openDatabase();
                String selectQuery = "SELECT * FROM Father WHERE field_PersonId="+ ID;
                Cursor cursor = database.rawQuery(selectQuery, null);
                countView = cursor.getCount();
                cursor.moveToFirst();
                int ix=0;
                while (!cursor.isAfterLast()) {
                    DBFather f;
                    ix++;
                    publishProgress(mResources.getString(R.string.task_fathers, (countView == 0 ?
                            0 : (100 * ix / countView))));
                    f = new DBFather(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2));
                    father.add(f);
                    cursor.moveToNext();
                }
                cursor.close();
                closeDatabase();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return father;
        }

        // Данные по матери для персоны
        public List<DBMother> getListMother(int ID) {
            // Same pattern as getListFather, over the Mother table keyed by field_PersonId.
            List<DBMother> mother = new ArrayList<DBMother>();
            try {
                this.openDatabase();
                String selectQuery = "SELECT * FROM Mother WHERE field_PersonId="+ ID;
                Cursor cursor = database.rawQuery(selectQuery, null);
                countView = cursor.getCount();
                cursor.moveToFirst();
                int ix=0;
                while(!cursor.isAfterLast()) {
                    DBMother m;
                    ix++;
                    publishProgress(mResources.getString(R.string.task_mothers, (countView == 0 ?
                            0 : (100 * ix / countView))));
                    m = new DBMother(cursor.getInt(0),cursor.getInt(1),cursor.getInt(2));
                    mother.add(m);
                    cursor.moveToNext();
                }
                cursor.close();
                closeDatabase();
            } catch (Exception e){
                e.printStackTrace();
            }
            return mother;
        }

        // Дети по отцу
        public List<DBFather> getChildFather(int ID) {
            // The opposite direction of getListFather: it selects Father rows whose field_FatherId
            // is ID, the children of that father.
            List<DBFather> chfather = new ArrayList<DBFather>();
            try
            {
                this.openDatabase();
                String selectQuery = "SELECT * FROM Father WHERE field_FatherId="+ ID;
                Cursor cursor = database.rawQuery(selectQuery, null);
                countView = cursor.getCount();
                cursor.moveToFirst();
                int ix=0;
                while (!cursor.isAfterLast()) {
                    DBFather f;
                    ix++;
                    publishProgress(mResources.getString(R.string.task_fathers, (countView == 0 ?
                            0 : (100 * ix / countView))));
                    f = new DBFather(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2));
                    chfather.add(f);
                    cursor.moveToNext();
                }
                cursor.close();
                closeDatabase();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return chfather;
        }

        // Дети по матери
        public List<DBMother> getChildMother(int ID) {
            // Selects Mother rows whose field_MotherId is ID, the children of that mother.
            List<DBMother> chmother = new ArrayList<DBMother>();
            try
            {
                this.openDatabase();
                String selectQuery = "SELECT * FROM Mother WHERE field_MotherId="+ ID;
                Cursor cursor = database.rawQuery(selectQuery, null);
                countView = cursor.getCount();
                cursor.moveToFirst();
                int ix=0;
                while(!cursor.isAfterLast()) {
                    DBMother f;
                    ix++;
                    publishProgress(mResources.getString(R.string.task_mothers, (countView == 0 ?
                            0 : (100 * ix / countView))));
                    f = new DBMother(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2));
                    chmother.add(f);
                    cursor.moveToNext();
                }
                cursor.close();
                closeDatabase();
            } catch (Exception e){
                e.printStackTrace();
            }
            return chmother;
        }

        // Список супругов персоны
        public List<DBSpouse> getListSpouse(int ID) {
            // All Spouse rows for one person; columns 0 to 2 are ints and 3 to 6 are strings.
            List<DBSpouse> spouse = new ArrayList<DBSpouse>();
            try {
                openDatabase();
                String selectQuery = "SELECT * FROM Spouse WHERE field_PersonId=" + ID;
                Cursor cursor = database.rawQuery(selectQuery, null);
                countView = cursor.getCount();
                cursor.moveToFirst();
                int ix=0;
                while (!cursor.isAfterLast()) {
                    DBSpouse s;
                    ix++;
                    publishProgress(mResources.getString(R.string.task_spouses, (countView == 0 ?
                            0 : (100 * ix / countView))));
                    s = new DBSpouse(cursor.getInt(0),cursor.getInt(1),cursor.getInt(2),cursor.getString(3),
                            cursor.getString(4),cursor.getString(5),cursor.getString(6));
                    spouse.add(s);
                    cursor.moveToNext();
                }
                cursor.close();
                closeDatabase();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return spouse;
        }

        // Список жены-мужа (персон-пара)
        public List<DBSpouse> getListSpouses(int ID, int SID) {
            // Narrows the spouse lookup to one person and spouse pair, so the list is usually
            // empty or holds a single link.
            List<DBSpouse> spouse = new ArrayList<DBSpouse>();
            try
            {
                this.openDatabase();
                String selectQuery = "SELECT * FROM Spouse WHERE field_PersonId="+ ID + " AND field_SpouseId=" + SID;
                Cursor cursor = database.rawQuery(selectQuery, null);
                countView = cursor.getCount();
                cursor.moveToFirst();
                int ix=0;
                while (!cursor.isAfterLast()) {
                    DBSpouse s;
                    ix++;
                    publishProgress(mResources.getString(R.string.task_spouses, (countView == 0 ?
                            0 : (100 * ix / countView))));
                    s = new DBSpouse(cursor.getInt(0),cursor.getInt(1),cursor.getInt(2),cursor.getString(3),
                            cursor.getString(4),cursor.getString(5),cursor.getString(6));
                    spouse.add(s);
                    cursor.moveToNext();
                }
                cursor.close();
                closeDatabase();
            } catch (Exception e){
                e.printStackTrace();
            }
            return spouse;
        }

        /**
         * Both lifecycle hooks do nothing, so this helper neither creates nor upgrades the schema.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                              int newVersion) {
        }
    }

    // Конструктор класса
    public TaskTrees(Resources resources, Context context, SharedPreferences  sharedPreferences) {
        // mSettings is static, so the preferences from the most recently constructed task are the
        // ones onPostExecute writes to.
        mResources = resources;
        mContext = context;
        mSettings = sharedPreferences;
        // Initial message that a tracker receives if it is attached before any progress is
        // published.
        mProgressMessage = resources.getString(R.string.task_starting);
    }

    // Установка контроля
    public void setProgressTracker(IProgressTracker progressTracker) {
        // Attaching sends the latest message right away and, if the task has already finished, the
        // completion too, so a tracker attached late still sees both.
        mProgressTracker = progressTracker;
        if (mProgressTracker != null) {
            mProgressTracker.onProgress(mProgressMessage);
            // Задача уже завершена - сразу сообщаем
            if (mResult != null) {
                mProgressTracker.onComplete();
            }
        }
    }

    // Исполнитель при прекращении
    @Override
    protected void onCancelled() {
        // Dropping the tracker means a cancelled task never calls onComplete.
        mProgressTracker = null;
    }

    // Исполнитель при изменении процесса
    @Override
    protected void onProgressUpdate(String... values) {
        // Kept so that a tracker attached later gets the last message through setProgressTracker.
        mProgressMessage = values[0];
        if (mProgressTracker != null) {
            mProgressTracker.onProgress(mProgressMessage);
        }
    }

    // Исполнитель при первом запуске - исходные данные
    @Override
    protected void onPreExecute() {
        // Заголовок для HTML
        summary = GeneralUtils.BeginHTML();
        // Fresh lists for each run, so columns from an earlier run are not redrawn.
        aFamilys = new ArrayList<Integer>();
        aPersons = new ArrayList<Integer>();
        aX1 = new ArrayList<Integer>();
        aY1 = new ArrayList<Integer>();
        aX2 = new ArrayList<Integer>();
        aY2 = new ArrayList<Integer>();
        // Layout restarts at the top-left corner; GeneralValues.maxX and maxY are not touched
        // here.
        iX2 = 0;
        iY2 = 0;
    }

    // Исполнитель по завершении выполнения
    @Override
    protected void onPostExecute(final Boolean success) {
        // Set before the tracker check, so setProgressTracker can report completion to a tracker
        // that arrives afterwards.
        mResult = success;
        if (mProgressTracker != null) {
            // Сохраняем HTML в настройки
            SharedPreferences.Editor ed = mSettings.edit();
            ed.putString("HTML", summary);
            ed.commit();
            mProgressTracker.onComplete();
        }
        // Released after completion so the task no longer holds a reference to the tracker.
        mProgressTracker = null;
    }

    // Выполнение основной задачи
    @Override
    protected Boolean doInBackground(Void... arg0) {
        // Created here so that all database access and publishProgress calls happen on the
        // background thread.
        dbHelper = new DatabaseHelper(mContext);
        // Families are loaded before the file is created, so the loop over familys below sees the
        // complete list.
        dbHelper.getListFamily();
        // Сохраняемся во временный файл
        try {
            // Если существует - удаляем
            f = new File(GeneralValues.fileTemp);
            // An older output file is removed so the new page does not land on top of old content.
            if (f.exists()) {
                f.delete();
            }
            // Создаем новый и стартуем работу
            writer = new FileWriter(new File(GeneralValues.fileTemp));
            // Заголовок HTML
            summary = GeneralUtils.BeginHTML();
            // The header goes first; the column blocks and the closing tags are appended after it.
            writer.append(summary);
            // Поехали
            for (int i=0; i < familys.size(); i++) {
                // This first pass only records coordinates; nothing is drawn until every family
                // has been laid out, because links need the positions of columns that come later.
                ParentFamily(familys.get(i));
            }
            // Далее вывод всей информации
            cfather = 0;
            cmother = 0;
            index = 0;
            // Eight pixels of head room per recorded column: 10 columns give a top offset of 80
            // px.
            ofset = (aFamilys.size() * 8);
            // Drives the shared index that the draw methods read.
            for (; index < aFamilys.size(); index++) {
                // A person id of 0 marks the column AddInfa recorded for the family itself.
                if (aPersons.get(index)==0) {
                    // Рисуем фамилию
                    writer.append(DrawFamilyHTML());
                } else {
                    // Рисуем персонажа
                    writer.append(DrawPersonHTML());
                    // Рисуем линии
                    writer.append(LinkFamilyHTML());
                }
            }
            // Добавляем окончание
            writer.append("</body></html>");
            // Закрываем
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
            // An I/O failure reports false to onPostExecute; the finally block still closes the
            // writer.
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only when every write succeeded.
        return true;
    }

    // Добавление элемента схемы с его координатами
    private void AddInfa(int iFamilyId, int iPersonId, int iX1, int iY1, int iX2, int iY2) {
        // Appends to all six lists together so that one index always addresses the same column
        // across them.
        aFamilys.add(iFamilyId);
        aPersons.add(iPersonId);
        aX1.add(iX1);
        aY1.add(iY1);
        aX2.add(iX2);
        aY2.add(iY2);
        // Размеры схемы
        if (iX2 > GeneralValues.maxX) GeneralValues.maxX = iX2;
        if (iY2 > GeneralValues.maxY) GeneralValues.maxY = iY2;
    }

    // Формирование ленты фамилии
    private void ParentFamily(DBFamily mff) {
        // Какие родственники относятся к фамилии
        dbHelper.getListPersonF(mff._field_Id);
        // Линия фамилии
        AddInfa(mff._field_Id,0,iX2,iY2,iX2+(persons.size()*65)+65,iY2+320);
        // Reserves the first 65 px of the band for the family label.
        iX2 += 65;
        // Формируем набор линий для конкретноой фамилии
        for(int i=0; i < persons.size(); i++) {
            // Линия персоны
            AddInfa(mff._field_Id,persons.get(i)._field_Id,iX2,iY2,iX2,iY2+320);
            iX2 += 65;
        }
    }

    // Формирование фамилии
    private String DrawFamilyHTML() {
        // Reads the column at the shared index; it must refer to a family column, because its id
        // is looked up in the Family table.
        int ixid = aFamilys.get(index);
        int ixx1 = aX1.get(index);
        int ixx2 = aX2.get(index);
        int ixy1 = aY1.get(index);
        int ixy2 = aY2.get(index);
        // The family is read again from the database by id, since the layout lists store only ids
        // and coordinates.
        DBFamily df = dbHelper.getFamily(ixid);
        // Внешний блок с тенью
        String fHTML = "<div class='shadow' style='POSITION: absolute; LEFT: "+ixx1+"px; TOP: "+(ofset+ixy1)+"px; WIDTH: "+(ixx2-ixx1)+"px; HEIGHT: 335px'>";
        // белый прямоугольник
        fHTML += "<div class='blockb' style='POSITION: absolute; LEFT: 0px; TOP: 0px; WIDTH: 65px; HEIGHT: 320px'>";
        // иконка к персоне или такая штука
        String fPath = GeneralValues.iconPath + df._field_Id + ".jpg";
        // Uses the family's own icon when iconPath holds a file named after its id, and falls back
        // to empty.png under mainPath otherwise.
        if ((new File(fPath)).exists()) {
            fHTML += "<img src='file://" + fPath + "' align=left height='48' width='48'>";
        } else {
            fHTML += "<img src='file://" + GeneralValues.mainPath + "empty.png' align=left height='48' width='48'>";
        }
        // The label sits inside the 65 px white block at the left of the family band.
        fHTML += "<div class='vertical'>"+df._field_Name+"</div>";
        fHTML += "</div>";
        fHTML += "</div>";
        return fHTML;
    }

    // Формирование персоны
    private String DrawPersonHTML() {
        // The person id at the shared index selects the row drawn into the 65 px column.
        int ixid = aPersons.get(index);
        int ixx1 = aX1.get(index);
        int ixx2 = aX2.get(index);
        int ixy1 = aY1.get(index);
        int ixy2 = aY2.get(index);
        // One database query per drawn person.
        DBPerson dp = dbHelper.getPerson(ixid);
        // Внешний блок с тенью
        String pHTML = "<div class='shadow' style='POSITION: absolute; LEFT: "+ixx1+"px; TOP: "+(ofset+ixy1)+"px; WIDTH: 65px; HEIGHT: 335px'>";
        // Gender 1 and 2 each pick their own block class; any other value falls back to the
        // neutral class.
        if (dp._field_Gender == 1) {
            pHTML += "<div class='blockmv' style='POSITION: absolute; LEFT: 0px; TOP: 0px; WIDTH: 50px; HEIGHT: 320px'>";
        } else if (dp._field_Gender == 2) {
            pHTML += "<div class='blockwv' style='POSITION: absolute; LEFT: 0px; TOP: 0px; WIDTH: 50px; HEIGHT: 320px'>";
        } else {
            pHTML += "<div class='blocknv' style='POSITION: absolute; LEFT: 0px; TOP: 0px; WIDTH: 50px; HEIGHT: 320px'>";
        }
        // иконка к персоне или такая штука
        String fPath = GeneralValues.fotoPath + dp._field_Id + ".jpg";
        // A photo named after the person id is used if one exists; a non-empty death date adds a
        // black border in both branches.
        if ((new File(fPath)).exists()) {
            if (!dp._field_Death.isEmpty()) {
                pHTML += "<img src='file://" + fPath + "' align=left height='48' width='48' style='border:2px solid black'>";
            } else {
                pHTML += "<img src='file://" + fPath + "' align=left height='48' width='48'>";
            }
        } else {
            if (!dp._field_Death.isEmpty()) {
                pHTML += "<img src='file://" + GeneralValues.mainPath + "empty.png' align=left height='48' width='48' style='border:2px solid black'>";
            } else {
                pHTML += "<img src='file://" + GeneralValues.mainPath + "empty.png' align=left height='48' width='48'>";
            }
        }
        // блок даты рождения-смерти
        String dateStr = "";
        // Birth 1900 and death 1950 give (1900-1950); only a birth gives (1900); only a death
        // gives (..1950); neither gives an empty string.
        if (!dp._field_Birth.isEmpty() && !dp._field_Death.isEmpty()) {
            dateStr = "(" + dp._field_Birth + "-" + dp._field_Death + ")";
        }else if (!dp._field_Birth.isEmpty()) {
            dateStr = "(" + dp._field_Birth + ")";
        } else if (!dp._field_Death.isEmpty()) {
            dateStr = "(.." + dp._field_Death + ")";
        }
        // блок ФИО
        pHTML += "<div class='vertical'><font size=-1>"+dp._field_Name+"</div>";
        pHTML += "<br><i>"+dateStr+"</i></font>";
        pHTML += "</div>";
        // The extra closing tag ends the outer shadow div opened at the start.
        return pHTML + "</div>";
    }

    public void toast (String styr) {
    }

    /**
     * Linear search for the first column whose person id equals xID; ids below 1 return -1
     * straight away, since 0 marks family columns.
     */
    private int indexPerson (int xID) {
        if (xID < 1) return -1;
        for(int i=0;i < aPersons.size();i++) {
            // Unboxing the Integer makes this a value comparison with xID rather than a reference
            // comparison.
            if(aPersons.get(i)!=null && aPersons.get(i)==xID) return i;
        }
        return -1;
    }

    // Формирование связи
    private String LinkFamilyHTML() {
        // Reads the current person column; its x1 + 33 is the horizontal centre the link lines
        // start from.
        int ixid = aPersons.get(index);
        int ixx1 = aX1.get(index);
        int ixx2 = aX2.get(index);
        int ixy1 = aY1.get(index);
        int ixy2 = aY2.get(index);
        // The person is read again here, after DrawPersonHTML already loaded it for the same
        // column.
        DBPerson dp = dbHelper.getPerson(ixid);
        List<DBFather> dF;
        List<DBMother> dM;
        String pHTML = "";
        // Проверим Фат
        dF = dbHelper.getListFather(dp._field_Id);
        // Father links are drawn below the blocks: a drop from the child, a horizontal line delta
        // px down, and a drop from the father's column.
        if (dF.size()>0) {
            for (int i = 0; i < dF.size(); i++) {
                int fFid = dF.get(i)._field_FatherId;
                int findex = indexPerson(fFid);
                // A father with no column in this layout is skipped, and cfather does not advance.
                if (findex < 0) continue;
                // Подготовим
                delta = (cfather * (15)) + 15;
                // 1
                pHTML += "<table style='POSITION:absolute;LEFT:"+(ixx1+33)+"px;TOP:"+(ofset+ixy1+333)+"px;" +
                    "BORDER-LEFT:2pt solid;HEIGHT:"+delta+"px'><tr><td></td></tr></table>";
                // 2
                if (aX1.get(findex)>ixx1) {
                    // Father to the right: the line runs from the child's centre to the father's
                    // centre, 2 px wider so the corners meet, and the ◄ arrow at its middle points
                    // back toward the child.
                    pHTML += "<table style='POSITION:absolute;LEFT:"+(ixx1+33)+"px;TOP:"+(ofset+ixy1+delta+333)+"px;" +
                            "BORDER-TOP:2pt solid;WIDTH:"+((aX1.get(findex)-ixx1)+2)+"px'><tr><td></td></tr></table>";
                    pHTML += "<div class='shadow' style='POSITION: absolute; LEFT: "+(ixx1+25+(((aX1.get(findex)-ixx1))/2))+"px; " +
                            "TOP: "+(ofset+ixy1+325+delta)+"px; " +
                            "WIDTH: 15px; HEIGHT: 15px'>&#9668;" +
                            "</div>";
                } else {
                    // Father to the left: the line starts at the father's centre. With the father
                    // at x1 65, the child at 130 and delta 15, it starts at 98, is 67 px wide, and
                    // the ► arrow sits at 65 + 25 + 32 = 122, pointing toward the child.
                    pHTML += "<table style='POSITION:absolute;LEFT:"+(aX1.get(findex)+33)+"px;TOP:"+
                            (ofset+aY1.get(findex)+delta+333)+"px;" +
                            "BORDER-TOP:2pt solid;WIDTH:"+((ixx1-aX1.get(findex))+2)+"px'><tr><td></td></tr></table>";
                    pHTML += "<div class='shadow' style='POSITION: absolute; LEFT: "+(aX1.get(findex)+25+(((ixx1-aX1.get(findex)))/2))+"px; TOP: "+(ofset+aY1.get(findex)+325+delta)+"px; WIDTH: 15px; HEIGHT: 15px'>&#9658;" +
                            "</div>";
                }
                // 3
                pHTML += "<table style='POSITION:absolute;LEFT:"+(aX1.get(findex)+33)+"px;TOP:"+(ofset+aY1.get(findex)+333)+"px;" +
                        "BORDER-LEFT:2pt solid;HEIGHT:"+delta+"px'><tr><td></td></tr></table>";
                // следующий сдвиг
                cfather += 1;
            }
        }
        // Проверим Мат
        dM = dbHelper.getListMother(dp._field_Id);
        // Mother links mirror the father links above the blocks: each segment rises delta px from
        // the top edge, using cmother for its depth.
        if (dM.size()>0) {
            for (int i = 0; i < dM.size(); i++) {
                int fMid = dM.get(i)._field_MotherId;
                int mindex = indexPerson(fMid);
                // A skipped mother does not advance cmother, so the visible links keep depths 15,
                // 30, 45 px and so on.
                if (mindex < 0) continue;
                // Подготовим
                delta = (cmother * (15)) + 15;
                // 1
                pHTML += "<table style='POSITION:absolute;LEFT:" + (ixx1+33) + "px;TOP:" + (ofset+ixy1-delta) + "px;" +
                        "BORDER-LEFT:2pt solid;HEIGHT:" + delta + "px'><tr><td></td></tr></table>";
                // 2
                if (aX1.get(mindex) > ixx1) {
                    // Mother to the right: the horizontal line lies delta px above the child's top
                    // edge.
                    pHTML += "<table style='POSITION:absolute;LEFT:" + (ixx1+33) + "px;TOP:" + (ofset+ixy1-delta) + "px;" +
                            "BORDER-TOP:2pt solid;WIDTH:" + ((aX1.get(mindex)-ixx1)+2) + "px'><tr><td></td></tr></table>";
                    // The arrow is lifted 8 px and shifted by 20 rather than 25, so it sits on the
                    // line above the blocks.
                    pHTML += "<div class='shadow' style='POSITION: absolute; LEFT: " + (ixx1+20+(((aX1.get(mindex)-ixx1))/2)) + "px; " +
                            "TOP: " + (ofset+ixy1-delta-8) + "px; " +
                            "WIDTH: 15px; HEIGHT: 15px'>&#9668;" +
                            "</div>";
                } else {
                    // Mother to the left: the line starts at the mother's centre and ends 2 px
                    // past the child's centre.
                    pHTML += "<table style='POSITION:absolute;LEFT:" + (aX1.get(mindex)+33) + "px;TOP:" + (ofset+aY1.get(mindex)-delta) + "px;" +
                            "BORDER-TOP:2pt solid;WIDTH:" + ((ixx1-aX1.get(mindex))+2) + "px'><tr><td></td></tr></table>";
                    // The ► arrow points right, toward the child column.
                    pHTML += "<div class='shadow' style='POSITION: absolute; LEFT: " + (aX1.get(mindex)+20+(((ixx1-aX1.get(mindex)))/2)) + "px; " +
                            "TOP: " + (ofset+aY1.get(mindex)-delta-8) + "px; " +
                            "WIDTH: 15px; HEIGHT: 15px'>&#9658;" +
                            "</div>";
                }
                // 3
                pHTML += "<table style='POSITION:absolute;LEFT:" + (aX1.get(mindex)+33) + "px;TOP:" + (ofset+aY1.get(mindex)-delta) + "px;" +
                        "BORDER-LEFT:2pt solid;HEIGHT:" + delta + "px'><tr><td></td></tr></table>";
                // следующий сдвиг
                cmother += 1;
            }
        }
        // Empty when the person has no father or mother columns in the layout.
        return pHTML;
    }

}
