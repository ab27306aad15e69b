/*
 * Builds a rotating 3D family-tree page as HTML on a worker thread and writes it to
 * GeneralValues.fileTemp. doInBackground loads every family and person row through the inner
 * DatabaseHelper. It then checks that each person has gender 1 or 2, and either writes the names
 * that fail or lays the tree out. The layout walks descendants recursively, appending one record
 * per block to static parallel lists while advancing the shared row cursor iY2 and the width mark
 * maxX; Draw3DMenHTML then turns each record into a CSS-transformed div. onPreExecute must give
 * those static lists fresh instances before the work starts, and progress text reaches the
 * attached IProgressTracker on the UI thread.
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
 * AsyncTask with no input, String progress messages and a Boolean result that is false only when a
 * cancel is seen during the gender check. Most fields are static, so every instance reads and
 * writes the same lists, counters and writer.
 */
public final class TaskTreeAll3D extends
        AsyncTask<Void, String, Boolean> {

    /**
     * Row count of the most recent query cursor. Each DatabaseHelper list method overwrites it and
     * divides by it for its progress percentage, and the division runs only inside the row loop,
     * so only when the count is above zero.
     */
    private static Integer countView;
    /**
     * Static although the constructor assigns it per instance; onPostExecute stores the page
     * header under the key HTML through it.
     */
    private static SharedPreferences mSettings;
    private DatabaseHelper dbHelper;
    /**
     * Every Family row, cleared and refilled by getListFamily on each run.
     */
    private static List<DBFamily> familys = new ArrayList<>();
    /**
     * Every Person row in query order; the gender check and the root search in Tree3DsPerson both
     * walk it by index.
     */
    private static List<DBPerson> persons = new ArrayList<>();
    /**
     * Size of persons after loading; when it is zero, the check loop and the root search do
     * nothing, so no percentage divides by it.
     */
    private static int cnt_persons;
    /**
     * aPerson, aFather, aMother, aSpouse, aX1, aY1, aX2, aY2 and aYes are parallel lists: index i
     * in each holds one placed block, written only by AddInfo and read by Draw3DMenHTML, so their
     * sizes always match.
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
    /**
     * Tree depth of each block, 0 for a root; Draw3DMenHTML moves a block 50px right per level.
     */
    private static ArrayList<Integer> aYes;
    /**
     * Rightmost X seen so far. It restarts at -200 each run, so the first root in Tree3DsPerson
     * gets X1 = -200 + 271 = 71.
     */
    private static int maxX;
    /**
     * Largest row Y recorded. After the layout it gets 10 added, and in a flipped tree each
     * block's top becomes maxY minus its Y.
     */
    private static int maxY;
    /**
     * iX2 and iY2 form a cursor that every recursive call advances. iY2 is the Y of the current
     * bottom row and is raised by 95 before each child, so a sibling lands below the whole subtree
     * of the sibling before it.
     */
    private static int iX2;
    private static int iY2;
    public static File f;
    /**
     * Current recursion depth. The layout methods raise it on entry and lower it on exit, and the
     * two starters set it to -1 so that a root is recorded at level 0.
     */
    private static int level;
    /**
     * Receiver of progress and completion calls; it is dropped on cancel and after completion.
     */
    private IProgressTracker mProgressTracker;
    protected final Resources mResources;
    /**
     * Last progress text, kept so that a tracker attached later is shown it at once.
     */
    private String mProgressMessage;
    /**
     * Null until onPostExecute runs; a non-null value tells setProgressTracker that the task has
     * already finished.
     */
    private Boolean mResult;
    private Context mContext;
    private static long pos;
    private static long counter;
    /**
     * Holds only the page head and the opening tree div. onPostExecute saves this string to
     * settings, while the blocks and closing tags go only to the file.
     */
    private static String summary = "";
    private static String html = "";
    /**
     * Set when any person has a gender other than 1 or 2; it switches the output from the tree to
     * a list of those people.
     */
    private static boolean testError = false;

    /**
     * Writer on GeneralValues.fileTemp during doInBackground; the finally block closes it whenever
     * it is non-null.
     */
    public static FileWriter writer;

    /**
     * Keeps the resources and context for string lookups and database access, and seeds the
     * progress text with the starting message so that an early tracker has something to show.
     */
    public TaskTreeAll3D(Resources mResources, Context context, SharedPreferences msettings) {
        this.mResources = mResources;
        this.mContext = context;
        this.mSettings = msettings;
        mProgressMessage = mResources.getString(R.string.task_starting);
    }

    /**
     * Attaches or swaps the tracker and replays the latest message at once. When the task has
     * already finished, it reports completion straight away, so a tracker attached after the end
     * still gets onComplete.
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

    /**
     * AsyncTask calls this instead of onPostExecute after a cancel, so clearing the tracker here
     * means no completion is reported and nothing is saved to settings.
     */
    @Override
    protected void onCancelled() {
        mProgressTracker = null;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // Runs on the UI thread; only the first string of each publishProgress call is used.
        mProgressMessage = values[0];
        if (mProgressTracker != null) mProgressTracker.onProgress(mProgressMessage);
    }

    /**
     * Runs on the UI thread before doInBackground and gives every layout list a new empty
     * instance. Without this, the static lists, cursors and bounds would still hold blocks from an
     * earlier run and the lists could be null on a first run.
     */
    @Override
    protected void onPreExecute() {
        aPerson = new ArrayList<Integer>();
        aSexs = new ArrayList<Integer>();
        aFather = new ArrayList<Integer>();
        aMother = new ArrayList<Integer>();
        aSpouse = new ArrayList<Integer>();
        aX1 = new ArrayList<Integer>();
        aY1 = new ArrayList<Integer>();
        aX2 = new ArrayList<Integer>();
        aY2 = new ArrayList<Integer>();
        aYes = new ArrayList<Integer>();
        iX2 = 0;
        iY2 = 0;
        maxX = -200;
        maxY = 0;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Recorded even without a tracker, so a later setProgressTracker can still report
        // completion.
        mResult = result;
        // Settings are written only when a tracker is attached at this moment. commit writes
        // synchronously before the tracker is told the task is complete, so the tracker can read
        // HTML at once.
        if (mProgressTracker != null) {
            SharedPreferences.Editor editor = mSettings.edit();
            editor.putString("HTML", summary);
            editor.commit();
            mProgressTracker.onComplete();
        }
        mProgressTracker = null;
    }

    /**
     * Worker-thread body: loads the data, writes the page and returns false only on a cancel seen
     * in the gender check. Every other exit returns true, including GeneralValues.runDone and an
     * IOException.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        String StrLn = "";
        dbHelper = new DatabaseHelper(mContext);
        // Both loaders publish their own progress and catch their own exceptions, so an unreadable
        // database leaves the lists empty rather than failing the task.
        dbHelper.getListFamily();
        dbHelper.getListPerson();
        cnt_persons = persons.size();
        try {
            // The old page is removed before a new writer is opened on the same path.
            f = new File(GeneralValues.fileTemp);
            if (f.exists()) {
                f.delete();
            }
            writer = new FileWriter(new File(GeneralValues.fileTemp));

            summary = BeginHTML();
            // The tree div is sized to the screen. Every block is later placed absolutely inside
            // it, and the spin rule from BeginHTML turns it.
            StrLn = "<div class=\"tree\" style=\"width:" + GeneralValues.screenWidth + "px;height:" + GeneralValues.screenHeight + "px;top:0px;\">";
            summary += StrLn;
            writer.append(summary);

            testError = false;
            ArrayList<String> aErrors = new ArrayList<String>();

            // Validation pass: each person must have gender 1 or 2 before any layout runs.
            for (int i = 0; i < cnt_persons; i++) {
                // This flag lets the run stop from elsewhere. The partly written page stays as it
                // is, and the finally block closes the writer, which also flushes what was
                // appended.
                if (GeneralValues.runDone) {
                    return true;
                }

                // Останавливаем процесс
                if (isCancelled()) return false;

                // Percent done by integer division, e.g. i = 3 of 8 persons gives 300 / 8 = 37;
                // the last step shows at most 87 for 8 persons.
                publishProgress(mResources.getString(R.string.task_testing, (100 * i) / cnt_persons));

                // Every person with a bad gender gets a line of their own, so the page lists all
                // of them and not just the first.
                if (persons.get(i)._field_Gender != 1 && persons.get(i)._field_Gender != 2) {
                    StrLn = persons.get(i)._field_Name + " = <b>" + mResources.getString(R.string.field_gender) + "<i>???</i></b><br>";
                    writer.append(StrLn);
                    testError = true;
                }

            }

            aErrors.clear();

            // An error page ends right after the list, inside the still open tree div, and no
            // layout is built. Otherwise view_person 3 lays out one tree from
            // GeneralValues.person, 0 to 2 lay out a tree for every root, and any other value
            // places no blocks.
            if (testError) {
                StrLn = "</body></html>";
                writer.append(StrLn);
                writer.flush();
                writer.close();
                return true;
            } else {
                // Генерация списка в рамках...
                if (GeneralValues.view_person == 3)
                    Tree3DPerson();
                else if (GeneralValues.view_person == 2)
                    Tree3DsPerson();
                else if (GeneralValues.view_person == 1)
                    Tree3DsPerson();
                else if (GeneralValues.view_person == 0)
                    Tree3DsPerson();

                // Adds a 10px margin to the flip base: with maxY 295 raised to 305, a row at Y 295
                // gets a top of 10 when typeDirectTree is set.
                maxY += 10;

                // One div per recorded block, in placement order; a block whose person row is gone
                // adds an empty string.
                for (int i = 0; i < aPerson.size(); i++) {
                    Log.v("===", "=== aPerson..get(i)" + String.valueOf(aPerson.get(i)));
                    Log.v("===", "=== aX1..get(i)" + String.valueOf(aX1.get(i)));
                    Log.v("===", "=== aY1..get(i)" + String.valueOf(aY1.get(i)));
                    Log.v("===", "=== aX2..get(i)" + String.valueOf(aX2.get(i)));
                    Log.v("===", "=== aY2..get(i)" + String.valueOf(aY2.get(i)));

                    StrLn = Draw3DMenHTML(i);
                    writer.append(StrLn);
                }

                // Closes the tree div opened after the head.
                StrLn = "</div>";
                writer.append(StrLn);

                StrLn = "</body></html>";
                writer.append(StrLn);

                writer.flush();
                writer.close();
            }

        } catch (IOException e) {
            // An IOException ends the run with true, the same result as success, so the result
            // alone does not tell a caller that the page was not written.
            toast(mResources.getString(R.string.msg_unable_save_file));
            return true;
        } finally {
            // Runs after every exit, including the early returns; a second close on a writer that
            // is already closed has no effect.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }


        return true;
    }

    /**
     * Lays out one tree per root. A root is a person who passes the gender filter (0 means all)
     * and has no Father and no Mother row. Each person costs two queries, and each root starts a
     * new column to the right of everything placed so far.
     */
    private void Tree3DsPerson() {
        for (int i = 0; i < cnt_persons; i++) {
            // Фильтруем пол, если не ВСЕ
            if (GeneralValues.treeGender == 0 || (GeneralValues.treeGender == persons.get(i)._field_Gender)) {

                // Если в FATHER Или в MOTHER - то выходим
                int personId = persons.get(i)._field_Id;
                List<DBFather> fathers = dbHelper.getListFather(personId);
                List<DBMother> mothers = dbHelper.getListMother(personId);
                if (fathers.size() == 0 && mothers.size() == 0) {

                    // New column: iX2 and X1 sit 242 and 271 past maxX, and iY2 returns to 5 so
                    // that each root starts on the top row. If maxX is 71 after the first root,
                    // the next root gets X1 = 342 and X2 = 352.
                    iX2 = maxX + 242;
                    iY2 = 5;

                    // -1 makes the root that ParentsChilds records level 0; -45 is the link Y
                    // stored for a root, above the first row.
                    level = -1;
                    ParentsChilds(persons.get(i)._field_Id, persons.get(i)._field_Gender, maxX + 271, iY2, maxX + 281, -45);
                }
            }
        }
    }

    /**
     * Lays out the single tree of GeneralValues.person from the fixed left X1 = 11, using
     * ParentpChilds so the whole tree grows downward from that edge.
     */
    private void Tree3DPerson() {
        iY2 = 5;

        level = -1;
        ParentpChilds(GeneralValues.person._field_Id, GeneralValues.person._field_Gender, 11, iY2, 21, -45);
    }

    /**
     * Records one person, then walks every child depth first. Co-parents go right of the person
     * and children go on rows below, all tracked through the shared iY2, X2 and maxX. Gender 1
     * gets children from Father rows and co-parents from Mother rows, gender 2 the reverse, and
     * any other gender records only the person. A spouse who is a co-parent of none of the
     * children is added after them.
     */
    private void ParentsChilds(int PersonId, int Gender, int X1, int Y1, int X2, int Y2) {
        DBPerson person;
        level++;
        int MaxYY = iY2;

        // The widest and deepest points feed the next root's column and the flip base.
        if (maxX < X1) maxX = X1;

        if (maxY < Y1) maxY = Y1;

        // -1 in the father, mother and spouse slots marks a block placed as a child or a root.
        AddInfo(PersonId, -1, -1, -1, X1, Y1, X2, Y2, level);

        if (Gender == 1) {
            String motherStr = "";
            boolean singleChildIs = false;
            // Y of the first parent row, passed to the children as their link point
            int LinkY = Y1;
            // Father rows naming this person as father give one row per child. The spouse list is
            // trimmed below as co-parents are drawn, so whatever remains at the end is spouses who
            // are mother of none of these children.
            List<DBFather> listFathers = dbHelper.getChildFather(PersonId); // отец и все ДЕТИ
            List<DBSpouse> listSpouses = dbHelper.getListSpouse(PersonId); // все СУПРУГИ
            for (int j = 0; j < listFathers.size(); j++) {
                person = dbHelper.getPerson(listFathers.get(j)._field_PersonId);
                // A Father row that points to a missing person is skipped; getPerson returns null
                // in that case because reading an empty cursor throws inside its try.
                if (person == null) continue;
                List<DBMother> listMothers = dbHelper.getListMother(listFathers.get(j)._field_PersonId);
                // The child's mother ids joined into one string act as a group key, e.g. ids 7 and
                // 9 give "79". Consecutive children with the same key share one drawn mother
                // group.
                String motherStr0 = "";
                for (int k = 0; k < listMothers.size(); k++) {
                    motherStr0 += listMothers.get(k)._field_MotherId;
                }

                // A group is drawn only when the key differs from the previous child's key, so
                // mothers that alternate between children get a new group at every change.
                if (!motherStr0.equals(motherStr)) {
                    motherStr = motherStr0;

                    iX2 = X2 + 232;

                    for (int m = 0; m < listMothers.size(); m++) {
                        // Исключить из списка уже вставленных супругов
                        for (int n = 0; n < listSpouses.size(); n++) {
                            // Removes the first spouse entry that matches this mother, so the
                            // spouse pass at the end does not draw her a second time.
                            if (listSpouses.get(n)._field_SpouseId == listMothers.get(m)._field_MotherId) {
                                listSpouses.remove(n);
                                break;
                            }
                        }

                        // From the second child on, X2 jumps to maxX and iY2 returns to LinkY, so
                        // a later mother group sits right of everything drawn so far, on the
                        // person's own row. For the first child, LinkY takes the current row
                        // instead.
                        if (singleChildIs) {
                            X2 = maxX;
                            iY2 = LinkY;
                        } else {
                            LinkY = iY2;
                        }
                        // For a first root with X2 = 81, iX2 is 81 + 232 = 313 and this step gives
                        // X2 = 323, so the mother's record holds 313 and 323.
                        X2 += 242;
                        // 0 in the mother slot marks a co-parent block; in this branch its link Y
                        // is its own row.
                        AddInfo(listMothers.get(m)._field_MotherId, -1, 0, -1, iX2, iY2, X2, iY2, level);

                        // A second mother of the same child starts 242 further right.
                        iX2 = X2 + 242;
                    }
                }

                // The child goes one 95px row below the current bottom, which after earlier
                // siblings is below all of their subtrees.
                iY2 += 95;
                // Children are offset 15 and 25 from X2, the last co-parent column, and link to
                // LinkY; the recursive call advances iY2 and maxX for everything after it.
                ParentsChilds(person._field_Id, person._field_Gender, X2 + 15, iY2, X2 + 25, LinkY);

                if (MaxYY < iY2) MaxYY = iY2;

                // Marks that a child has been drawn, which moves the next mother group to maxX on
                // the person's row.
                singleChildIs = true;
            }
            // Each remaining spouse adds 242 to X2 and is recorded with X1 + 242 on the current
            // bottom row iY2, linked to the person's Y1. e.g. X2 323 gives a first spouse at X2
            // 565.
            if (listSpouses.size() > 0) {
                for (int j = 0; j < listSpouses.size(); j++) {
                    X2 += 242;
                    AddInfo(listSpouses.get(j)._field_SpouseId, -1, -1, 0, X1 + 242, iY2, X2, Y1, level);
                    if (maxX < X2) maxX = X2;

                    iX2 = X2 + 218;
                }
            }
        } else if (Gender == 2) {
            // Mirror of the father branch: Mother rows naming this person give the children, and
            // each child's Father rows give the co-parents.
            String fatherStr = "";
            boolean singleChildIs = false;
            // Y of the first parent row, passed to the children as their link point
            int LinkY = Y1;
            List<DBMother> listMothers = dbHelper.getChildMother(PersonId); // супруга и все ДЕТИ
            List<DBSpouse> listSpouses = dbHelper.getListSpouse(PersonId); // все СУПРУГИ
            for (int j = 0; j < listMothers.size(); j++) {
                person = dbHelper.getPerson(listMothers.get(j)._field_PersonId);
                if (person == null) continue;
                List<DBFather> listFathers = dbHelper.getListFather(listMothers.get(j)._field_PersonId);
                String fatherStr0 = "";
                for (int k = 0; k < listFathers.size(); k++) {
                    fatherStr0 += listFathers.get(k)._field_FatherId;
                }

                if (!fatherStr0.equals(fatherStr)) {
                    fatherStr = fatherStr0;

                    iX2 = X2 + 232;

                    for (int m = 0; m < listFathers.size(); m++) {
                        // Исключить из списка уже вставленных супругов
                        for (int n = 0; n < listSpouses.size(); n++) {
                            if (listSpouses.get(n)._field_SpouseId == listFathers.get(m)._field_FatherId) {
                                listSpouses.remove(n);
                                break;
                            }
                        }

                        if (singleChildIs) {
                            X2 = maxX;
                            iY2 = LinkY;
                        } else {
                            LinkY = iY2;
                        }
                        X2 += 242;
                        // Here a co-parent father links to the person's Y1, while in the father
                        // branch a mother links to her own row.
                        AddInfo(listFathers.get(m)._field_FatherId, -1, 0, -1, iX2, iY2, X2, Y1, level);

                        iX2 = X2 + 242;
                    }
                }
                // maxX is raised to X2 after each child's group check, so the next group or root
                // starts past these fathers.
                if (maxX < X2) maxX = X2;

                iY2 += 95;
                // Same child placement as in the father branch: one row down, 15 and 25 past X2,
                // linked to LinkY.
                ParentsChilds(person._field_Id, person._field_Gender, X2 + 15, iY2, X2 + 25, LinkY);

                if (MaxYY < iY2) MaxYY = iY2;

                singleChildIs = true;
            }
            // Leftover spouses are placed as in the father branch, 242 apart past X2 on the
            // current bottom row.
            if (listSpouses.size() > 0) {
                for (int j = 0; j < listSpouses.size(); j++) {
                    X2 += 242;
                    AddInfo(listSpouses.get(j)._field_SpouseId, -1, -1, 0, X1 + 242, iY2, X2, Y1, level);
                    if (maxX < X2) maxX = X2;

                    iX2 = X2 + 218;
                }
            }
        }
        // Restores the depth before the caller moves to its next sibling.
        level--;
    }

    /**
     * Same walk as ParentsChilds, but every generation stays near the parent's own X, so the tree
     * grows downward. Co-parents form a row starting 242 right of X1, and children sit 15 right of
     * X1. When a new co-parent group follows earlier children, the parent block is recorded again
     * on a new row so that the group has a parent beside it. X2 is only passed on to repeated
     * parent blocks and never moved.
     */
    private void ParentpChilds(int PersonId, int Gender, int X1, int Y1, int X2, int Y2) {
        DBPerson person;
        level++;

        // maxX is not raised for the person here, only by co-parent and spouse positions below.
        if (maxY < Y1) maxY = Y1;
        AddInfo(PersonId, -1, -1, -1, X1, Y1, X2, Y2, level);

        if (Gender == 1) {
            String motherStr = "";
            boolean singleChildIs = false;
            // Y of the last repeated parent block, passed to the children as their link point
            int LinkY = Y1;
            // Children come from Father rows and the spouse list is trimmed as in ParentsChilds,
            // leaving spouses who are co-parents of none of the children.
            List<DBFather> listFathers = dbHelper.getChildFather(PersonId); // отец и все ДЕТИ
            List<DBSpouse> listSpouses = dbHelper.getListSpouse(PersonId); // все СУПРУГИ
            for (int j = 0; j < listFathers.size(); j++) {
                person = dbHelper.getPerson(listFathers.get(j)._field_PersonId);
                if (person == null) continue;
                List<DBMother> listMothers = dbHelper.getListMother(listFathers.get(j)._field_PersonId);
                String motherStr0 = "";
                for (int k = 0; k < listMothers.size(); k++) {
                    motherStr0 += listMothers.get(k)._field_MotherId;
                }

                // posX restarts at X1 for every child, so the co-parents of a group always count
                // from the parent's column.
                int posX = X1;
                if (!motherStr0.equals(motherStr)) {
                    motherStr = motherStr0;

                    for (int m = 0; m < listMothers.size(); m++) {
                        // Исключить из списка уже вставленных супругов
                        for (int n = 0; n < listSpouses.size(); n++) {
                            if (listSpouses.get(n)._field_SpouseId == listMothers.get(m)._field_MotherId) {
                                listSpouses.remove(n);
                                break;
                            }
                        }

                        // For each co-parent of a later group, a copy of the parent goes on a
                        // fresh row 95 lower, linked to the parent's own link Y2, and that row
                        // becomes LinkY for the next children. e.g. a first subtree ending at iY2
                        // 195 puts the copy at 290.
                        if (singleChildIs) {
                            iY2 += 95;
                            AddInfo(PersonId, -1, -1, -1, X1, iY2, X2, Y2, level);
                            LinkY = iY2;
                        }
                        // With X1 = 11, the first mother spans 258 to 268 and a second 500 to 510.
                        posX += 242;
                        // Co-parents link to the parent's Y1, not to the row of a repeated copy.
                        AddInfo(listMothers.get(m)._field_MotherId, -1, 0, -1, posX + 5, iY2, posX + 15, Y1, level);

                    }
                }
                if (maxX < posX) maxX = posX;

                iY2 += 95;
                // Children sit 15 right of their parent at each level, so depth shows as an indent
                // rather than as a new column.
                ParentpChilds(person._field_Id, person._field_Gender, X1 + 15, iY2, X1 + 25, LinkY);

                singleChildIs = true;
            }
            // Leftover spouses form a row on the current bottom iY2, 247 apart: with X1 = 11 the
            // first spans 258 to 268 and the next 505 to 515.
            if (listSpouses.size() > 0) {
                int posX = X1 + 5;
                for (int i = 0; i < listSpouses.size(); i++) {
                    posX += 247;
                    AddInfo(listSpouses.get(i)._field_SpouseId, -1, -1, 0, posX - 5, iY2, posX + 5, Y1, level);
                    if (maxX < posX) maxX = posX;
                }
            }
        } else if (Gender == 2) {
            // Mirror of the father branch: Mother rows give the children and Father rows the
            // co-parents, with the same repeated parent rows and positions.
            String fatherStr = "";
            boolean singleChildIs = false;
            // Y of the last repeated parent block, passed to the children as their link point
            int LinkY = Y1;
            List<DBMother> listMothers = dbHelper.getChildMother(PersonId); // супруга и все ДЕТИ
            List<DBSpouse> listSpouses = dbHelper.getListSpouse(PersonId); // все СУПРУГИ
            for (int j = 0; j < listMothers.size(); j++) {
                person = dbHelper.getPerson(listMothers.get(j)._field_PersonId);
                if (person == null) continue;
                List<DBFather> listFathers = dbHelper.getListFather(listMothers.get(j)._field_PersonId);
                String fatherStr0 = "";
                for (int k = 0; k < listFathers.size(); k++) {
                    fatherStr0 += listFathers.get(k)._field_FatherId;
                }

                int posX = X1;
                if (!fatherStr0.equals(fatherStr)) {
                    fatherStr = fatherStr0;

                    for (int m = 0; m < listFathers.size(); m++) {
                        // Исключить из списка уже вставленных супругов
                        for (int n = 0; n < listSpouses.size(); n++) {
                            if (listSpouses.get(n)._field_SpouseId == listFathers.get(m)._field_FatherId) {
                                listSpouses.remove(n);
                                break;
                            }
                        }

                        // A later father group gets a repeated parent block one row lower, as in
                        // the father branch.
                        if (singleChildIs) {
                            iY2 += 95;
                            AddInfo(PersonId, -1, -1, -1, X1, iY2, X2, Y2, level);
                            LinkY = iY2;
                        }
                        posX += 242;
                        AddInfo(listFathers.get(m)._field_FatherId, -1, 0, -1, posX + 5, iY2, posX + 15, Y1, level);
                    }
                }
                if (maxX < posX) maxX = posX;

                iY2 += 95;
                // Child placement matches the father branch: one row down and 15 right of X1.
                ParentpChilds(person._field_Id, person._field_Gender, X1 + 15, iY2, X1 + 25, LinkY);

                singleChildIs = true;
            }
            // Leftover spouses go in a row 247 apart on the bottom row, as in the father branch.
            if (listSpouses.size() > 0) {
                int posX = X1 + 5;
                for (int i = 0; i < listSpouses.size(); i++) {
                    posX += 247;
                    AddInfo(listSpouses.get(i)._field_SpouseId, -1, -1, 0, posX - 5, iY2, posX + 5, Y1, level);
                    if (maxX < posX) maxX = posX;
                }
            }
        }
        // Restores the depth before the caller moves to its next sibling.
        level--;
    }

    /**
     * Appends one block record at the same index to all nine parallel lists. It then widens
     * GeneralValues.maxX and maxY with the X2 and Y2 given; nothing in this file lowers those two
     * bounds, so across runs they only grow.
     */
    private void AddInfo(int PersonId, int FatherId, int MotherId, int SpouseId,
                         int X1, int Y1, int X2, int Y2, int Level) {
        aPerson.add(PersonId);
        aFather.add(FatherId);
        aMother.add(MotherId);
        aSpouse.add(SpouseId);
        aX1.add(X1);
        aY1.add(Y1);
        aX2.add(X2);
        aY2.add(Y2);
        aYes.add(Level);
        if (X2 > GeneralValues.maxX) GeneralValues.maxX = X2;
        if (Y2 > GeneralValues.maxY) GeneralValues.maxY = Y2;
    }

    /**
     * Turns record Index into one absolutely placed 3D div. The horizontal place comes from the
     * level (screenMean plus 50px per level) and the vertical place from the row Y halved; X1 and
     * X2 play no part. The person row is read again by id, and a missing row yields an empty
     * string.
     */
    private String Draw3DMenHTML(int Index) {
        String sTmp;

        int PersonId = aPerson.get(Index);
        int FatherId = aFather.get(Index);
        int MotherId = aMother.get(Index);
        int SpouseId = aSpouse.get(Index);
        int X1 = aX1.get(Index);
        int X2 = aX2.get(Index);
        int Y1 = aY1.get(Index);
        int Y2 = aY2.get(Index);
        int Lever = aYes.get(Index);

        int iTop = Y1;

        // A non-zero typeDirectTree flips the tree vertically about maxY: with maxY 305, a block
        // at Y 5 gets a top of 300 and one at 295 a top of 10.
        if (GeneralValues.typeDirectTree != 0) iTop = maxY - Y1;

        DBPerson person = dbHelper.getPerson(PersonId);
        if (person == null) return "";

        // The values from GeneralUtils, the first negated, set each block's Z tilt and Y turn.
        double incline = -GeneralUtils.randomIncline();
        double angle = GeneralUtils.randomUgol();
        double posX = GeneralValues.screenMean + (Lever * 50);
        // Integer division happens before the widening to double, so a top of 301 gives 150, not
        // 150.5.
        double posY = iTop / 2;

        // стиль
        sTmp = "<div style=\"";
        sTmp += "width:200px;height:26px;";
        // translate3d places the block first, then the rotations turn it about its top left
        // corner, which the .tree * rule sets as origin.
        sTmp += "transform:translate3d(" + posX + "px," + posY + "px,0px) rotateX(0deg) rotateY(" + angle + "deg) rotateZ(" + incline + "deg);\"";
        sTmp += ">";

        // стиль тени
        sTmp += "<div class='shadow' style='POSITION:absolute;WIDTH:235px;HEIGHT:80px'>";

        // стиль блока
        if (person._field_Gender == 1) {
            // Class blockm for gender 1; the other branches use blockw for gender 2 and blockn for
            // anything else, all at the same size.
            sTmp += "<div class='blockm' style='POSITION:absolute;LEFT:0px;TOP:0px;";
            sTmp += "WIDTH:220px;HEIGHT:65px'>";
        } else if (person._field_Gender == 2) {
            sTmp += "<div class='blockw' style='POSITION:absolute;LEFT:0px;TOP:0px;";
            sTmp += "WIDTH:220px;HEIGHT:65px'>";
        } else {
            sTmp += "<div class='blockn' style='POSITION:absolute;LEFT:0px;TOP:0px;";
            sTmp += "WIDTH:220px;HEIGHT:65px'>";
        }

        // Фото
        String sFoto = GeneralValues.fotoPath + person._field_Id + ".jpg";
        // The photo is the file named by the person id in GeneralValues.fotoPath, e.g. id 42 gives
        // 42.jpg; without it, empty.png from mainPath is shown instead.
        File file = new File(sFoto);
        if (file.exists()) {
            // A non-empty death field adds a 2px black border to the picture.
            if (!person._field_Death.isEmpty())
                sTmp += "<img src='file://" + sFoto + "' align=left height='48' width='48' style='border:2px solid black'>";
            else
                sTmp += "<img src='file://" + sFoto + "' align=left height='48' width='48'>";
        } else {
            if (!person._field_Death.isEmpty())
                sTmp += "<img src='file://" + GeneralValues.mainPath + "empty.png' align=left height='48' width='48' style='border:2px solid black'>";
            else
                sTmp += "<img src='file://" + GeneralValues.mainPath + "empty.png' align=left height='48' width='48'>";
        }

        // стиль текстбокса
        String sLifeTime;
        // Life span text: both dates give (birth-death), birth only gives (birth), death only
        // gives (..death), and neither leaves it empty.
        if ((person._field_Birth.length() > 0) && (person._field_Death.length() > 0)) {
            sLifeTime = "(" + person._field_Birth + "-" + person._field_Death + ")";
        } else if ((person._field_Birth.length() > 0) && (person._field_Death.length() == 0)) {
            sLifeTime = "(" + person._field_Birth + ")";
        } else if ((person._field_Birth.length() == 0) && (person._field_Death.length() > 0)) {
            sLifeTime = "(.." + person._field_Death + ")";
        } else {
            sLifeTime = "";
        }

        // Name and dates are written into the markup as they are.
        sTmp += "<font size=-1>" + person._field_Name;
        sTmp += "<br><i>" + sLifeTime + "</i></font>";
        // закрываем блок
        sTmp += "</div>";
        // закрываем тень
        sTmp += "</div>";
        // закрываем стиль
        sTmp += "</div>";

        return sTmp;
    }

    /**
     * Returns the XML prolog, the head and the style sheet, and opens body. The tree class spins
     * the tree div once every 18 seconds around the Y axis.
     */
    private String BeginHTML() {
        String sTmp;
        sTmp = "";
        sTmp += "<?xml version='1.0' encoding='UTF-8' ?>";
        sTmp += "<htm><head>";
        sTmp += "<meta http-equiv='content-type' content='text/htm; charset=UTF-8'>";
        sTmp += "</head>";
        sTmp += "<style type='text/css'>";

        // Reset rules zero margins, padding and image borders, so blocks are placed only by their
        // transforms.
        sTmp += "html{color:#000;background:#222222;}";
        sTmp += "a{cursor:pointer;}";
        sTmp += "html,body,div,dl,dt,dd,ul,ol,li,h1,h2,h3,h4,h5,h6,pre,code,form,fieldset,legend,input,textarea,p,blockquote,th,td{margin:0;padding:0;}";
        sTmp += "table{border-collapse:collapse;border-spacing:0;}";
        sTmp += "fieldset,img{border:0;}";
        sTmp += "address,caption,cite,code,dfn,em,strong,th,var{font-style:normal;font-weight:normal;}";
        sTmp += "li{list-style:none;}";
        sTmp += "caption,th{text-align:left;}";
        sTmp += "q:before,q:after{content:'';}";
        sTmp += "abbr,acronym {border:0;font-variant:normal;}";
        sTmp += "sup {vertical-align:text-top;}";
        sTmp += "sub {vertical-align:text-bottom;}";
        sTmp += "input,textarea,select{font-family:inherit;font-size:inherit;font-weight:inherit;outline-style:none;outline-width:0pt;}";
        sTmp += "legend{color:#000;}";
        sTmp += "a:focus,object,h1,h2,h3,h4,h5,h6{-moz-outline-style: none; border:0px;}";

        sTmp += "strong {font-weight: bold;}";

        // html and body fill the view and hide overflow, so blocks turned out of the view are
        // clipped, not scrolled to.
        sTmp += "body, html {";
        sTmp += "overflow: hidden;";
        sTmp += "font-family: Helvetica, Arial, sans-serif;";
        sTmp += "color: #000;";
        sTmp += "font-size: 11px;";
        sTmp += "width: 100%;";
        sTmp += "height: 100%;";
        sTmp += "background: #ffffff;";
        sTmp += "}";

        sTmp += "header {";
        sTmp += "position: relative;";
        sTmp += "width: 100%;";
        sTmp += "height: 35px;";
        sTmp += "margin: 0;";
        sTmp += "overflow: hidden;";
        sTmp += "z-index: 5;";
        sTmp += "line-height: 35px;";
        sTmp += "background: rgba( 0, 0, 0, 0.3 );";
        sTmp += "color: #fff;";
        sTmp += "-webkit-transition: height .22s ease-out;";
        sTmp += "-moz-transition: height .22s ease-out;";
        sTmp += "-o-transition: height .22s ease-out;";
        sTmp += "transition: height .22s ease-out;";
        sTmp += "}";

        sTmp += "header h1 {";
        sTmp += "margin: 0 10px;";
        sTmp += "float: left;";
        sTmp += "font-family: Armata, Helvetica, Arial, sans-serif;";
        sTmp += "font-size: 18px;";
        sTmp += "line-height: 35px;";
        sTmp += "}";

        sTmp += "header .attribution {";
        sTmp += "color: #eee;";
        sTmp += "font-size: 13px;";
        sTmp += "line-height: 35px;";
        sTmp += "float: left;";
        sTmp += "}";
        sTmp += "header .attribution a {";
        sTmp += "color: #fbb9b9;";
        sTmp += "text-decoration: none;";
        sTmp += "font-weight: bold;";
        sTmp += "}";
        sTmp += "header .attribution a:hover {";
        sTmp += "color: #fff;";
        sTmp += "}";
        sTmp += "header .share div {";
        sTmp += "float: right;";
        sTmp += "}";
        sTmp += "header .share .twitter {";
        sTmp += "margin-top: 7px;";
        sTmp += "margin-right: 20px;";
        sTmp += "}";
        sTmp += "header .share .plusone {";
        sTmp += "margin-top: 7px;";
        sTmp += "}";
        sTmp += "header .share .facebook {";
        sTmp += "margin-top: 7px;";
        sTmp += "margin-right: 140px;";
        sTmp += "}";

        // The same spin keyframes under each vendor prefix, so the tree rule's animation runs in
        // any of those engines.
        sTmp += "@-webkit-keyframes spin {";
        sTmp += "0% { -webkit-transform: rotateY( 0deg ); }";
        sTmp += "100% { -webkit-transform: rotateY( 360deg ); }";
        sTmp += "}";

        sTmp += "@-moz-keyframes spin {";
        sTmp += "0% { -moz-transform: rotateY( 0deg ); }";
        sTmp += "100% { -moz-transform: rotateY( 360deg ); }";
        sTmp += "}";

        sTmp += "@-ms-keyframes spin {";
        sTmp += "0% { -ms-transform: rotateY( 0deg ); }";
        sTmp += "100% { -ms-transform: rotateY( 360deg ); }";
        sTmp += "}";

        sTmp += "@-o-keyframes spin {";
        sTmp += "0% { -o-transform: rotateY( 0deg ); }";
        sTmp += "100% { -o-transform: rotateY( 360deg ); }";
        sTmp += "}";

        sTmp += "@keyframes spin {";
        sTmp += "0% { transform: rotateY( 0deg ); }";
        sTmp += "100% { transform: rotateY( 360deg ); }";
        sTmp += "}";


        // A 3000px perspective seen from the left edge, 20% down, gives depth to the Y-axis turns.
        sTmp += "body {";
        sTmp += "-webkit-perspective: 3000px;";
        sTmp += "-moz-perspective: 3000px;";
        sTmp += "-ms-perspective: 3000px;";
        sTmp += "-o-perspective: 3000px;";
        sTmp += "perspective: 3000px;";
        sTmp += "-webkit-perspective-origin: 0 20%;";
        sTmp += "-moz-perspective-origin: 0 20%;";
        sTmp += "-ms-perspective-origin: 0 20%;";
        sTmp += "-o-perspective-origin: 0 20%;";
        sTmp += "perspective-origin: 0 20%;";
        sTmp += "}";


        // Origin 50% 0 turns the tree about its top centre line, and preserve-3d lets the blocks
        // keep their own rotations in the shared 3D space.
        sTmp += ".tree {";
        sTmp += "margin: 0 auto;";
        sTmp += "position: relative;";
        sTmp += "-webkit-animation: spin 18s infinite linear;";
        sTmp += "-moz-animation: spin 18s infinite linear;";
        sTmp += "-ms-animation: spin 18s infinite linear;";
        sTmp += "-o-animation: spin 18s infinite linear;";
        sTmp += "animation: spin 18s infinite linear;";
        sTmp += "-webkit-transform-origin: 50% 0;";
        sTmp += "-moz-transform-origin: 50% 0;";
        sTmp += "-ms-transform-origin: 50% 0;";
        sTmp += "-o-transform-origin: 50% 0;";
        sTmp += "transform-origin: 50% 0;";
        sTmp += "-webkit-transform-style: preserve-3d;";
        sTmp += "-moz-transform-style: preserve-3d;";
        sTmp += "-ms-transform-style: preserve-3d;";
        sTmp += "-o-transform-style: preserve-3d;";
        sTmp += "transform-style: preserve-3d;";
        sTmp += "}";

        // Every nested element is absolute with its origin at its top left, so each translate3d
        // counts from the tree div's corner.
        sTmp += ".tree * {";
        sTmp += "position: absolute;";
        sTmp += "-webkit-transform-origin: 0 0;";
        sTmp += "-moz-transform-origin: 0 0;";
        sTmp += "-ms-transform-origin: 0 0;";
        sTmp += "-o-transform-origin: 0 0;";
        sTmp += "transform-origin: 0 0;";
        sTmp += "}";

        // The grey box behind each block; the block classes shift 3px up and left over it.
        sTmp += ".shadow {";
        sTmp += "background:#bbb;";
        sTmp += "border:1px solid #ddd;";

        sTmp += "width:200px;";
        sTmp += "}";

        // blockm, blockw and blockn colour the blocks for gender 1, gender 2 and any other value.
        sTmp += ".blockm {";
        sTmp += "background:#00ffff;";

        sTmp += "border:1px solid #6b6b6b;";
        sTmp += "position:relative;";
        sTmp += "padding:5px;";

        sTmp += "top:-3px;";
        sTmp += "left:-3px;";
        sTmp += "}";

        sTmp += ".blockw {";
        sTmp += "background:#ffc0cb;";

        sTmp += "border:1px solid #6b6b6b;";
        sTmp += "position:relative;";
        sTmp += "padding:5px;";

        sTmp += "top:-3px;";
        sTmp += "left:-3px;";
        sTmp += "}";

        sTmp += "";
        sTmp += ".blockr {";
        sTmp += "background:#0fc;";

        sTmp += "border:1px solid #6b6b6b;";
        sTmp += "position:relative;";
        sTmp += "padding:5px;";

        sTmp += "top:-3px;";
        sTmp += "left:-3px;";
        sTmp += "}";

        sTmp += ".blockn {";
        sTmp += "background:#8f8989;";

        sTmp += "border:1px solid #6b6b6b;";
        sTmp += "position:relative;";
        sTmp += "padding:5px;";

        sTmp += "top:-3px;";
        sTmp += "left:-3px;";
        sTmp += "}";

        sTmp += "";
        sTmp += ".roundn {";
        sTmp += "border-radius: 5px";
        sTmp += "border: 3px solid #d0d3db";
        sTmp += "box-shadow: 0 0 7px #666";
        sTmp += "radius: 16px";
        sTmp += "}";

        sTmp += ".roundm {";
        sTmp += "border-radius: 5px";
        sTmp += "border: 3px solid #00ffff";
        sTmp += "box-shadow: 0 0 7px #666";
        sTmp += "radius: 16px";
        sTmp += "}";

        sTmp += ".roundw {";
        sTmp += "border-radius: 5px";
        sTmp += "border: 3px solid #ffc0cb";
        sTmp += "box-shadow: 0 0 7px #666";
        sTmp += "radius: 16px";
        sTmp += "}";

        sTmp += ".roundb {";
        sTmp += "border-radius: 5px";
        sTmp += "border: 3px solid black";
        sTmp += "box-shadow: 0 0 7px #666";
        sTmp += "radius: 16px";
        sTmp += "}";

        sTmp += "</style>";
        sTmp += "<body>";
        return sTmp;
    }

    private String EndHTML() {
        String sTmp = "";
        sTmp += "";
        sTmp += "</body></html>";
        return sTmp;
    }

    public void toast(String msg) {
    }

    /**
     * Inner class, so its loaders can publish progress through the task and fill the task's static
     * lists. Each query method opens the database, runs one query, builds objects from the rows
     * and closes it again. Any exception is caught and printed, so callers get an empty or partial
     * list, or null from getPerson.
     */
    public class DatabaseHelper extends SQLiteOpenHelper {

        private SQLiteDatabase database = null;
        private Context context;

        public DatabaseHelper(Context context) {

            // The helper is registered under GeneralConst names, but the queries below open a file
            // directly, so onCreate and onUpgrade run only when getWritableDatabase or
            // getReadableDatabase is called.
            super(context, GeneralConst.DB_NAME, null, GeneralConst.DB_VERSION);
            this.context = context;
            Log.d("LOG_TAG", "== DatabaseHelper(Context context)");
        }

        /**
         * Only logs; no schema is created here.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.d("LOG_TAG", "== onCreate(SQLiteDatabase db)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        /**
         * Resolves FamilyTree.s3db in the app's database folder, publishes that path in
         * GeneralValues.dbPath and opens it read-write unless a handle is already open. Without
         * the create flag a missing file makes the open throw, and each caller's catch turns that
         * into an empty result.
         */
        public void openDatabase() {
            File databaseFile = context.getDatabasePath("FamilyTree.s3db");
            GeneralValues.dbPath = databaseFile.getPath();

            Log.d("LOG_TAG", "== openDatabase() == " + GeneralValues.dbPath);
            if (database == null || !database.isOpen()) {
                database = SQLiteDatabase.openDatabase(GeneralValues.dbPath, null, SQLiteDatabase.OPEN_READWRITE);
            }
        }

        /**
         * Called after every query, so the next query opens the file again.
         */
        public void closeDatabase() {
            Log.d("LOG_TAG", "== closeDatabase()");
            if (database != null) {
                database.close();
            }
        }

        /**
         * Replaces familys with every Family row, reading column 0 as an int and columns 1 to 11
         * as strings. It publishes a percent per row, e.g. row 3 of 12 gives 25.
         */
        public void getListFamily() {
            Log.d("LOG_TAG", "== getListFamily()");
            try {
                openDatabase();

                familys.clear();

                Cursor cursor_family = database.rawQuery("SELECT * FROM Family", null);

                countView = cursor_family.getCount();

                // On an empty table moveToFirst leaves the cursor after the last row, so the loop
                // is skipped and countView is never divided by.
                cursor_family.moveToFirst();

                int counter = 0;
                while (!cursor_family.isAfterLast()) {
                    counter++;
                    publishProgress(mResources.getString(R.string.task_familys, (counter * 100) / countView));
                    DBFamily dbFamily = new DBFamily(
                            cursor_family.getInt(0),
                            cursor_family.getString(1),
                            cursor_family.getString(2),
                            cursor_family.getString(3),
                            cursor_family.getString(4),
                            cursor_family.getString(5),
                            cursor_family.getString(6),
                            cursor_family.getString(7),
                            cursor_family.getString(8),
                            cursor_family.getString(9),
                            cursor_family.getString(10),
                            cursor_family.getString(11)
                    );

                    familys.add(dbFamily);
                    cursor_family.moveToNext();
                }
                cursor_family.close();
                closeDatabase();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("LOG_TAG", "== doInBackground = " + familys.size());
        }

        /**
         * Replaces persons with every Person row, reading columns 0, 1 and 3 as ints and 2 and 4
         * to 25 as strings, then refreshes cnt_persons.
         */
        public void getListPerson() {
            Log.d("LOG_TAG", "== getListPerson()");
            try {
                openDatabase();

                persons.clear();

                Cursor cursor_person_1 = database.rawQuery("SELECT * FROM Person", null);
                countView = cursor_person_1.getCount();

                cursor_person_1.moveToFirst();

                int counter = 0;
                while (!cursor_person_1.isAfterLast()) {
                    counter++;
                    publishProgress(mResources.getString(R.string.task_persons, (counter * 100) / countView));
                    DBPerson person = new DBPerson(
                            cursor_person_1.getInt(0),
                            cursor_person_1.getInt(1),
                            cursor_person_1.getString(2),
                            cursor_person_1.getInt(3),
                            cursor_person_1.getString(4),
                            cursor_person_1.getString(5),
                            cursor_person_1.getString(6),
                            cursor_person_1.getString(7),
                            cursor_person_1.getString(8),
                            cursor_person_1.getString(9),
                            cursor_person_1.getString(10),
                            cursor_person_1.getString(11),
                            cursor_person_1.getString(12),
                            cursor_person_1.getString(13),
                            cursor_person_1.getString(14),
                            cursor_person_1.getString(15),
                            cursor_person_1.getString(16),
                            cursor_person_1.getString(17),
                            cursor_person_1.getString(18),
                            cursor_person_1.getString(19),
                            cursor_person_1.getString(20),
                            cursor_person_1.getString(21),
                            cursor_person_1.getString(22),
                            cursor_person_1.getString(23),
                            cursor_person_1.getString(24),
                            cursor_person_1.getString(25)
                    );

                    persons.add(person);
                    cursor_person_1.moveToNext();
                }
                cursor_person_1.close();
                closeDatabase();
            } catch (Exception e) {
                e.printStackTrace();
            }
            cnt_persons = persons.size();
            Log.d("LOG_TAG", "== getListPerson() = " + persons.size());
        }

        /**
         * Reads one Person row by id. For a missing id the cursor has no row, so the first getInt
         * throws, the catch closes the cursor and the database, and null is returned; every caller
         * skips the person then.
         */
        public DBPerson getPerson(int PersonId) {
            DBPerson person = null;
            Cursor cursor_person_1 = null;
            try {
                openDatabase();
                cursor_person_1 = database.rawQuery("SELECT * FROM Person WHERE field_Id=" + PersonId, null);

                cursor_person_1.moveToFirst();

                person = new DBPerson(
                        cursor_person_1.getInt(0),
                        cursor_person_1.getInt(1),
                        cursor_person_1.getString(2),
                        cursor_person_1.getInt(3),
                        cursor_person_1.getString(4),
                        cursor_person_1.getString(5),
                        cursor_person_1.getString(6),
                        cursor_person_1.getString(7),
                        cursor_person_1.getString(8),
                        cursor_person_1.getString(9),
                        cursor_person_1.getString(10),
                        cursor_person_1.getString(11),
                        cursor_person_1.getString(12),
                        cursor_person_1.getString(13),
                        cursor_person_1.getString(14),
                        cursor_person_1.getString(15),
                        cursor_person_1.getString(16),
                        cursor_person_1.getString(17),
                        cursor_person_1.getString(18),
                        cursor_person_1.getString(19),
                        cursor_person_1.getString(20),
                        cursor_person_1.getString(21),
                        cursor_person_1.getString(22),
                        cursor_person_1.getString(23),
                        cursor_person_1.getString(24),
                        cursor_person_1.getString(25)
                );

                cursor_person_1.close();
                closeDatabase();
            } catch (Exception e) {
                e.printStackTrace();
                if (cursor_person_1 != null) cursor_person_1.close();
                closeDatabase();
            }
            return person;
        }

        /**
         * Father rows whose field_PersonId is the id, which name this person's fathers; an empty
         * result, together with an empty getListMother, is how Tree3DsPerson finds a root.
         */
        public List<DBFather> getListFather(int PersonId) {
            List<DBFather> fathers = new ArrayList<>();
            try {
                openDatabase();
                Cursor cursor_father_1 = database.rawQuery("SELECT * FROM Father WHERE field_PersonId=" + PersonId, null);
                countView = cursor_father_1.getCount();

                cursor_father_1.moveToFirst();

                int counter = 0;
                while (!cursor_father_1.isAfterLast()) {
                    counter++;
                    // Uses the same task_fathers text as getChildFather, and each call overwrites
                    // countView.
                    publishProgress(mResources.getString(R.string.task_fathers, (counter * 100) / countView));
                    DBFather father = new DBFather(cursor_father_1.getInt(0), cursor_father_1.getInt(1), cursor_father_1.getInt(2));
                    fathers.add(father);
                    cursor_father_1.moveToNext();
                }
                cursor_father_1.close();
                closeDatabase();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return fathers;
        }

        /**
         * Mother rows whose field_PersonId is the id, which name this person's mothers; the layout
         * joins their mother ids into a group key.
         */
        public List<DBMother> getListMother(int PersonId) {
            List<DBMother> mothers = new ArrayList<>();
            try {
                openDatabase();
                Cursor cursor_mother_1 = database.rawQuery("SELECT * FROM Mother WHERE field_PersonId=" + PersonId, null);

                countView = cursor_mother_1.getCount();
                cursor_mother_1.moveToFirst();

                int counter = 0;
                while (!cursor_mother_1.isAfterLast()) {
                    counter++;
                    publishProgress(mResources.getString(R.string.task_mothers, (counter * 100) / countView));
                    DBMother mother = new DBMother(cursor_mother_1.getInt(0), cursor_mother_1.getInt(1), cursor_mother_1.getInt(2));
                    mothers.add(mother);
                    cursor_mother_1.moveToNext();
                }
                cursor_mother_1.close();
                closeDatabase();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mothers;
        }


        /**
         * Father rows whose field_FatherId is the id, one per child of that father; the layout
         * follows _field_PersonId from each to reach the child.
         */
        public List<DBFather> getChildFather(int PersonId) {
            List<DBFather> fathers = new ArrayList<>();
            try {
                openDatabase();
                Cursor cursor_father_1 = database.rawQuery("SELECT * FROM Father WHERE field_FatherId=" + PersonId, null);
                countView = cursor_father_1.getCount();

                cursor_father_1.moveToFirst();

                int counter = 0;
                while (!cursor_father_1.isAfterLast()) {
                    counter++;
                    publishProgress(mResources.getString(R.string.task_fathers, (counter * 100) / countView));
                    DBFather father = new DBFather(cursor_father_1.getInt(0), cursor_father_1.getInt(1), cursor_father_1.getInt(2));
                    fathers.add(father);
                    cursor_father_1.moveToNext();
                }
                cursor_father_1.close();
                closeDatabase();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return fathers;
        }

        /**
         * Mother rows whose field_MotherId is the id, one per child of that mother, used as the
         * children of a gender 2 person.
         */
        public List<DBMother> getChildMother(int PersonId) {
            List<DBMother> mothers = new ArrayList<>();
            try {
                openDatabase();
                Cursor cursor_mother_1 = database.rawQuery("SELECT * FROM Mother WHERE field_MotherId=" + PersonId, null);

                countView = cursor_mother_1.getCount();
                cursor_mother_1.moveToFirst();

                int counter = 0;
                while (!cursor_mother_1.isAfterLast()) {
                    counter++;
                    publishProgress(mResources.getString(R.string.task_mothers, (counter * 100) / countView));
                    DBMother mother = new DBMother(cursor_mother_1.getInt(0), cursor_mother_1.getInt(1), cursor_mother_1.getInt(2));
                    mothers.add(mother);
                    cursor_mother_1.moveToNext();
                }
                cursor_mother_1.close();
                closeDatabase();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mothers;
        }

        /**
         * Spouse rows whose field_PersonId is the id, with columns 0 to 2 read as ints and 3 to 6
         * as strings. Each call builds a new list, so the layout can remove matched co-parents
         * from it without touching any other list.
         */
        public List<DBSpouse> getListSpouse(int PersonId) {
            List<DBSpouse> spouses = new ArrayList<>();
            try {
                openDatabase();
                Cursor cursor_spouse_1 = database.rawQuery("SELECT * FROM Spouse WHERE field_PersonId=" + PersonId, null);

                countView = cursor_spouse_1.getCount();
                cursor_spouse_1.moveToFirst();

                int counter = 0;
                while (!cursor_spouse_1.isAfterLast()) {
                    counter++;
                    publishProgress(mResources.getString(R.string.task_spouses, (counter * 100) / countView));
                    DBSpouse spouse = new DBSpouse(cursor_spouse_1.getInt(0), cursor_spouse_1.getInt(1), cursor_spouse_1.getInt(2),
                            cursor_spouse_1.getString(3), cursor_spouse_1.getString(4), cursor_spouse_1.getString(5), cursor_spouse_1.getString(6));
                    spouses.add(spouse);
                    cursor_spouse_1.moveToNext();
                }
                cursor_spouse_1.close();
                closeDatabase();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return spouses;
        }

        public List<DBSpouse> getListSpouses(int PersonId, int SpouseId) {
            List<DBSpouse> spouses = new ArrayList<>();
            try {
                openDatabase();
                Cursor cursor_spouse_1 = database.rawQuery("SELECT * FROM Spouse WHERE field_PersonId=" + PersonId + " AND field_SpouseId=" + SpouseId, null);

                countView = cursor_spouse_1.getCount();
                cursor_spouse_1.moveToFirst();

                int counter = 0;
                while (!cursor_spouse_1.isAfterLast()) {
                    counter++;
                    publishProgress(mResources.getString(R.string.task_spouses, (counter * 100) / countView));
                    DBSpouse spouse = new DBSpouse(cursor_spouse_1.getInt(0), cursor_spouse_1.getInt(1), cursor_spouse_1.getInt(2),
                            cursor_spouse_1.getString(3), cursor_spouse_1.getString(4), cursor_spouse_1.getString(5), cursor_spouse_1.getString(6));
                    spouses.add(spouse);
                    // переход к следующей строке
                    cursor_spouse_1.moveToNext();
                }
                cursor_spouse_1.close();
                closeDatabase();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return spouses;

        }

    }
}
