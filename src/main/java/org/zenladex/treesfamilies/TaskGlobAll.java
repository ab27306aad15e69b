/*
 * Reads people and their parent links from a family-tree SQLite database on a background thread
 * and plots them on a Google map as photo markers and coloured parent–child lines. doInBackground
 * loads every Person row. Depending on GeneralValues.view_person, it then either walks all people
 * together with their fathers and mothers, or starts from GeneralValues.person and recurses down
 * through that person's children. GeneralValues.view_glob chooses which stored place string
 * (birth, life or death) supplies the coordinates. Each person or link found is appended through
 * AddInfo to ten static parallel lists that onPreExecute recreates, and onPostExecute reads them
 * back by a shared index on the UI thread to add markers and polylines. Progress text, including
 * messages from the inner DatabaseHelper, passes from publishProgress through onProgressUpdate to
 * an optional IProgressTracker.
 */
package org.zenladex.treesfamilies;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

//**************************************************************************************************

public final class TaskGlobAll extends AsyncTask<Void, String, Boolean> {

    /**
     * Optional listener. It is null until setProgressTracker is called and is set back to null
     * after completion or cancellation, so every callback site checks it first.
     */
    private IProgressTracker mProgressTracker;
    /**
     * Latest progress text, starting as task_starting; it is kept so that a tracker attached later
     * can be brought up to date at once.
     */
    private String mProgressMessage;
    protected final Resources mResources;
    protected final Context mContext;
    protected final GoogleMap mMap;
    /**
     * Stays null until onPostExecute stores the result, so a non-null value tells
     * setProgressTracker that the task has already finished.
     */
    private Boolean mResult;

    private Paint paint;

    /**
     * Created anew in each doInBackground; GlobPerson and GlobsPerson run all their queries
     * through it.
     */
    private DatabaseHelper dbHelper;

    /**
     * These ten lists are parallel: AddInfo appends one item to each of them together, so index j
     * in every list describes the same map entry, and onPostExecute relies on that alignment.
     * Being static, they are shared by every instance of the task and are replaced in onPreExecute
     * at the start of each run.
     */
    private static ArrayList<String> aPeoples; // список людей
    private static ArrayList<String> aDates;   // даты рождения и смерти
    private static ArrayList<Integer> aGender; // пол (1-male 2-famale)
    private static ArrayList<String> aFotos;   // фото персоны
    private static ArrayList<Double> perX;     // Координата Х каждой персоны
    private static ArrayList<Double> perY;     // Координата Y каждой персоны
    private static ArrayList<Double> fatX;     // Координата Х папы каждой персоны
    private static ArrayList<Double> fatY;     // Координата Y папы каждой персоны
    private static ArrayList<Double> motX;     // Координата Х мамы каждой персоны
    private static ArrayList<Double> motY;     // Координата Y мамы каждой персоны

    /**
     * Row count of the last Family or Person query, used as the divisor for the loading percentage
     * inside DatabaseHelper.
     */
    private static Integer countView;

    /**
     * Number of loaded people that GlobsPerson iterates over, taken from persons.size() after
     * getListPerson.
     */
    private static int cnt_persons; // количество персон

    /**
     * Scratch position reassigned for each entry in onPostExecute; only the marker branch reads it
     * back.
     */
    LatLng locat = null;
    /**
     * Static caches filled by DatabaseHelper; each loader clears its list before refilling it, so
     * a rerun does not keep old rows.
     */
    private static List<DBFamily> familys = new ArrayList<DBFamily>();
    private static List<DBPerson> persons = new ArrayList<DBPerson>();
    /**
     * Static scratch holding the coordinate string being parsed. GlobPerson and GlobsPerson
     * overwrite it before each parse, and when view_glob is outside 0–2 the switches leave the
     * previous value in place.
     */
    private static String maps = "";

    //**********************************************************************************************
    public TaskGlobAll(Resources resources, Context context, GoogleMap map) {

        // Resources are kept for progress strings and for the avatar drawables used in
        // onPostExecute; the map is only touched in onPostExecute, on the UI thread.
        mResources = resources;
        Log.v("===", "=== mResources = " + mResources);

        mContext = context;
        mMap = map;

        // Store the context message
        mProgressMessage = resources.getString(R.string.task_starting);
    }

    //**********************************************************************************************
    public void setProgressTracker(IProgressTracker progressTracker) {

        // The tracker can be replaced at any time, and passing null simply detaches it.
        mProgressTracker = progressTracker;

        // The current message is replayed immediately, and if the task has already finished
        // onComplete is delivered as well, so a tracker attached after onPostExecute still learns
        // that the work is done.
        if (mProgressTracker != null) {
            // Update the progress tracker with the current progress
            mProgressTracker.onProgress(mProgressMessage);

            if (mResult != null) {
                // Update the progress tracker task has completed
                mProgressTracker.onComplete();
            }
        }
    }

    //**********************************************************************************************
    @Override
    protected void onCancelled() {
        // Dropping the tracker stops any further onProgress or onComplete calls. A cancelled
        // AsyncTask gets onCancelled instead of onPostExecute, so nothing is drawn for a cancelled
        // run.
        mProgressTracker = null;
    }

    //**********************************************************************************************
    @Override
    protected void onProgressUpdate(String... values) {
        // Update the progress message
        mProgressMessage = values[0];

        // Update the progress tracker if it is registered
        if (mProgressTracker != null) {
            // Only the first string of each publishProgress call is used; it is also stored in
            // mProgressMessage so setProgressTracker can replay it.
            mProgressTracker.onProgress(mProgressMessage);
        }
    }

    //**********************************************************************************************
    @Override
    protected void onPreExecute() {

        // создание списков
        aPeoples = new ArrayList<String>(); // список людей
        // Like aPeoples just above, each list is recreated empty here on the UI thread before
        // doInBackground starts, so entries from a previous run are discarded and AddInfo appends
        // from index 0.
        aDates   = new ArrayList<String>(); // даты рождения и смерти
        aGender  = new ArrayList<Integer>();// пол (1-male 2-famale)
        aFotos   = new ArrayList<String>(); // фото персоны
        perX     = new ArrayList<Double>(); // Координата Х каждой персоны
        perY     = new ArrayList<Double>(); // Координата Y каждой персоны
        fatX     = new ArrayList<Double>(); // Координата Х папы каждой персоны
        fatY     = new ArrayList<Double>(); // Координата Y папы каждой персоны
        motX     = new ArrayList<Double>(); // Координата Х мамы каждой персоны
        motY     = new ArrayList<Double>(); // Координата Y мамы каждой персоны

    }

    //**********************************************************************************************
    @Override
    protected void onPostExecute(Boolean result) {

        // Update the result
        mResult = result;

        // Update the progress tracker if it is registered
        if (mProgressTracker != null) {
            // The tracker is told of completion before any drawing starts, and is then released so
            // it receives nothing more from this task.
            mProgressTracker.onComplete();
        }

        // Release the reference to the progress tracker
        mProgressTracker = null;

        // Single pass over the parallel lists built by AddInfo, where each entry is either a link
        // or a standalone person. A non-zero father pair gives a cyan line; otherwise a non-zero
        // mother pair gives a magenta line; only when both pairs are zero is a marker added. The
        // marker icon is the base64 photo when present, otherwise an avatar chosen by gender (1
        // man, 2 woman, anything else generic), scaled to 64×64. A person with coordinates
        // therefore gets a marker from their own standalone entry and a line from each link entry
        // that involves them.
        for (int j = 0; j < aPeoples.size(); j++) {

            // Получаем картинку персоны
            Bitmap fImg = null;
            // Если фото есть, то декодируем в нужный формат
            if (aFotos.get(j).length() > 0)
                fImg = GeneralUtils.decodeBase64ToImage(aFotos.get(j));
                // иначе выбираем аватар в зависимости от пола
            else if (aGender.get(j) == 1)
                fImg = BitmapFactory.decodeResource(mResources, R.drawable.avatar_man);
            else if (aGender.get(j) == 2)
                fImg = BitmapFactory.decodeResource(mResources, R.drawable.avatar_woman);
            else
                fImg = BitmapFactory.decodeResource(mResources, R.drawable.avatar);

            // конвертируем в нужный размер
            Bitmap bmB = GeneralImage.getResizedBmp(fImg,64,64);

            // Если есть координаты папы, то связываем его с ребенком

            if (fatX.get(j) != 0 && fatY.get(j) != 0) {

                // Both father values must be non-zero; an entry whose father pair is zero in
                // either value falls through to the mother check. The line joins the entry's own
                // pair (perX, perY) to the father pair, five pixels wide at z-index 0.
                locat = new LatLng(fatX.get(j), fatY.get(j));

                // связываем Папу и ребенка линией
                PolylineOptions polylineOptions = new PolylineOptions().width(5).color(Color.CYAN).zIndex(0.0f);
                polylineOptions.add(new LatLng(perX.get(j), perY.get(j)));
                polylineOptions.add(new LatLng(fatX.get(j), fatY.get(j)));
                mMap.addPolyline(polylineOptions);

            } else
            // Если есть координаты мамы, то связываем ее с ребенком

            if (motX.get(j) != 0 && motY.get(j) != 0) {

                // Reached only when the father pair is not fully set; the same two-point line is
                // built toward the mother pair, in magenta.
                locat = new LatLng(motX.get(j), motY.get(j));

                // связываем маму и ребенка линией
                PolylineOptions polylineOptions = new PolylineOptions().width(5).color(Color.MAGENTA).zIndex(0.0f);
                polylineOptions.add(new LatLng(perX.get(j), perY.get(j)));
                polylineOptions.add(new LatLng(motX.get(j), motY.get(j)));
                mMap.addPolyline(polylineOptions);

            } else {
// иначе если родители не указаны только пинаем ребенка отметкой

                locat = new LatLng(perX.get(j), perY.get(j));

                // Marker branch, reached only for entries with neither parent pair set. Anchor
                // (0.5, 1.0) places the bottom centre of the icon on the coordinate; the title is
                // the name and the snippet is the DateName text, for example "(1900-1950)".
                mMap.addMarker(new MarkerOptions()
                                .position(locat)
                                .title(aPeoples.get(j))
                                .snippet(aDates.get(j))
                                .anchor(0.5f, 1.0f)
                                .icon(BitmapDescriptorFactory.fromBitmap(bmB))
                );

            }
        }
    }

    //**********************************************************************************************
    @Override
    protected Boolean doInBackground(Void... arg0) {

        // Opening the DB
        publishProgress(mResources.getString(R.string.task_runing));

        // The helper is an inner class, so its loaders can call this task's publishProgress and
        // read mResources. getListPerson fills the static persons list and cnt_persons, and the
        // assignment that follows it repeats that count for GlobsPerson.
        dbHelper = new DatabaseHelper(mContext);
        dbHelper.getListPerson();
        cnt_persons = persons.size();

        // Dispatch on GeneralValues.view_person. Value 3 plots GeneralValues.person and their
        // descendants, while 0, 1 and 2 each plot every person with their parents. Any other value
        // returns true with the lists still empty, so onPostExecute draws nothing.
        if (GeneralValues.view_person == 3) {
            return GlobPerson(GeneralValues.person); //обсчет для параметра Ребенок
        } else if (GeneralValues.view_person == 2) {
            return GlobsPerson(); //обсчет для параметра все лица
        } else if (GeneralValues.view_person == 1) {
            return GlobsPerson();
        } else if (GeneralValues.view_person == 0) {
            return GlobsPerson();
        } else {
            return true;
        }
    }

    //**********************************************************************************************
    private boolean GlobPerson(DBPerson prs) { // обсчет для параметра работы с ребенком

        // Coordinates of this person (A) and of the current child. The child's values go in the F
        // pair when this person is male and in the M pair when female; zero in either value means
        // "not set".
        double latA = 0, longA = 0, latF = 0, longF = 0, latM = 0, longM = 0;

        // view_glob selects which stored place string is read: 0 birth, 1 life, 2 death. Any other
        // value leaves maps as it was, which is the last string assigned, possibly during an
        // earlier run because the field is static.
        switch (GeneralValues.view_glob)
        {
            case 0: // карта рождения
                maps = prs._field_Mapsb;
                break;
            case 1: // карта жизни
                maps = prs._field_Mapsl;
                break;
            case 2: // карта смерти
                maps = prs._field_Mapsd;
                break;
        }

        // A null column becomes an empty string so indexOf can run; the empty string then fails
        // the bracket test and yields (0, 0).
        if (maps == null) maps = "";

        // разбираем строку вида [широта|долгота] - работаем с широтой/долготой текущей персоны

        int pos1 = maps.indexOf("[");
        int pos2 = maps.indexOf("|");
        int pos3 = maps.indexOf("]");
        // Accepts text of the form "[lat|long]" using the first '[', '|' and ']' found. For
        // "[55.75|37.61]", pos1 = 0, pos2 = 6 and pos3 = 12, so latA = 55.75 and longA = 37.61.
        // Missing or misordered delimiters, or text that Double.parseDouble rejects such as
        // "[abc|37.61]", give (0, 0), which later checks treat as no location, so a person plotted
        // exactly on the equator or prime meridian is also treated as having none.
        if ( (pos1 > -1) && (pos2 > -1) && (pos3 > -1) && (pos1 < pos2) & (pos2 < pos3)) {
            try {
                latA = Double.parseDouble(maps.substring(pos1 + 1, pos2));
                longA = Double.parseDouble(maps.substring(pos2 + 1, pos3));
            }
            catch (NumberFormatException exc) {
                latA = 0;
                longA = 0;
            }
        } else
        {
            latA = 0;
            longA = 0;
        }

//-----------------------------------------------------------------------

        // если координаты персоны заданы
        if (latA != 0 & longA != 0) {
            // добавляем в список параметры персоны
            AddInfo(prs, latA, longA, 0, 0, 0, 0);
        }

        // если персона мужчина то смотрим по таблице отцовства нет ли ребенка(дочь/сын)
        if (prs._field_Gender == 1) {

            // Находим всех дочерей/сыновей по их ID

            List<DBFather> dbFathers = dbHelper.getChildFather(prs._field_Id);
            // For a man, Father rows whose father column matches this person's id name his
            // children. Each link record pairs this person's coordinates (perX/perY) with the
            // child's (stored in fatX/fatY) under the child's name and dates, so onPostExecute
            // draws a cyan line between parent and child. The recursive call then repeats this for
            // the child's own children; latA and longA are locals, so this level's values survive
            // the call.
            for (int y = 0; y < dbFathers.size(); y++) { // цикл прохода по дочерям/сыновьям

                // получаем ребенка
                DBPerson dbPersons = dbHelper.getPerson(dbFathers.get(y)._field_PersonId);
                // getPerson returns null when its query yields no row or fails; such links are
                // skipped together with that child's descendants.
                if (dbPersons == null) continue;

                // получаем координаты ребенка
                switch (GeneralValues.view_glob)
                {
                    case 0: // карта рождения
                        maps = dbPersons._field_Mapsb;
                        break;
                    case 1: // карта жизни
                        maps = dbPersons._field_Mapsl;
                        break;
                    case 2: // карта смерти
                        maps = dbPersons._field_Mapsd;
                        break;
                }

                if (maps == null) maps = "";

                // разбираем строку вида [широта|долгота]

                pos1 = maps.indexOf("[");
                pos2 = maps.indexOf("|");
                pos3 = maps.indexOf("]");
                // Parses the child's place string into the F pair. A child without usable
                // coordinates gets no line here, and in the recursive call it gets no marker and
                // no lines to its own children, yet its descendants are still visited.
                if ( (pos1 > -1) && (pos2 > -1) && (pos3 > -1) && (pos1 < pos2) & (pos2 < pos3)) {
                    try {
                        latF = Double.parseDouble(maps.substring(pos1 + 1, pos2));
                        longF = Double.parseDouble(maps.substring(pos2 + 1, pos3));
                    }
                    catch (NumberFormatException exc) {
                        latF = 0;
                        longF = 0;
                    }
                } else
                {
                    latF = 0;
                    longF = 0;
                }
//------------------------------------------------------------------------------------

                if (latA != 0 & longA != 0 & latF != 0 & longF != 0)
                    // добавляем в список ребенка, связывая координаты папы и ребенка
                    AddInfo(dbPersons, latA, longA, latF, longF, 0, 0);

                // Обращаемся к этому самому ребенку чтоб узнать еще есть ли у него дочери/сыновья
                // и опять по цепочке.
                GlobPerson(dbPersons);

            }
            // если персона женщина то смотрим по таблице материнства нет ли ребенка(дочь/сын)
        } else if (prs._field_Gender == 2) {
            // Находим всех дочерей/сыновей по их ID
            List<DBMother> dbMothers = dbHelper.getChildMother(prs._field_Id);

            // Mirror of the father branch for a woman: Mother rows whose mother column matches her
            // id give her children. Each link stores her coordinates in perX/perY and the child's
            // in motX/motY, producing a magenta line, and the recursion continues down through
            // that child. A person whose gender is neither 1 nor 2 gets at most their own marker,
            // because no children are looked up.
            for (int y = 0; y < dbMothers.size(); y++) { // цикл прохода по дочерям/сыновьям

                // получаем ребенка
                DBPerson dbMothPersons = dbHelper.getPerson(dbMothers.get(y)._field_PersonId);
                // Same null skip as in the father branch.
                if (dbMothPersons == null) continue;

                // получаем координаты ребенка
                switch (GeneralValues.view_glob)
                {
                    case 0: // карта рождения
                        maps = dbMothPersons._field_Mapsb;
                        break;
                    case 1: // карта жизни
                        maps = dbMothPersons._field_Mapsl;
                        break;
                    case 2: // карта смерти
                        maps = dbMothPersons._field_Mapsd;
                        break;
                }

                if (maps == null) maps = "";

                // разбираем строку вида [широта|долгота]

                pos1 = maps.indexOf("[");
                pos2 = maps.indexOf("|");
                pos3 = maps.indexOf("]");
                // Parses the child's coordinates into the M pair; a parse failure gives (0, 0) and
                // suppresses only this link, not the recursion.
                if ( (pos1 > -1) && (pos2 > -1) && (pos3 > -1) && (pos1 < pos2) & (pos2 < pos3)) {
                    try {
                        latM = Double.parseDouble(maps.substring(pos1 + 1, pos2));
                        longM = Double.parseDouble(maps.substring(pos2 + 1, pos3));
                    }
                    catch (NumberFormatException exc) {
                        latM = 0;
                        longM = 0;
                    }
                } else
                {
                    latM = 0;
                    longM = 0;
                }
//------------------------------------------------------------------------------------
                if (latA != 0 & longA != 0 & latM != 0 & longM != 0)
                    // добавляем в список ребенка, связывая координаты мамы и ребенка
                    AddInfo(dbMothPersons, latA, longA, 0, 0, latM, longM);
                // Обращаемся к этому самому ребенку чтоб узнать еще есть ли у него дочери/сыновья
                // и опять по цепочке.
                GlobPerson(dbMothPersons);
            }
        }
        // Returns true in every case; onPostExecute only stores the value as mResult.
        return true;
    }

    //**********************************************************************************************
    private boolean GlobsPerson() {

        // Walks every loaded person in the order getListPerson read them. runDone is checked
        // first, so a stop request ends the loop with true and whatever was collected so far is
        // still drawn. A cancelled task returns false here and receives onCancelled instead of
        // onPostExecute, so nothing is drawn.
        for (int i = 0; i < cnt_persons; i++) {

            if (GeneralValues.runDone) {
                return true;
            }

            if (isCancelled()) {
                return false;
            }

            // Update the progress
            publishProgress(mResources.getString(R.string.task_working, (i * 100) / cnt_persons));

            // The percentage published just above is computed before this person is handled, so
            // with 4 people it reads 0, 25, 50, 75 and never 100. With cnt_persons at 0 the loop
            // never runs, so the division never sees zero. The six coordinates below restart at
            // zero for each person.
            double latA = 0, longA = 0, latF = 0, longF = 0, latM = 0, longM = 0;

            Log.v("===", "=== persons.get(i)._field_Name = " + persons.get(i)._field_Name);

            switch (GeneralValues.view_glob)
            {
                case 0: // карта рождения
                    maps = persons.get(i)._field_Mapsb;
                    break;
                case 1: // карта жизни
                    maps = persons.get(i)._field_Mapsl;
                    break;
                case 2: // карта смерти
                    maps = persons.get(i)._field_Mapsd;
                    break;
            }

            if (maps == null) maps = "";

            // разбираем строку вида [широта|долгота] - работаем с широтой/долготой текущей персоны

            int pos1 = maps.indexOf("[");
            int pos2 = maps.indexOf("|");
            int pos3 = maps.indexOf("]");
            // Same parsing for the person's own place string; a person with coordinates gets a
            // standalone record, which is drawn as a marker.
            if ( (pos1 > -1) && (pos2 > -1) && (pos3 > -1) && (pos1 < pos2) & (pos2 < pos3)) {
                try {
                    latA = Double.parseDouble(maps.substring(pos1 + 1, pos2));
                    longA = Double.parseDouble(maps.substring(pos2 + 1, pos3));
                }
                catch (NumberFormatException exc) {
                    latA = 0;
                    longA = 0;
                }
            } else
            {
                latA = 0;
                longA = 0;
            }

//-----------------------------------------------------------------------

            // если координаты персоны заданы
            if (latA != 0 & longA != 0)
                // добавляем в список все параметры - в том числе координаты текущей персоны
                AddInfo(persons.get(i), latA, longA, 0, 0, 0, 0);

            // Находим всех пап для конкретной персоны
            List<DBFather> dbFather = dbHelper.getListFather(persons.get(i)._field_Id);
            // если у персоны есть папа то добавляем координаты папы он может быть 1 или 0 - его одного или его нет
            for (int j = 0; j < dbFather.size(); j++) { // цикл прохода по папам

                // получаем папу этой персоны
                DBPerson dbPersons = dbHelper.getPerson(dbFather.get(j)._field_FatherId);
                // The fathers come from getListFather, which returns Father rows whose person
                // column equals this person's id, and each row's father id is then looked up. A
                // null result, when that id has no Person row or the query fails, skips the row.
                if (dbPersons == null) continue;

                // получаем координаты
                switch (GeneralValues.view_glob)
                {
                    case 0: // карта рождения
                        maps = dbPersons._field_Mapsb;
                        break;
                    case 1: // карта жизни
                        maps = dbPersons._field_Mapsl;
                        break;
                    case 2: // карта смерти
                        maps = dbPersons._field_Mapsd;
                        break;
                }

                if (maps == null) maps = "";

                // разбираем строку вида [широта|долгота] - работаем с широтой/долготой папы

                pos1 = maps.indexOf("[");
                pos2 = maps.indexOf("|");
                pos3 = maps.indexOf("]");
                // The father's place string is parsed into the F pair. A record is added only when
                // both the person and the father have coordinates, so a person without a location
                // gets no parent line even if the father has one. The record carries the father's
                // name and dates, with the person's coordinates first and the father's second.
                if ( (pos1 > -1) && (pos2 > -1) && (pos3 > -1) && (pos1 < pos2) & (pos2 < pos3)) {
                    try {
                        latF = Double.parseDouble(maps.substring(pos1 + 1, pos2));
                        longF = Double.parseDouble(maps.substring(pos2 + 1, pos3));
                    }
                    catch (NumberFormatException exc) {
                        latF = 0;
                        longF = 0;
                    }
                } else
                {
                    latF = 0;
                    longF = 0;
                }

//------------------------------------------------------------------------------------
                if (latA != 0 & longA != 0 & latF != 0 & longF != 0)
                    // добавляем в список папу, связывая координаты текущей персоны и ее папы
                    AddInfo(dbPersons, latA, longA, latF, longF, 0, 0);
            }

            // Находим всех мам для этой персоны
            List<DBMother> dbMother = dbHelper.getListMother(persons.get(i)._field_Id);
            // если у персоны есть мама то добавляем координаты мамы она может быть 1 или 0 - ее одной или ее нет
            for (int z = 0; z < dbMother.size(); z++) { // цикл прохода по мамам

                // получаем маму этой персоны
                DBPerson dbPersons = dbHelper.getPerson(dbMother.get(z)._field_MotherId);
                // Mother rows are found through the same person column, with the same lookup and
                // skip rule.
                if (dbPersons == null) continue;

                // получаем координаты
                switch (GeneralValues.view_glob)
                {
                    case 0: // карта рождения
                        maps = dbPersons._field_Mapsb;
                        break;
                    case 1: // карта жизни
                        maps = dbPersons._field_Mapsl;
                        break;
                    case 2: // карта смерти
                        maps = dbPersons._field_Mapsd;
                        break;
                }

                if (maps == null) maps = "";

                // разбираем строку вида [широта|долгота] - работаем с широтой/долготой мамы

                pos1 = maps.indexOf("[");
                pos2 = maps.indexOf("|");
                pos3 = maps.indexOf("]");
                // As for the father, but the mother's coordinates go into the M pair, so
                // onPostExecute draws this record as a magenta line; when a father record was also
                // added, both lines share the person's end point.
                if ( (pos1 > -1) && (pos2 > -1) && (pos3 > -1) && (pos1 < pos2) & (pos2 < pos3)) {
                    try {
                        latM = Double.parseDouble(maps.substring(pos1 + 1, pos2));
                        longM = Double.parseDouble(maps.substring(pos2 + 1, pos3));
                    }
                    catch (NumberFormatException exc) {
                        latM = 0;
                        longM = 0;
                    }
                } else
                {
                    latM = 0;
                    longM = 0;
                }

                if (latA != 0 & longA != 0 & latM != 0 & longM != 0)
                    // добавляем в список маму, связывая координаты текущей персоны и ее мамы
                    AddInfo(dbPersons, latA, longA, 0, 0, latM, longM);
            }
        }
        // Reached after every person has been handled; onPostExecute stores the true as mResult
        // and draws regardless of the value.
        return true;
    }

    //**********************************************************************************************
    private void AddInfo(DBPerson prs, double ltA, double lnA, double ltF, double lnF, double ltM, double lnM) {

        // заносим полученные данные в архивы

        // Имя родившегося
        aPeoples.add(prs._field_Name);
        // Даты рождения/смерти
        aDates.add(DateName(prs._field_Birth, prs._field_Death));
        // пол родившегося
        aGender.add(prs._field_Gender);
        // фото родившегося
        aFotos.add(prs._field_Foto);

        // координаты родившегося
        perX.add(ltA);
        // Each of the ten add calls in this method runs exactly once per call, so all lists keep
        // the same length and one index addresses one entry in onPostExecute. DateName receives
        // the raw birth and death strings, so neither may be null.
        perY.add(lnA);

        // координаты папы родившегося
        fatX.add(ltF);
        // A non-zero father pair marks a father-link entry; callers pass (0, 0) here for
        // standalone and mother-link entries.
        fatY.add(lnF);

        // координаты мамы родившегося
        motX.add(ltM);
        // onPostExecute reads the mother pair only when the father pair is zero; a standalone
        // entry has all four parent values at zero and becomes a marker.
        motY.add(lnM);
    }

    //**********************************************************************************************
    public String DateName(String BirthDate, String DeadDate) {

        // Builds the marker snippet from the two date strings: ("1900", "1950") gives
        // "(1900-1950)", ("1900", "") gives "(1900)", ("", "1950") gives "(-1950)", and two empty
        // strings give "" with no brackets. Both arguments must be non-null, since length() is
        // called on each.
        String str = "";

        if (BirthDate.length() > 0 || DeadDate.length() > 0) str += "(";

        if (BirthDate.length() > 0) str += BirthDate;

        // The dash is written only together with a death date, so a birth date on its own has no
        // trailing dash.
        if (DeadDate.length() > 0) {
            str += "-";
            str += DeadDate;
        }

        if (BirthDate.length() > 0 || DeadDate.length() > 0) str += ")";

        return str;
    }

    //**********************************************************************************************
    public class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * One connection per helper, opened lazily by openDatabase and closed at the end of every
         * query, so each loader call reopens the file. As an inner class, the helper reports
         * progress through the enclosing task and fills its static lists.
         */
        private SQLiteDatabase database = null;
        private Context context;

        public DatabaseHelper(Context c) {

            // The name and version go to SQLiteOpenHelper, but the queries below open the file
            // with SQLiteDatabase.openDatabase rather than getReadableDatabase or
            // getWritableDatabase, so these queries do not trigger onCreate or onUpgrade.
            super(c, GeneralConst.DB_NAME, null, GeneralConst.DB_VERSION);
            context = c;
            Log.d("LOG_TAG", "== DatabaseHelper(Context context)");
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.d("LOG_TAG", "== onCreate(SQLiteDatabase db)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        //**********************************************************************************************
        // Opening the DB file
        public void openDatabase() {
            // The path comes from getDatabasePath for the fixed file name and is published in
            // GeneralValues.dbPath before opening. The file must already exist, since
            // OPEN_READWRITE without a create flag throws when it cannot be opened, and each
            // caller's catch absorbs that exception.
            String outFileName = context.getDatabasePath("FamilyTree.s3db").getPath();
            GeneralValues.dbPath = outFileName;
            Log.d("LOG_TAG", "== openDatabase() == " + outFileName);

            // An already open connection is reused rather than opened a second time.
            if ((database == null) || (!database.isOpen())) {
                database = SQLiteDatabase.openDatabase(GeneralValues.dbPath, null, SQLiteDatabase.OPEN_READWRITE);
            }
        }

        //**********************************************************************************************
        // Closing the DB file
        public void closeDatabase() {
            Log.d("LOG_TAG", "== closeDatabase()");
            // The field keeps the closed object; the next openDatabase sees isOpen() as false and
            // opens a fresh connection.
            if (database != null) database.close();
        }

        //**********************************************************************************************
        public void getListFamily() {

            // Loads every Family row into the static familys list, reading column 0 as an int and
            // columns 1–11 as strings, so the table needs at least 12 columns in that order or the
            // read throws.
            Log.d("LOG_TAG", "== getListFamily()");

            try {
                openDatabase();

                familys.clear();

                Cursor cursor = database.rawQuery("SELECT * FROM Family", null);
                // countView is the divisor, and the counter is incremented before use, so with 4
                // rows the percentage reads 25, 50, 75, 100. With no rows isAfterLast is already
                // true and the division never runs.
                countView = cursor.getCount();
                cursor.moveToFirst();

                int i = 0;
                while (!cursor.isAfterLast()) {

                    // Update the progress
                    i++;
                    publishProgress(mResources.getString(R.string.task_familys, (i * 100) / countView));

                    DBFamily dbFamily = new DBFamily(cursor.getInt(0), cursor.getString(1),
                            cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6),
                            cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11));
                    familys.add(dbFamily);

                    cursor.moveToNext();
                }
                cursor.close();
                closeDatabase();

            } catch (Exception e) {
                // A failure leaves familys holding the rows read so far; the error is only
                // printed.
                e.printStackTrace();
            }
            Log.d("LOG_TAG", "== doInBackground = " + familys.size());
        }

        //**********************************************************************************************
        public void getListPerson() {

            Log.d("LOG_TAG", "== getListPerson()");

            try {
                openDatabase();
                persons.clear();
                // Reads every Person row into the static persons list, mapping 26 columns by
                // position onto DBPerson with columns 0, 1 and 3 as ints and the rest as strings.
                Cursor cursor = database.rawQuery("SELECT * FROM Person", null);
                countView = cursor.getCount();
                cursor.moveToFirst();

                int i = 0;
                while (!cursor.isAfterLast()) {

                    // Update the progress
                    i++;
                    // Same percentage scheme as getListFamily, under the task_persons message.
                    publishProgress(mResources.getString(R.string.task_persons, (i * 100) / countView));

                    DBPerson dbPerson = new DBPerson(cursor.getInt(0), cursor.getInt(1),
                            cursor.getString(2), cursor.getInt(3), cursor.getString(4),
                            cursor.getString(5), cursor.getString(6), cursor.getString(7),
                            cursor.getString(8), cursor.getString(9), cursor.getString(10),
                            cursor.getString(11), cursor.getString(12), cursor.getString(13),
                            cursor.getString(14), cursor.getString(15), cursor.getString(16),
                            cursor.getString(17), cursor.getString(18), cursor.getString(19),
                            cursor.getString(20), cursor.getString(21), cursor.getString(22),
                            cursor.getString(23), cursor.getString(24), cursor.getString(25));
                    persons.add(dbPerson);

                    cursor.moveToNext();
                }
                cursor.close();
                closeDatabase();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // cnt_persons is set outside the try, so it matches the list length even when loading
            // stopped part-way.
            cnt_persons = persons.size();
            Log.d("LOG_TAG", "== getListPerson() = " + persons.size());
        }

        //**********************************************************************************************
        public DBPerson getPerson(int ID) {

            // Returns one person by id, or null. When no row matches, moveToFirst fails and the
            // first getInt throws; the catch closes the cursor and the database and returns null,
            // and callers rely on that null to skip broken links.
            DBPerson dbPerson = null;
            Cursor cursor = null;

            try {
                openDatabase();
                cursor = database.rawQuery("SELECT * FROM Person WHERE field_Id=" + ID, null);
                cursor.moveToFirst();
                // Same 26-column mapping as getListPerson; if several rows share the id, only the
                // first is used.
                dbPerson = new DBPerson(cursor.getInt(0), cursor.getInt(1),
                        cursor.getString(2), cursor.getInt(3), cursor.getString(4),
                        cursor.getString(5), cursor.getString(6), cursor.getString(7),
                        cursor.getString(8), cursor.getString(9), cursor.getString(10),
                        cursor.getString(11), cursor.getString(12), cursor.getString(13),
                        cursor.getString(14), cursor.getString(15), cursor.getString(16),
                        cursor.getString(17), cursor.getString(18), cursor.getString(19),
                        cursor.getString(20), cursor.getString(21), cursor.getString(22),
                        cursor.getString(23), cursor.getString(24), cursor.getString(25));
                cursor.close();
                closeDatabase();
            } catch (Exception e) {
                e.printStackTrace();
                if (cursor != null) cursor.close();
                closeDatabase();
            }
            return dbPerson;
        }

        //**********************************************************************************************
        public  List<DBFather> getListFather(int itemID) {

            // Parent lookup used by GlobsPerson: Father rows whose person column equals itemID,
            // each read as three ints into a DBFather. An empty list is returned for a person with
            // no father rows, or on an error before the first row.
            List<DBFather> dbFather = new ArrayList<DBFather>();

            try {
                openDatabase();

                Cursor cursor = database.rawQuery("SELECT * FROM Father WHERE field_PersonId=" + itemID, null);
                // The divisor here is GeneralValues.countView, not this task's countView; every
                // relation query overwrites it, so it only holds the size of the latest one.
                GeneralValues.countView = cursor.getCount();
                cursor.moveToFirst();

                int i = 0;
                while (!cursor.isAfterLast()) {

                    // Update the progress
                    i++;
                    // These per-row task_fathers messages interleave with the task_working
                    // progress published by GlobsPerson for each person.
                    publishProgress(mResources.getString(R.string.task_fathers, (i * 100) / GeneralValues.countView));

                    DBFather d = new DBFather(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2));
                    dbFather.add(d);

                    cursor.moveToNext();
                }
                cursor.close();
                closeDatabase();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return dbFather;
        }

        //**********************************************************************************************
        public List<DBMother> getListMother(int itemID) {

            // Same as getListFather, but against the Mother table, returning the mothers recorded
            // for that person.
            List<DBMother> dbMother = new ArrayList<DBMother>();

            try {
                openDatabase();

                Cursor cursor = database.rawQuery("SELECT * FROM Mother WHERE field_PersonId=" + itemID, null);
                GeneralValues.countView = cursor.getCount();
                cursor.moveToFirst();

                int i = 0;
                while (!cursor.isAfterLast()) {

                    // Update the progress
                    i++;
                    publishProgress(mResources.getString(R.string.task_mothers, (i * 100) / GeneralValues.countView));

                    DBMother d = new DBMother(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2));
                    dbMother.add(d);

                    cursor.moveToNext();
                }
                cursor.close();
                closeDatabase();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return dbMother;
        }

        //**********************************************************************************************
        public  List<DBFather> getChildFather(int itemID) {

            // Reverse lookup used by GlobPerson: Father rows whose father column equals itemID, so
            // each row's person id names one child of that man.
            List<DBFather> dbFather = new ArrayList<DBFather>();

            try {
                openDatabase();

                Cursor cursor = database.rawQuery("SELECT * FROM Father WHERE field_FatherId=" + itemID, null);
                GeneralValues.countView = cursor.getCount();
                cursor.moveToFirst();

                int i = 0;
                while (!cursor.isAfterLast()) {

                    // Update the progress
                    i++;
                    publishProgress(mResources.getString(R.string.task_fathers, (i * 100) / GeneralValues.countView));

                    DBFather d = new DBFather(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2));
                    dbFather.add(d);

                    cursor.moveToNext();
                }
                cursor.close();
                closeDatabase();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return dbFather;
        }

        //**********************************************************************************************
        public  List<DBMother> getChildMother(int itemID) {

            // Same reverse lookup against the Mother table: rows whose mother column equals itemID
            // name her children.
            List<DBMother> dbMothers = new ArrayList<DBMother>();

            try {
                openDatabase();

                Cursor cursor = database.rawQuery("SELECT * FROM Mother WHERE field_MotherId=" + itemID, null);
                GeneralValues.countView = cursor.getCount();
                cursor.moveToFirst();

                int i = 0;
                while (!cursor.isAfterLast()) {

                    i++;
                    publishProgress(mResources.getString(R.string.task_mothers, (i * 100) / GeneralValues.countView));

                    DBMother dbMother = new DBMother(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2));
                    dbMothers.add(dbMother);

                    cursor.moveToNext();
                }
                cursor.close();
                closeDatabase();
            } catch (Exception e) {
                // Errors are printed and the rows read so far are returned, so GlobPerson simply
                // visits fewer children.
                e.printStackTrace();
            }
            return dbMothers;
        }
    }

    //**********************************************************************************************
    public void toast(String message)
    {
    }
}
