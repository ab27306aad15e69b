package org.zenladex.treesfamilies;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;

/** Imports a GEDCOM file and stores families, persons and their links in the database. */
public final class TaskGedImp extends AsyncTask<Void, String, Boolean> {

    /**
     * Supplies every progress message and the localized words placed before qualified dates
     * (before, after, between, and).
     */
    protected final Resources mResources;
    // Members
    private IProgressTracker mProgressTracker;
    /**
     * Last progress text, kept so that a tracker attached later through setProgressTracker is
     * shown the current state at once.
     */
    private String mProgressMessage;
    /**
     * Null while the task runs; onPostExecute sets it, and a non-null value tells a tracker
     * attached afterwards that the task already finished.
     */
    private Boolean mResult;
    /**
     * Full path of the GEDCOM file to read; its parent directory becomes getDirectoryGED.
     */
    private String sourceFile ;

    /**
     * Directory holding the GEDCOM file, set in doInBackground; getPictures looks there by file
     * name for a photo whose given path is missing or rejected by isAppPrivateFile.
     */
    private static String getDirectoryGED ;

    /**
     * The first progress message is the starting text, so setProgressTracker has something to show
     * before doInBackground publishes anything.
     */
    public TaskGedImp(Resources resources, Context context, String srcFile) {
        mResources = resources;
        mContext = context;
        sourceFile = srcFile;
        mProgressMessage = resources.getString(R.string.task_starting);

    }
     /**
      * Passing null detaches the tracker; attaching replays the last message and, if onPostExecute
      * has already stored mResult, calls onComplete at once, so completion is not lost when the
      * tracker arrives after the task ended.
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
     * AsyncTask calls this instead of onPostExecute after a cancel, so mResult stays null and no
     * tracker is told onComplete for a cancelled run.
     */
    @Override
    protected void onCancelled() {
        mProgressTracker = null;
    }

    /**
     * Runs on the UI thread for each publishProgress call; only the first value is used, and it is
     * remembered even when no tracker is attached.
     */
    @Override
    protected void onProgressUpdate(String... values) {
        mProgressMessage = values[0];

        if (mProgressTracker != null)
            mProgressTracker.onProgress(mProgressMessage);
    }

    // Before start task
    @Override
    protected void onPreExecute() {

        // listFamily holds distinct surnames; listFamilyid and the other person lists below are
        // parallel, one slot per INDI record, appended when the record starts so that index Cur
        // addresses the same person in all of them.
        listFamily    = new ArrayList<String>();
        listFamilyid  = new ArrayList<Integer>();
        listBirth     = new ArrayList<String>();
        listDeath     = new ArrayList<String>();
        listMans      = new ArrayList<String>();
        listGender    = new ArrayList<Integer>();
        listFather    = new ArrayList<String>();
        listMother    = new ArrayList<String>();
        listPlaceb    = new ArrayList<String>();
        listPlaced    = new ArrayList<String>();
        listPlacel    = new ArrayList<String>();
        listPlacet    = new ArrayList<String>();
        listMapsb     = new ArrayList<String>();
        listMapsd     = new ArrayList<String>();
        listMapsl     = new ArrayList<String>();
        listMapst     = new ArrayList<String>();
        listWife      = new ArrayList<String>();
        listNati      = new ArrayList<String>();
        listOccu      = new ArrayList<String>();
        listCall      = new ArrayList<String>();
        listEmail     = new ArrayList<String>();
        listEducat    = new ArrayList<String>();
        listRelig     = new ArrayList<String>();
        listNote      = new ArrayList<String>();
        listFoto      = new ArrayList<String>();
        listChange    = new ArrayList<String>();

        // indi_id holds each person's zero-based position and indi_indi the number
        // GeneralUtils.strNumBetween extracts from the record's cross-reference, so a reference in
        // a FAM or NOTE line can be mapped back to a list index.
        indi_id    = new ArrayList<Integer>();
        indi_indi  = new ArrayList<Integer>();
        indi_famc  = new ArrayList<Integer>();
        indi_fams  = new ArrayList<Integer>();
        indi_note  = new ArrayList<Integer>();
        pfam_id    = new ArrayList<Integer>();
        pfam_father= new ArrayList<Integer>();
        pfam_mother= new ArrayList<Integer>();
        pfam_childr= new ArrayList<Integer>();
        pchi_id    = new ArrayList<Integer>();
        pchi_childr= new ArrayList<Integer>();


        // Link lists work in pairs: entry j of a child list and entry j of its parent or spouse
        // list together form one link.
        listFChildId = new ArrayList<Integer>();
        listFatherId = new ArrayList<Integer>();
        listMChildId = new ArrayList<Integer>();
        listMotherId = new ArrayList<Integer>();
        listSChildId = new ArrayList<Integer>();
        listSpouseId = new ArrayList<Integer>();
        listWedding  = new ArrayList<String>();
        listPlacew   = new ArrayList<String>();
        listMapsw    = new ArrayList<String>();

        // go_indi stays false until the first INDI record, so CONT and CONC text met before any
        // person is not appended to notes.
        go_indi = false;

        // cnt sums the bytes read so far and is the numerator of the reading percentage.
        cnt = 0;

        // Cur and Notei start at -1, meaning no current person and no person owning the current
        // NOTE record; notes collects note text until it is flushed into listNote.
        notes = "";
        Cur = -1;
        Notei = -1;
        maps = false;
        changes = "";
        sWeddin = "";
        sPlacew = "";
        sMapsw = "";
        // Event flags start cleared so the first DATE, PLAC or coordinate lines are not routed to
        // an event before one has been opened.
        birt = false;
        dead = false;
        marr = false;
        resi = false;
        buri = false;
        chan = false;
        obje = false;
    }

    /**
     * Used to open the database in SaveSQliteGrid and to locate the app's data directory in
     * isAppPrivateFile.
     */
    private Context mContext;
    /**
     * Created anew in SaveSQliteGrid, which clears the database before inserting anything.
     */
    private DatabaseHelper dbHelper ;

    /**
     * Distinct surnames in first-seen order; a person's listFamilyid value is the one-based
     * position of their surname in this list.
     */
    public static ArrayList<String> listFamily;
    public static ArrayList<Integer> listFamilyid;
    public static ArrayList<String> listBirth;
    public static ArrayList<String> listDeath;
    public static ArrayList<String> listMans;
    /**
     * 0 when no usable SEX line was read, 1 for M and 2 for F.
     */
    public static ArrayList<Integer> listGender;
    /**
     * Display names of each person's father and mother, copied from listMans when a CHIL line of a
     * family record links them.
     */
    public static ArrayList<String> listFather;
    public static ArrayList<String> listMother;
    /**
     * listPlaceb, listPlaced, listPlacel and listPlacet receive the PLAC text of BIRT, DEAT, RESI
     * and BURI events, taken from the raw line with its case kept.
     */
    public static ArrayList<String> listPlaceb;
    public static ArrayList<String> listPlaced;
    public static ArrayList<String> listPlacel;
    public static ArrayList<String> listPlacet;
    /**
     * listMapsb, listMapsd, listMapsl and listMapst receive coordinates of BIRT, DEAT, RESI and
     * BURI events in the form [lat|long], built from level-4 LATI and LONG lines.
     */
    public static ArrayList<String> listMapsb;
    public static ArrayList<String> listMapsd;
    public static ArrayList<String> listMapsl;
    public static ArrayList<String> listMapst;
    /**
     * Colon-separated names of each person's spouses, each optionally followed by a marriage
     * suffix; InsertSpouse appends to it and searches it to avoid listing the same spouse twice.
     */
    public static ArrayList<String> listWife;
    public static ArrayList<String> listNati;
    public static ArrayList<String> listOccu;
    public static ArrayList<String> listCall;
    public static ArrayList<String> listEmail;
    public static ArrayList<String> listEducat;
    public static ArrayList<String> listRelig;
    /**
     * Note text per person, from inline NOTE, CONT and CONC lines or from a separate NOTE record
     * whose number is kept in indi_note.
     */
    public static ArrayList<String> listNote;
    /**
     * Base64 text of a photo resized to 128 by 128, set by getPictures for the person being
     * parsed.
     */
    public static ArrayList<String> listFoto;
    /**
     * Change stamp per person built from a level-3 TIME line under CHAN; since changes is empty at
     * that point, a time of 12:30:00 is stored as [|12:30:00].
     */
    public static ArrayList<String> listChange;

    /**
     * indi_famc and indi_fams keep the FAMC and FAMS numbers of each person and indi_note the
     * number of a referenced NOTE record; all three default to -1.
     */
    public static ArrayList<Integer> indi_id;
    public static ArrayList<Integer> indi_indi;
    public static ArrayList<Integer> indi_famc;
    public static ArrayList<Integer> indi_fams;
    public static ArrayList<Integer> indi_note;

    public static ArrayList<Integer> pfam_id;
    public static ArrayList<Integer> pfam_father;
    public static ArrayList<Integer> pfam_mother;
    public static ArrayList<Integer> pfam_childr;
    public static ArrayList<Integer> pchi_id;
    public static ArrayList<Integer> pchi_childr;

    /**
     * Father and mother pairs hold zero-based person indexes, while listSChildId and listSpouseId
     * receive one-based values from InsertSpouse.
     */
    public static ArrayList<Integer> listFChildId;
    public static ArrayList<Integer> listFatherId;
    public static ArrayList<Integer> listMChildId;
    public static ArrayList<Integer> listMotherId;
    public static ArrayList<Integer> listSChildId;
    public static ArrayList<Integer> listSpouseId;
    /**
     * One entry per spouse link, kept in step with listSChildId and listSpouseId: marriage date,
     * place and coordinates as they were when InsertSpouse ran.
     */
    public static ArrayList<String> listWedding;
    public static ArrayList<String> listPlacew;
    public static ArrayList<String> listMapsw;

    /**
     * Set from the level-1 DATE and CHAR lines of the HEAD record.
     */
    private static String fd,code_char ;
    /**
     * Which level-0 record the parser is inside; each flag is recomputed from recordTag on every
     * level-0 line, so at most one of them is true.
     */
    private static boolean indi,fam,head ;
    /**
     * Of birt, dead, chan, obje, marr, resi and buri at most one is true, because every line that
     * sets one clears the others; it routes the following level 2 to 4 lines. maps is set by a
     * level-3 MAP line and cleared once LONG has been read.
     */
    private static boolean birt,dead,chan,obje,marr,resi,buri,note,go_indi,maps;
    /**
     * value is scratch text reused by many steps; when getPictures is called from doInBackground
     * it holds the same path as the filesource argument.
     */
    private static String value,changes ;
              private static String placeb,placed,placel,placet,mapsb,mapsd,mapsl,mapst;
    private static String wife,notes ;
    /**
     * Index of the person record being parsed, -1 before the first INDI; every per-person list is
     * written at this index.
     */
    private static int Cur = -1 ;
    /**
     * Person index owning the NOTE record being read, or -1 when its number matched no person;
     * decides where accumulated notes are stored.
     */
    private static int Notei = -1 ;
    /**
     * father and mother hold the HUSB and WIFE reference numbers of the current family, -1 until
     * read; childr first holds a CHIL reference and is then replaced by the child's index.
     */
    private static int father,mother,childr,imother,ifather,ii,id,f_Id,m_Id,c_Id,tagPos,spacePos;
    /**
     * Positions of '[', '|' and ']' used to detect coordinates appended to a place string.
     */
    private static int openBracket,pipePos,closeBracket;
    /**
     * buf is the raw line and line its upper-cased, trimmed copy; tags are searched in line but
     * most values are cut from buf, so values keep their original case.
     */
    private static String line,buf,person,rest,firstDate,secondDate ;
    /**
     * Holds up to four space-separated parts of the date being converted by DateFromStr.
     */
    private static String[] dmy = {"   ","   ","   ","   "};
    private static String foto64 ;
    private static String husband ;
    private static boolean found ;
    private static boolean trlr ;
    /**
     * counter is the file size in bytes while reading, then the size of each list while saving;
     * both percentages are cnt or i times 100 divided by it.
     */
    private static long cnt,counter;

    /**
     * Marriage date, place and coordinates of the current FAM record, held until InsertSpouse
     * copies them into the spouse lists and clears them.
     */
    private static String sWeddin,sPlacew,sMapsw ;

    // Methods on run task
    @Override
    protected Boolean doInBackground(Void... arg0) {

        // Declared outside the try so the finally block can close the stream on every path,
        // including the early return on cancel.
        FileInputStream fin = null;
        InputStreamReader insReader ;

        try {

            // A missing file ends the task with false without showing any message.
            File fx =  new File(sourceFile);
            if (!fx.exists())
                return false;
            getDirectoryGED = fx.getParent();

            fin = new FileInputStream(fx);
            // A non-blank GeneralValues.nameCharSet selects the decoding; otherwise the platform
            // default charset is used.
            if (GeneralValues.nameCharSet.trim().length() > 0)
                insReader = new InputStreamReader(fin,GeneralValues.nameCharSet);
            else
                insReader = new InputStreamReader(fin);

            BufferedReader reader = new BufferedReader(insReader);
            // File length in bytes is the progress denominator; a zero-length file never enters
            // the loop because readLine returns null at once.
            counter  = fx.length();

            while ((buf=reader.readLine()) != null) {
                // Cancellation is checked once per line and returns before SaveSQliteGrid, so a
                // cancelled import writes nothing to the database.
                if (isCancelled()) return false;

                // Counts the line's bytes without its line break; for example after 500 bytes of a
                // 2000-byte file the message carries 500*100/2000 = 25.
                cnt = cnt + buf.getBytes().length;
                publishProgress(mResources.getString(R.string.task_working,cnt*100/counter));

                // Upper-casing and trimming make the first character the GEDCOM level number and
                // let tags match regardless of case.
                line = buf.toUpperCase().trim();

                // Blank lines are skipped before substring(0,1) is called, which would otherwise
                // throw on an empty string.
                if (line.length() < 1)
                    continue ;

                // Lines with a level other than 0 fill the current record; level-0 lines, handled
                // in the final else, start a new record.
                if (!line.substring(0,1).equalsIgnoreCase("0")) {

                    // Level 1 carries header fields, person facts and events, family members, or
                    // continuation lines of a NOTE record, depending on the record flag.
                    if (line.substring(0,1).equalsIgnoreCase("1")) {

                        if (head) {

                            // Values start five characters after the tag, skipping the four-letter
                            // tag and the space after it.
                            if (line.indexOf("DATE") != -1) {
                                tagPos = line.indexOf("DATE") ;
                                fd = buf.substring(tagPos + 5) ;
                            } else
                            if (line.indexOf("CHAR") != -1) {
                                tagPos = line.indexOf("CHAR") ;
                                code_char = buf.substring(tagPos + 5).toUpperCase().trim();
                            }

                        } else

                        if (indi) {
                            // Every level-1 line inside a person closes any open event, so later
                            // level-2 DATE and PLAC lines apply only to an event opened just
                            // before them.
                            marr = false;
                            birt = false;
                            chan = false;
                            dead = false;
                            obje = false;
                            resi = false;
                            buri = false;

                            // Each tag test also requires the tag to start before index 4, where a
                            // level digit, one space and the tag sit, so a tag word inside a value
                            // is not taken for the tag.
                            if (line.indexOf("NAME") != -1 && line.indexOf("NAME") < 4) {
                                tagPos = line.indexOf("NAME");
                                // The surname is the text between slashes: for '1 NAME John
                                // /Smith/' person is ' John /Smith/', value is 'Smith/' before
                                // strDeleteAll, and the stored name becomes 'Smith John'. Without
                                // a slash value stays empty, so such persons share a family entry
                                // with an empty surname.
                                person = buf.substring(tagPos + 4);
                                value = "";
                                tagPos = person.indexOf("/");
                                if (tagPos != -1) {
                                    value = person.substring(tagPos + 1).trim();
                                    value = GeneralUtils.strDeleteAll(value, '/').trim();
                                    if (value.trim().length() <= 0)
                                        person = person.substring(0,tagPos-1).trim();
                                    else
                                        person = value + " " + person.substring(0,tagPos-1).trim();
                                }

                                //------- Family Sorting --------
                                tagPos = listFamily.indexOf(value) ;
                                // listFamilyid is one-based: a new surname gets the new list size,
                                // and a surname already found at index 3 gives 4.
                                if (tagPos == -1) {
                                    listFamily.add(value);
                                    listFamilyid.set(Cur, listFamily.size());
                                } else
                                    listFamilyid.set(Cur, tagPos + 1);

                                listMans.set(Cur, person);

                            } else
                            if (line.indexOf("SEX") != -1 && line.indexOf("SEX") < 4) {
                                // Only the first letter counts; a value starting with anything
                                // other than M or F leaves gender at 0.
                                tagPos = line.indexOf("SEX") ;
                                value = line.substring(tagPos + 3).trim() ;
                                if (value.trim().length() > 0) {
                                    if (value.substring(0,1).equalsIgnoreCase("M"))
                                        listGender.set(Cur,1);
                                    if (value.substring(0,1).equalsIgnoreCase("F"))
                                        listGender.set(Cur,2) ;
                                }
                            } else
                            if (line.indexOf("NATI") != -1 && line.indexOf("NATI") < 4) {
                                // NATI, OCCU, EDUC and RELI each take the rest of the raw line
                                // after the tag and one space, with its case kept.
                                tagPos = line.indexOf("NATI") ;
                                listNati.set(Cur,buf.substring(tagPos + 5)) ;
                            } else
                            if (line.indexOf("OCCU") != -1 && line.indexOf("OCCU") < 4) {
                                tagPos = line.indexOf("OCCU");
                                listOccu.set(Cur,buf.substring(tagPos + 5));
                            } else
                            if (line.indexOf("EDUC") != -1 && line.indexOf("EDUC") < 4) {
                                tagPos = line.indexOf("EDUC");
                                listEducat.set(Cur,buf.substring(tagPos + 5));
                            } else
                            if (line.indexOf("RELI") != -1 && line.indexOf("RELI") < 4) {
                                tagPos = line.indexOf("RELI");
                                listRelig.set(Cur,buf.substring(tagPos + 5));
                            } else

                            if (line.indexOf("FAMC") != -1 && line.indexOf("FAMC") < 4) {
                                // The FAMC and FAMS numbers go through Integer.parseInt, whose
                                // NumberFormatException is not among the exceptions caught below,
                                // so it propagates out of doInBackground.
                                tagPos = line.indexOf("FAMC");
                                indi_famc.set(Cur,Integer.parseInt(GeneralUtils.strNumBetween(line.substring(tagPos + 5))));
                            } else
                            if (line.indexOf("FAMS") != -1 && line.indexOf("FAMS") < 4) {
                                tagPos = line.indexOf("FAMS");
                                indi_fams.set(Cur,Integer.parseInt(GeneralUtils.strNumBetween(line.substring(tagPos+5))));
                            } else

                            if (line.indexOf("BIRT") != -1 && line.indexOf("BIRT") < 4) {
                                // Event lines only set flags; their DATE, PLAC and MAP lines
                                // arrive at levels 2 to 4 and are routed by these flags.
                                birt = true;
                                chan = false;
                                dead = false;
                                buri = false;
                                resi = false;
                                marr = false;
                                obje = false;
                            } else
                            if (line.indexOf("CHAN") != -1 && line.indexOf("CHAN") < 4) {
                                chan = true;
                                birt = false;
                                dead = false;
                                buri = false;
                                resi = false;
                                marr = false;
                                obje = false;
                            } else
                            if (line.indexOf("DEAT") != -1 && line.indexOf("DEAT") < 4) {
                                dead = true;
                                birt = false;
                                chan = false;
                                buri = false;
                                resi = false;
                                marr = false;
                                obje = false;
                            } else
                            if (line.indexOf("BURI") != -1 && line.indexOf("BURI") < 4) {
                                buri = true;
                                chan = false;
                                birt = false;
                                dead = false;
                                resi = false;
                                marr = false;
                                obje = false;
                            } else
                            if (line.indexOf("RESI") != -1 && line.indexOf("RESI") < 4) {
                                resi = true;
                                chan = false;
                                birt = false;
                                dead = false;
                                buri = false;
                                marr = false;
                                obje = false;
                            } else
                            if (line.indexOf("OBJE") != -1 && line.indexOf("OBJE") < 4) {
                                obje = true;
                                birt = false;
                                chan = false;
                                dead = false;
                                buri = false;
                                resi = false;
                                marr = false;
                            } else
                            if (line.indexOf("NOTE") != -1 && line.indexOf("NOTE") < 4) {
                                // A NOTE value containing @ is a pointer to a separate NOTE record
                                // and only its number is stored; any other text is appended to
                                // notes with a line break.
                                tagPos = line.indexOf("NOTE");
                                value = line.substring(tagPos+4).trim();
                                if (value.trim().length() > 0) {
                                    if (line.substring(tagPos+5).indexOf("@") != -1) {
                                        indi_note.set(Cur,Integer.parseInt(GeneralUtils.strNumBetween(line.substring(tagPos+5))));
                                    } else
                                        notes = notes + buf.substring(tagPos+5) + "\n";
                                }

                            }

                        } else
                        if (fam) {
                            // HUSB and WIFE numbers stay as GEDCOM reference numbers; they become
                            // person indexes only when a CHIL line or InsertSpouse needs them.
                            if (line.indexOf("HUSB") != -1 && line.indexOf("HUSB") < 4) {
                                tagPos = line.indexOf("HUSB");
                                father = Integer.parseInt(GeneralUtils.strNumBetween(line.substring(tagPos + 5)));
                            } else
                            if (line.indexOf("WIFE") != -1 && line.indexOf("WIFE") < 4) {
                                tagPos = line.indexOf("WIFE");
                                mother = Integer.parseInt(GeneralUtils.strNumBetween(line.substring(tagPos+5)));
                            } else
                            if (line.indexOf("CHIL") != -1 && line.indexOf("CHIL") < 4) {
                                // Each CHIL line links the child to the HUSB and WIFE read so far
                                // in this record, and only to persons already read from earlier
                                // INDI records; a child number that matches no person is skipped.
                                tagPos = line.indexOf("CHIL");
                                childr = Integer.parseInt(GeneralUtils.strNumBetween(line.substring(tagPos+5)));

                                found = false;
                                id = 0;
                                // Linear search of indi_indi; on a match id is the child's
                                // position, which equals its index because indi_id.get(k) is k.
                                while (id < indi_id.size()) {
                                    if (indi_indi.get(id) == childr) {
                                        found = true;
                                        break;
                                    }
                                    id++;
                                }
                                if (found) {
                                    childr = indi_id.get(id);

                                    //------- Link Father / Childr ----------
                                    if (father != -1) {
                                        found = false;
                                        id = 0;
                                        while (id < indi_id.size()) {
                                            if (indi_indi.get(id) == father) {
                                                found = true;
                                                break;
                                            }
                                            id++;
                                        }
                                        if (found) {
                                            // The father's display name is copied to the child,
                                            // and the pair is recorded only once, so a repeated
                                            // CHIL line adds no second link.
                                            listFather.set(childr,listMans.get(indi_id.get(id)));
                                            id = indi_id.get(id);

                                            // found is reused with the opposite meaning here: it
                                            // stays true only when the child and father pair is
                                            // not yet in the lists.
                                            found = true ;
                                            for (int j=0; j<listFatherId.size(); j++) {
                                                if (listFChildId.get(j) == childr)
                                                    if (listFatherId.get(j) == id) {
                                                        found = false ;
                                                        break ;
                                                    }
                                            }
                                            if (found) {
                                                listFChildId.add(childr);
                                                listFatherId.add(id);
                                            }
                                        }
                                    }
                                    //----- Link Mother / Childr ----------
                                    if (mother != -1) {
                                        found = false;
                                        id = 0;
                                        while (id < indi_id.size()) {
                                            if (indi_indi.get(id) == mother) {
                                                found = true ;
                                                break ;
                                            }
                                            id++;
                                        }
                                        if (found) {
                                            // Same steps as for the father: copy the mother's name
                                            // to the child and record the pair once.
                                            listMother.set(childr,listMans.get(indi_id.get(id)));
                                            id = indi_id.get(id);

                                            found = true ;
                                            for (int j=0; j<listMotherId.size(); j++) {
                                                if (listMChildId.get(j) == childr)
                                                    if (listMotherId.get(j) == id) {
                                                        found = false ;
                                                        break ;
                                                    }
                                            }
                                            if (found) {
                                                listMChildId.add(childr);
                                                listMotherId.add(id);
                                            }
                                        }
                                    }
                                }

                            } else
                            if (line.indexOf("MARR") != -1 && line.indexOf("MARR") < 4) {
                                // marr sends the following level-2 DATE and PLAC lines and level-4
                                // coordinates into sWeddin, sPlacew and sMapsw.
                                marr = true;
                                obje = false;
                                birt = false;
                                chan = false;
                                dead = false;
                                buri = false;
                                resi = false;
                            }

                        } else
                        if (note && go_indi) {
                            // Continuation lines of a separate NOTE record extend notes: CONT
                            // starts a new line, CONC joins directly; the length test skips a bare
                            // '1 CONT' of six characters.
                            if (line.indexOf("CONT") != -1 && line.indexOf("CONT") < 4) {
                                tagPos = line.indexOf("CONT");
                                if (line.trim().length() > 6)
                                    notes = notes + buf.substring(tagPos+5) + "\n";
                            } else
                            if (line.indexOf("CONC") != -1 && line.indexOf("CONC") < 4) {
                                tagPos = line.indexOf("CONC");
                                if (line.trim().length() > 6)
                                    notes = notes + buf.substring(tagPos+5) ;
                            }
                        }

                    } else
                    if (line.substring(0,1).equalsIgnoreCase("2")) {
                        if (indi) {

                            // Date qualifiers EST, CIR and ABT are removed; BEF, AFT and BET get a
                            // localized prefix, so 'BET 1900 AND 1910' becomes the between word,
                            // 1900, the and word, 1910. value comes from the upper-cased line,
                            // which is why DateFromStr matches month names ignoring case.
                            if (birt) {
                                if (line.trim().indexOf("DATE") != -1 && line.trim().indexOf("DATE") < 4) {
                                    tagPos = line.trim().indexOf("DATE");
                                    value = line.substring(tagPos+4).trim();
                                    if (value.trim().length() > 0) {
                                        value = value.replaceAll("EST","") ;
                                        value = value.replaceAll("CIR","") ;
                                        value = value.replaceAll("ABT","") ;

                                        if (value.indexOf("BEF") != -1) {
                                            tagPos = value.indexOf("BEF") ;
                                            rest = value.substring(tagPos + 3).trim() ;
                                            listBirth.set(Cur,mResources.getString(R.string.code_gedcom_before) + " " + DateFromStr(rest));
                                        }
                                        else if (value.indexOf("AFT") != -1) {
                                            tagPos = value.indexOf("AFT") ;
                                            rest = value.substring(tagPos + 3).trim() ;
                                            listBirth.set(Cur,mResources.getString(R.string.code_gedcom_after) + " " + DateFromStr(rest));
                                        }
                                        else if (value.indexOf("BET") != -1) {
                                            tagPos = value.indexOf("BET") ;
                                            rest = value.substring(tagPos + 3).trim() ;

                                            if (rest.indexOf("AND") != -1) {
                                                tagPos = rest.indexOf("AND") ;
                                                firstDate = rest.substring(0,tagPos).trim();
                                                secondDate = rest.substring(tagPos + 3).trim();
                                                listBirth.set(Cur, mResources.getString(R.string.code_gedcom_between) + " " + DateFromStr(firstDate) + " " + mResources.getString(R.string.code_gedcom_and) + " " + DateFromStr(secondDate));
                                            } else
                                                listBirth.set(Cur,mResources.getString(R.string.code_gedcom_between) + " " + DateFromStr(rest));

                                        } else
                                            listBirth.set(Cur,DateFromStr(value.trim()));
                                    }
                                } else
                                if (line.trim().indexOf("PLAC") != -1 && line.trim().indexOf("PLAC") < 4) {
                                    // Place text is cut from the raw line; when it ends with
                                    // '[lat|long]', SaveSQliteGrid later splits the coordinates
                                    // off.
                                    tagPos = line.trim().indexOf("PLAC");
                                    if (line.trim().length() > 6)
                                        listPlaceb.set(Cur,buf.substring(tagPos+5));
                                }
                            } else

                            if (dead) {
                                // Same qualifier handling as for births, written to listDeath.
                                if (line.trim().indexOf("DATE") != -1 && line.trim().indexOf("DATE") < 4) {
                                    tagPos = line.trim().indexOf("DATE");
                                    value = line.trim().substring(tagPos+4).trim();
                                    if (value.trim().length() > 0) {
                                        value = value.replaceAll("EST","") ;
                                        value = value.replaceAll("CIR","") ;
                                        value = value.replaceAll("ABT","") ;

                                        if (value.indexOf("BEF") != -1) {
                                            tagPos = value.indexOf("BEF") ;
                                            rest = value.substring(tagPos + 3).trim() ;
                                            listDeath.set(Cur,mResources.getString(R.string.code_gedcom_before) + " " + DateFromStr(rest));
                                        }
                                        else if (value.indexOf("AFT") != -1) {
                                            tagPos = value.indexOf("AFT") ;
                                            rest = value.substring(tagPos + 3).trim() ;
                                            listDeath.set(Cur,mResources.getString(R.string.code_gedcom_after) + " " + DateFromStr(rest));
                                        }
                                        else if (value.indexOf("BET") != -1) {
                                            tagPos = value.indexOf("BET") ;
                                            rest = value.substring(tagPos + 3).trim() ;
                                            if (rest.indexOf("AND") != -1) {
                                                tagPos = rest.indexOf("AND") ;
                                                firstDate = rest.substring(0,tagPos).trim();
                                                secondDate = rest.substring(tagPos + 3).trim();
                                                listDeath.set(Cur, mResources.getString(R.string.code_gedcom_between) + " " + DateFromStr(firstDate) + " " + mResources.getString(R.string.code_gedcom_and) + " " + DateFromStr(secondDate));
                                            } else
                                                listDeath.set(Cur,mResources.getString(R.string.code_gedcom_between) + " " + DateFromStr(rest));

                                        } else
                                            listDeath.set(Cur,DateFromStr(value.trim()));
                                    }
                                } else
                                if (line.trim().indexOf("PLAC") != -1 && line.trim().indexOf("PLAC") < 4) {
                                    tagPos = line.trim().indexOf("PLAC");
                                    if (line.trim().length() > 6)
                                        listPlaced.set(Cur,buf.substring(tagPos+5));
                                }

                            } else
                            if (resi) {
                                // Residence and burial events keep only their place; their
                                // coordinates come from the level-4 branch.
                                if (line.trim().indexOf("PLAC") != -1 && line.trim().indexOf("PLAC") < 4) {
                                    tagPos = line.trim().indexOf("PLAC");
                                    if (line.trim().length() > 6)
                                        listPlacel.set(Cur,buf.substring(tagPos+5)) ;
                                }
                            } else
                            if (buri) {
                                if (line.trim().indexOf("PLAC") != -1 && line.trim().indexOf("PLAC") < 4) {
                                    tagPos = line.trim().indexOf("PLAC");
                                    if (line.trim().length() > 6)
                                        listPlacet.set(Cur, buf.substring(tagPos+5));
                                }
                            } else
                            if (obje) {
                                // The text after FILE is the photo path; the destination reuses
                                // line and is named after the person's one-based index, so index 4
                                // gives fotoPath + '5.jpg'.
                                tagPos = line.indexOf("FILE");
                                value = buf.substring(tagPos+4).trim() ;

                                if (value.trim().length() > 0) {
                                    line = GeneralValues.fotoPath + (Cur+1) + ".jpg" ;
                                    getPictures(value,line);
                                }
                            }
                        }
                        // Marriage dates use the same qualifier handling as births but are held in
                        // sWeddin until InsertSpouse stores them.
                        if (fam) {
                            if (marr) {
                                if (line.trim().indexOf("DATE") != -1 && line.trim().indexOf("DATE") < 4) {
                                    tagPos = line.trim().indexOf("DATE") ;
                                    value = line.substring(tagPos+4).trim();
                                    if (value.trim().length() > 0) {
                                        value = value.replaceAll("EST","") ;
                                        value = value.replaceAll("CIR","") ;
                                        value = value.replaceAll("ABT","") ;

                                        if (value.indexOf("BEF") != -1) {
                                            tagPos = value.indexOf("BEF") ;
                                            rest = value.substring(tagPos + 3).trim() ;
                                            sWeddin = mResources.getString(R.string.code_gedcom_before) + " " + DateFromStr(rest);
                                        }
                                        else if (value.indexOf("AFT") != -1) {
                                            tagPos = value.indexOf("AFT") ;
                                            rest = value.substring(tagPos + 3).trim() ;
                                            sWeddin = mResources.getString(R.string.code_gedcom_after) + " " + DateFromStr(rest);
                                        }
                                        else if (value.indexOf("BET") != -1) {
                                            tagPos = value.indexOf("BET") ;
                                            rest = value.substring(tagPos + 3).trim() ;
                                            if (rest.indexOf("AND") != -1) {
                                                tagPos = rest.indexOf("AND") ;
                                                firstDate = rest.substring(0,tagPos).trim();
                                                secondDate = rest.substring(tagPos + 3).trim();
                                                sWeddin = mResources.getString(R.string.code_gedcom_between) + " " + DateFromStr(firstDate) + " " + mResources.getString(R.string.code_gedcom_and) + " " + DateFromStr(secondDate);
                                            } else
                                                sWeddin = mResources.getString(R.string.code_gedcom_between) + " " + DateFromStr(rest);

                                        } else
                                            sWeddin = DateFromStr(value.trim());
                                    }
                                } else
                                if (line.trim().indexOf("PLAC") != -1 && line.trim().indexOf("PLAC") < 4) {
                                    tagPos = line.trim().indexOf("PLAC");
                                    if (line.trim().length() > 6)
                                        sPlacew = buf.substring(tagPos+5);
                                }
                            }
                        } else {
                            // This else pairs with if (fam), so it also runs for person records:
                            // level-2 CONT and CONC lines under an inline person NOTE are appended
                            // here.
                            if (line.trim().indexOf("CONT") != -1 && line.trim().indexOf("CONT") < 4 && go_indi) {
                                tagPos = line.trim().indexOf("CONT");
                                if (line.trim().length() > 6)
                                    notes = notes + buf.substring(tagPos+5) +"\n";
                            } else
                            if (line.trim().indexOf("CONC") != -1 && line.trim().indexOf("CONC") < 4 && go_indi) {
                                tagPos = line.trim().indexOf("CONC");
                                if (line.trim().length() > 6)
                                    notes = notes + buf.substring(tagPos+5) ;
                            }
                        }
                    } else
                    if (line.substring(0,1).equalsIgnoreCase("3")) {
                        if (line.indexOf("MAP") != -1 && line.indexOf("MAP") < 4) {

                            // All four scratch coordinate strings are cleared, not only the one
                            // for the current event; values already stored in the lists are
                            // untouched.
                            mapsb  = "";
                            mapsl  = "";
                            mapsd = "";
                            mapst  = "";
                            maps  = true;
                        } else
                        if (line.indexOf("TIME") != -1 && line.indexOf("TIME") < 4) {
                            if (chan) {
                                tagPos = line.indexOf("TIME") ;
                                if ((tagPos != -1) && (buf.length() > tagPos+5)) {
                                    // Example: a TIME of 08:15:00 with changes empty stores
                                    // [|08:15:00], and changes is emptied again for the next
                                    // person.
                                    changes = "[" + changes + "|" + buf.substring(tagPos+5) + "]";
                                    listChange.set(Cur,changes);
                                    changes = "";
                                }
                            }
                        }
                    } else

                    if (line.substring(0,1).equalsIgnoreCase("4") && maps) {
                        // LATI stores the half-built '[lat' at once and LONG completes it as
                        // '[lat|long]' and clears maps, so further level-4 lines are ignored until
                        // the next MAP line.
                        if (birt) {
                            tagPos = line.indexOf("LATI") ;
                            if ((tagPos != -1) && (buf.length() > tagPos+5)) {
                                mapsb = "[" + GeneralUtils.strDelNotNumChr(buf.substring(tagPos+5));
                                listMapsb.set(Cur,mapsb);
                            }
                            tagPos = line.indexOf("LONG") ;
                            if ((tagPos != -1) && (buf.length() > tagPos+5)) {
                                mapsb = mapsb + "|" + GeneralUtils.strDelNotNumChr(buf.substring(tagPos+5)) + "]";
                                listMapsb.set(Cur,mapsb);
                                maps  = false;
                            }
                        } else
                        if (dead) {
                            tagPos = line.indexOf("LATI") ;
                            if ((tagPos != -1) && (buf.length() > tagPos+5)) {
                                mapsd = "[" + GeneralUtils.strDelNotNumChr(buf.substring(tagPos+5));
                                listMapsd.set(Cur,mapsd);
                            }
                            tagPos = line.indexOf("LONG") ;
                            if ((tagPos != -1) && (buf.length() > tagPos+5)) {
                                mapsd = mapsd + "|" + GeneralUtils.strDelNotNumChr(buf.substring(tagPos+5)) + "]";
                                listMapsd.set(Cur,mapsd);
                                maps  = false;
                            }
                        } else
                        if (resi) {
                            tagPos = line.indexOf("LATI") ;
                            if ((tagPos != -1) && (buf.length() > tagPos+5)) {
                                mapsl = "[" + GeneralUtils.strDelNotNumChr(buf.substring(tagPos+5));
                                listMapsl.set(Cur,mapsl);
                            }
                            tagPos = line.indexOf("LONG") ;
                            if ((tagPos != -1) && (buf.length() > tagPos+5))  {
                                mapsl = mapsl + "|" + GeneralUtils.strDelNotNumChr(buf.substring(tagPos+5)) + "]";
                                listMapsl.set(Cur,mapsl);
                                maps  = false;
                            }
                        } else
                        if (buri) {
                            tagPos = line.indexOf("LATI") ;
                            if ((tagPos != -1) && (buf.length() > tagPos+5)) {
                                mapst = "[" + GeneralUtils.strDelNotNumChr(buf.substring(tagPos+5));
                                listMapst.set(Cur,mapst);
                            }
                            tagPos = line.indexOf("LONG") ;
                            if ((tagPos != -1) && (buf.length() > tagPos+5)) {
                                mapst = mapst + "|" + GeneralUtils.strDelNotNumChr(buf.substring(tagPos+5)) + "]";
                                listMapst.set(Cur,mapst);
                                maps  = false;
                            }
                        } else
                        if (marr) {
                            // Marriage coordinates only go into sMapsw; InsertSpouse copies them
                            // into listMapsw with the rest of the marriage.
                            tagPos = line.indexOf("LATI") ;
                            if ((tagPos != -1) && (buf.length() > tagPos+5))
                                sMapsw = "[" + GeneralUtils.strDelNotNumChr(buf.substring(tagPos+5));
                            tagPos = line.indexOf("LONG") ;
                            if ((tagPos != -1) && (buf.length() > tagPos+5)) {
                                sMapsw = sMapsw + "|" + GeneralUtils.strDelNotNumChr(buf.substring(tagPos+5)) + "]";
                                maps  = false;
                            }
                        }
                    }

                } else {

                    // TRLR ends reading; lines after it are ignored, but the flush steps after the
                    // loop and the database save still run.
                    tagPos = line.indexOf("TRLR") ;
                    trlr = tagPos != -1 ;
                    if (trlr)
                        break;
                    // recordTag skips an optional @xref@, so '0 @I1@ INDI' gives INDI and '0 HEAD'
                    // gives HEAD.
                    head = recordTag(line).equals("HEAD");

                    //*************** Individuals (Persons) ********************
                    indi = recordTag(line).equals("INDI") ;
                    if (indi) {
                        go_indi = true ;

                        // Pending inline note text of the previous person is stored here only when
                        // no NOTE record owner is set in Notei.
                        if (Cur > -1) {
                            if (Notei == -1 && !notes.isEmpty()) {
                                listNote.set(Cur,notes);
                                notes = "";
                            }
                        }

                        // Cur advances before the slots are appended, so the new slots sit at
                        // index Cur and indi_id.get(k) equals k for every person.
                        Cur++ ;
                        indi_id.add(Cur);
                        // substring(1) drops the level digit before the reference number is
                        // extracted.
                        indi_indi.add(Integer.parseInt(GeneralUtils.strNumBetween(line.substring(1))));
                        indi_famc.add(-1) ;
                        indi_fams.add(-1) ;
                        indi_note.add(-1) ;

                        // Each person list gets exactly one default slot per INDI record; every
                        // later set(Cur, ...) call depends on these slots existing.
                        listFamilyid.add(-1) ;
                        listBirth.add("");
                        listDeath.add("");
                        listMans.add("") ;
                        listGender.add(0) ;
                        listFather.add("") ;
                        listMother.add("") ;
                        listPlaceb.add("");
                        listPlaced.add("");
                        listPlacel.add("");
                        listPlacet.add("");
                        listMapsb.add("");
                        listMapsd.add("");
                        listMapsl.add("");
                        listMapst.add("");
                        listWife.add("");
                        listNati.add("");
                        listOccu.add("");
                        listCall.add("");
                        listEmail.add("");
                        listEducat.add("");
                        listRelig.add("");
                        listNote.add("");
                        listFoto.add("");
                        listChange.add("");
                    }
                    //************** Families (Spouse) ***********************
                    fam  = recordTag(line).equals("FAM");
                    // InsertSpouse first stores the marriage of the previous FAM record, if marr
                    // was set, before father and mother are reset for this one.
                    if (fam) {
                        InsertSpouse() ;
                        father = -1;
                        mother = -1;
                    }

                    //************** Notes ********************************
                    note = recordTag(line).equals("NOTE") ;
                    // Text collected so far goes to the previous NOTE owner or, failing that, the
                    // current person; then this record's owner is found by matching its number
                    // against indi_note, so a NOTE record must follow the persons that point to
                    // it.
                    if (note) {

                        if (Notei > -1 || Cur > -1) {
                            if (!notes.isEmpty()) {
                                listNote.set(Notei > -1 ? Notei : Cur,notes);
                                notes = "";
                            }
                        }

                        Notei = -1 ;
                        // The number of this NOTE record, compared with the numbers stored from
                        // person NOTE pointers.
                        ii = Integer.parseInt(GeneralUtils.strNumBetween(line.substring(1)));

                        id = 0 ;
                        while (id < indi_id.size()) {
                            if (indi_note.get(id) == ii) {
                                Notei = indi_id.get(id);
                                break;
                            }
                            id++;
                        }
                    }
                }
            }

            // The last FAM record has no following FAM to trigger its marriage, so InsertSpouse
            // runs once more; notes still pending go to the NOTE owner or to the last person.
            InsertSpouse();
            if (!notes.isEmpty()) {
                if (Notei > -1)
                    listNote.set(Notei,notes);
                else
                if (Cur > -1)
                    listNote.set(Cur,notes);
            }

            // The guard keeps an empty file from dividing by zero.
            if (counter > 0)
                publishProgress(mResources.getString(R.string.task_working,cnt*100/counter));

            // Database writes start only after the whole file is parsed, so a read error or
            // exception during parsing leaves the database unchanged.
            SaveSQliteGrid () ;
            return true;

        } catch (FileNotFoundException e1) {
            // Read errors end in the false return below; the stream is still closed in finally.
            toast(mResources.getString(R.string.msg_file_not_found) + e1.getMessage());
        } catch (IOException e2) {
            toast(mResources.getString(R.string.msg_error_loading_file) + e2.getMessage());
        } finally {
            if (fin != null)
                try {
                    fin.close();
                } catch (IOException e3) { }
        }

        return false;
    }

    // After run task
    @Override
    protected void onPostExecute(Boolean result) {
        // Storing the result first lets a tracker attached later receive onComplete through
        // setProgressTracker.
        mResult = result;

        if (mProgressTracker != null) {
            // GeneralValues.runFamilys is cleared here only when a tracker is attached at
            // completion.
            GeneralValues.runFamilys = false ;
            mProgressTracker.onComplete();
        }

        // The tracker reference is released once completion has been reported.
        mProgressTracker = null;
    }

    public void toast(String msg) {
    }

    /**
     * Clears the database, then inserts families, persons, father links, mother links and spouse
     * links in that order; each group runs in its own try, so an exception stops only the rest of
     * that group. Parent links add 1 to zero-based person indexes, matching the one-based values
     * InsertSpouse stored and the one-based listFamilyid values.
     */
    public String SaveSQliteGrid () {

        dbHelper = new DatabaseHelper(mContext);
        dbHelper.clear();

        Log.v("=====", "===== dbHelper.insertFamily =====");
        try {
            // counter becomes the list size so each group reports its own percentage; the loop
            // body runs only when the size is positive, so there is no division by zero, and 4
            // families report 0, 25, 50 and 75.
            counter  = listFamily.size() ;
            for (int i = 0; i < listFamily.size(); i++) {
                publishProgress(mResources.getString(R.string.task_familys,i*100/counter));

                // Families are inserted in the order of listFamily, the order that listFamilyid
                // values count from 1.
                dbHelper.insertFamily (listFamily.get(i),"","","","","","","","","","") ;
            }
        } catch (Exception e) {
        }

        Log.v("=====", "===== dbHelper.insertPerson =====");
        try {
            counter  = listMans.size() ;
            for (int i = 0; i < listMans.size(); i++) {
                publishProgress(mResources.getString(R.string.task_persons,i*100/counter));

                 // A place ending in coordinates is split: 'Paris [48.8|2.3]' gives place 'Paris'
                 // and coordinates '[48.8|2.3]', dropping the character before '['; otherwise the
                 // coordinates from level-4 lines are used. openBracket > 0 means a string
                 // starting with '[' is not split.
                 placeb = listPlaceb.get(i) ;
                openBracket = placeb.indexOf("[");
                 pipePos     = placeb.indexOf("|");
                closeBracket= placeb.indexOf("]");
                if ((openBracket > 0) && (pipePos > 0) && (closeBracket > 0) & (openBracket < pipePos) & (pipePos < closeBracket)) {
                    mapsb = placeb.substring(openBracket);
                    placeb = placeb.substring(0,openBracket-1);
                } else
                    mapsb = listMapsb.get(i);


                // Same split for the death place.
                placed = listPlaced.get(i) ;
                openBracket = placed.indexOf("[");
                pipePos     = placed.indexOf("|");
                closeBracket= placed.indexOf("]");
                if ((openBracket > 0) && (pipePos > 0) && (closeBracket > 0) & (openBracket < pipePos) & (pipePos < closeBracket)) {
                    mapsd = placed.substring(openBracket);
                    placed = placed.substring(0,openBracket-1);
                } else
                    mapsd = listMapsd.get(i);

                placel = listPlacel.get(i) ;
                openBracket = placel.indexOf("[");
                pipePos     = placel.indexOf("|");
                closeBracket= placel.indexOf("]");
                if ((openBracket > 0) && (pipePos > 0) && (closeBracket > 0) & (openBracket < pipePos) & (pipePos < closeBracket)) {
                    mapsl = placel.substring(openBracket);
                    placel = placel.substring(0,openBracket-1);
                } else
                    mapsl = listMapsl.get(i);

                placet = listPlacet.get(i) ;
                openBracket = placet.indexOf("[");
                pipePos     = placet.indexOf("|");
                closeBracket= placet.indexOf("]");
                if ((openBracket > 0) && (pipePos > 0) && (closeBracket > 0) & (openBracket < pipePos) & (pipePos < closeBracket)) {
                    mapst = placet.substring(openBracket);
                    placet = placet.substring(0,openBracket-1);
                } else
                    mapst = listMapst.get(i);

                // Persons are inserted in the order of their INDI records, the order on which the
                // +1 index arithmetic of the link loops below is based.
                dbHelper.insertPerson (listFamilyid.get(i),listMans.get(i),listGender.get(i),listBirth.get(i),listDeath.get(i)
                                      ,placeb
                                      ,placed
                                      ,placel
                                      ,placet,mapsb,mapsd,mapsl,mapst,listNati.get(i)
                                      ,listOccu.get(i),listRelig.get(i),listEducat.get(i),listCall.get(i),listEmail.get(i)
                                      ,"","","","",listFoto.get(i),listNote.get(i)) ;
            }
        } catch (Exception e) {
        }

        Log.v("=====", "===== dbHelper.insertFather =====");
        try {
            // For the third person read, index 2, the child or father id passed is 3.
            counter  = listFatherId.size() ;
            for (int i = 0; i < listFatherId.size(); i++) {
                publishProgress(mResources.getString(R.string.task_fathers,i*100/counter));

                c_Id   = listFChildId.get(i) + 1 ;
                f_Id   = listFatherId.get(i) + 1 ;

                dbHelper.insertFather (c_Id,
                                       f_Id) ;
            }
        } catch (Exception e) {
        }

        Log.v("=====", "===== dbHelper.insertMother =====");
        try {
            // Same conversion as for fathers: zero-based indexes plus one.
            counter  = listMotherId.size() ;
            for (int i = 0; i < listMotherId.size(); i++) {
                publishProgress(mResources.getString(R.string.task_mothers,i*100/counter));

                c_Id   = listMChildId.get(i) + 1 ;
                m_Id   = listMotherId.get(i) + 1 ;

                dbHelper.insertMother (c_Id,m_Id);
            }
        } catch (Exception e) {
        }

        Log.v("=====", "===== dbHelper.insertSpouse =====");
        try {
            // Spouse lists already hold one-based values from InsertSpouse, so they are passed
            // without adding 1.
            counter  = listSpouseId.size() ;
            for (int i = 0; i < listSpouseId.size(); i++) {
                publishProgress(mResources.getString(R.string.task_spouses,i*100/counter));

                c_Id   = listSChildId.get(i) ;
                m_Id   = listSpouseId.get(i) ;

                // A wedding place carrying '[lat|long]' is split like person places, and the
                // shortened place is written back into listPlacew before the insert reads it.
                line = listPlacew.get(i);
                openBracket = line.indexOf("[");
                pipePos     = line.indexOf("|");
                closeBracket= line.indexOf("]");
                if ( (openBracket > 0) && (pipePos > 0) && (closeBracket > 0) & (openBracket < pipePos) & (pipePos < closeBracket) ) {
                    value = line.substring(0, openBracket - 1);
                    listPlacew.set(i, value);

                    sMapsw = line.substring(openBracket);
                } else
                    sMapsw = listMapsw.get(i);

                dbHelper.insertSpouse (
                        c_Id,
                        m_Id,
                        listWedding.get(i),
                        listPlacew.get(i),
                        sMapsw,
                        ""
                ) ;
            }
        } catch (Exception e) {
        }
        return "" ;
    }

    /**
     * Orders day, month and year by where d, M and y first occur in the pattern, joined with
     * GeneralValues.DateSeparate: 'dd.MM.yyyy' gives D, M, Y and 'yyyy-MM-dd' gives Y, M, D. An
     * order matching none of the four cases, such as 'MM/yyyy/dd', yields an empty string.
     */
    public String DateDMY (String D,String M,String Y,String DateFormat) {

      int nD = DateFormat.indexOf("d");
      int nM = DateFormat.indexOf("M");
      int nY = DateFormat.indexOf("y");

      if ((nD < nM) && (nM < nY))
        return D + GeneralValues.DateSeparate + M + GeneralValues.DateSeparate + Y  ;
      else if ((nM < nD) && (nD < nY))
        return M + GeneralValues.DateSeparate + D + GeneralValues.DateSeparate + Y ;
      else if ((nY < nM) && (nM < nD))
        return Y + GeneralValues.DateSeparate + M + GeneralValues.DateSeparate + D ;
      else if ((nY < nD) && (nD < nM))
        return Y + GeneralValues.DateSeparate + D + GeneralValues.DateSeparate + M ;
      else
        return "" ;
    }

    /**
     * Splits a date at spaces into dmy and formats by part count: one part is returned as is, two
     * are read as month and year, three as day, month and year, and four are joined without
     * separators. It overwrites the shared tagPos and spacePos, so callers must not rely on them
     * afterwards.
     */
    public String DateFromStr(String val) {

        String value;
        tagPos = 0;
        int i = 0;
        while (tagPos < 4) {
            // With no further space the remainder is the last part and the loop ends; at most four
            // parts are taken, so 'A B C D E' keeps A, B, C and D.
            spacePos = val.indexOf(" ");

            if (spacePos <= 0) {
                dmy[tagPos] = val;
                i++;
                break;
            } else {
                dmy[tagPos] = val.substring(0,spacePos);
                val = val.substring(spacePos + 1).trim(); // no Space
                i++;
                tagPos = tagPos + 1;
            }
        }

        if (i == 1)
            value =  dmy[0]  ;                                               // Year
        else
        if (i == 2) {                                                     // Month, Year
            spacePos = 0;
            tagPos = 0 ;
            while (tagPos < 12) {
                // spacePos is reused as the one-based month number: a match at SMonth3 index 2
                // gives 3, and no match leaves 0.
                if (GeneralValues.SMonth3[tagPos].equalsIgnoreCase(dmy[0]))
                    spacePos = tagPos + 1;
                tagPos++;
            }
            // Numbers from 10 up are used as is and smaller ones get a leading zero, so 3 gives
            // '03', 11 gives '11' and no match gives '00'.
            if (spacePos > 9)
                 dmy[0] = Integer.toString(spacePos) ;
            else
                dmy[0] = "0" + Integer.toString(spacePos) ;

            // Day is '00' when the date gives only a month and year.
            value =   DateDMY ("00",dmy[0],dmy[1],GeneralValues.format) ;
        } else
        if (i == 3) {                                                     // Day  Month Year
            spacePos = 0;
            tagPos = 0 ;
            while (tagPos < 12) {
                if (GeneralValues.SMonth3[tagPos].equalsIgnoreCase(dmy[1]))
                    spacePos = tagPos + 1;
                tagPos++;
            }
            if (spacePos > 9)
                dmy[1] = Integer.toString(spacePos) ;
            else
                dmy[1] = "0" + Integer.toString(spacePos) ;

            value  = DateDMY (dmy[0],dmy[1],dmy[2],GeneralValues.format) ;
        } else
            value = dmy[0] + dmy[1] + dmy[2] + dmy[3] ;

        return value ;
    }

    /**
     * Does nothing unless a MARR event was seen. It maps the HUSB and WIFE numbers to person
     * indexes, appends each spouse's name to the other's listWife entry unless already present,
     * and for each entry that changes adds one spouse link with one-based ids and the pending
     * wedding date, place and coordinates, then clears those fields.
     */
    public void InsertSpouse() {
        if (!marr) return ;

        // A missing HUSB or WIFE, still -1, or a number that matches no person read so far gives
        // -1, and then no link is made.
        tagPos = indi_indi.indexOf(father);
        ifather = tagPos == -1 ? -1 : indi_id.get(tagPos);

        tagPos = indi_indi.indexOf(mother);
        imother = tagPos == -1 ? -1 : indi_id.get(tagPos);

        if ((ifather != -1) & (imother != -1)) {

            // Marriage suffix appended after the spouse name: date '1920' and place 'Rome' give
            // '±1920±Rome', and it is empty when both are empty.
            if (sWeddin.equals("") && sPlacew.equals("") )
                value = "";
            else
                value = "±" + sWeddin + "±" + sPlacew ; //--- Weddin or  Place marriages ----

            wife = listWife.get(ifather).trim();

            // A spouse with the same name as the person is not added, and an existing entry is
            // checked by searching the name as a substring of it.
            if (!listMans.get(imother).equals(listMans.get(ifather)))
                if (wife.trim().length() > 0) {
                    if (wife.indexOf(listMans.get(imother)) == -1) {
                        // Further spouses are joined with ':', so 'Anna' plus a new spouse 'Maria'
                        // with no suffix gives 'Anna:Maria'.
                        listWife.set(ifather,wife + ":" + listMans.get(imother) + value);
                        // Ids are one-based here, unlike the zero-based parent lists, so
                        // SaveSQliteGrid passes them unchanged.
                        listSChildId.add(ifather+1);
                        listSpouseId.add(imother+1);
                        listWedding.add(sWeddin) ;
                        listPlacew.add(sPlacew) ;
                        listMapsw.add(sMapsw) ;
                    }
                } else {
                    listWife.set(ifather,listMans.get(imother) + value);

                    listSChildId.add(ifather+1);
                    listSpouseId.add(imother+1);
                    listWedding.add(sWeddin) ;
                    listPlacew.add(sPlacew) ;
                    listMapsw.add(sMapsw) ;
                }

            // The same is done in the other direction, so a new couple gives two spouse-link
            // entries, one from each partner.
            husband = listWife.get(imother).trim();

            if (!listMans.get(ifather).equals(listMans.get(imother)))
                if (husband.trim().length() > 0) {

                    if (husband.indexOf(listMans.get(ifather)) == -1) {
                        listWife.set(imother,husband + ":" + listMans.get(ifather) + value);

                        listSChildId.add(imother+1);
                        listSpouseId.add(ifather+1);
                        listWedding.add(sWeddin) ;
                        listPlacew.add(sPlacew) ;
                        listMapsw.add(sMapsw) ;
                    }
                } else {

                    listWife.set(imother,listMans.get(ifather) + value);

                    listSChildId.add(imother+1);
                    listSpouseId.add(ifather+1);
                    listWedding.add(sWeddin) ;
                    listPlacew.add(sPlacew) ;
                    listMapsw.add(sMapsw) ;
                }
        }

        // Cleared so the next family's marriage does not inherit this one's date, place or
        // coordinates.
        sWeddin = "" ;
        sPlacew = "" ;
        sMapsw = "" ;
        marr = false ;

    }

    /**
     * Copies through a 1 KB buffer; paths that are equal ignoring case are skipped so a file is
     * not opened for writing onto itself, and an IOException is only logged.
     */
    private void copyFiles(String filesource,String filedest) {

        if (filesource.equalsIgnoreCase(filedest))
            return ;
        InputStream in = null;
        OutputStream out = null;
        try {
            File sourceLocation = new File (filesource);
            File targetLocation = new File (filedest);

            in = new FileInputStream(sourceLocation);
            out = new FileOutputStream(targetLocation);

            // Copy the bits from input stream to output stream
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }

            // Closing again in finally is allowed, since a second close of these streams has no
            // effect.
            in.close();
            out.close() ;

        } catch (IOException e) {
            Log.e("===", "Copy failed: " + e.getMessage());
        } finally {
            if (in != null)
                try { in.close(); } catch (IOException e) { }
            if (out != null)
                try { out.close(); } catch (IOException e) { }
        }
    }

    private static String recordTag(String line) {
        String[] parts = line.trim().split("\\s+");
        if (parts.length > 1 && parts[1].startsWith("@"))
            return parts.length > 2 ? parts[2] : "";
        return parts.length > 1 ? parts[1] : "";
    }

    //---------------------------

    private boolean isAppPrivateFile(File file) {
        // Returns true when a photo path must not be read directly: paths inside the photo
        // directory, the parent of fotoPath plus '0.jpg', return false, paths inside the app's
        // data directory return true, and any IOException counts as true. Canonical paths resolve
        // '..' and symbolic links before the prefix tests, and appending File.separator keeps a
        // sibling such as dataDir followed by 'x' from matching.
        try {
            String path = file.getCanonicalPath();
            String photoDir = new File(GeneralValues.fotoPath + "0.jpg").getCanonicalFile().getParent();
            if (photoDir != null && path.startsWith(photoDir + File.separator))
                return false;
            String dataDir = new File(mContext.getApplicationInfo().dataDir).getCanonicalPath();
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Copies a photo to filedest and stores a 128 by 128 Base64 copy in listFoto for the current
     * person; a path that exists and passes isAppPrivateFile is used directly, otherwise only its
     * file name is looked up in the GEDCOM file's directory. The existence test reads the shared
     * value field, which holds the same path as filesource when doInBackground calls this.
     */
    private void getPictures(String filesource,String filedest) {

        File srcFile = new File(value);
        if (srcFile.exists() && !isAppPrivateFile(srcFile)) {

            // In this branch the resized image is made from the source file, not from the copy.
            copyFiles (filesource,filedest);

            // Resize the image and store it as Base64
            foto64 = GeneralUtils.convertToBase64 (GeneralImage.getResizedBitmap(filesource,128,128,1)) ;
            listFoto.set(Cur,foto64);

        } else {
            // Look for the file by name next to the GED file
            String fileName = filesource;
            // Both '/' and '\' separators are handled, so 'C:\pics\anna.jpg' gives 'anna.jpg'; the
            // backslash is checked only when no '/' is present.
            if (filesource.contains("/"))
                fileName = filesource.substring(filesource.lastIndexOf("/")+1);
            else
            if (filesource.contains("\\"))
                fileName = filesource.substring(filesource.lastIndexOf("\\")+1);

            // An empty name, as from a path ending in a separator, skips the lookup and leaves
            // listFoto unchanged.
            if (fileName.length() > 0) {

                filesource = getDirectoryGED + "/" + fileName ;
                Log.d("===", "Filename src: " + filesource);
                Log.d("===", "Filename dst: " + filedest);

                // The copy comes first and the resized image is built from the destination, so
                // listFoto is set only when the destination file exists afterwards.
                copyFiles (filesource,filedest);

                if (new File(filedest).exists()) {

                    // Resize the image and store it as Base64
                    foto64 = GeneralUtils.convertToBase64(GeneralImage.getResizedBitmap (filedest, 128, 128, 1));
                    listFoto.set(Cur, foto64);
                }
            }

        }
    }

}
