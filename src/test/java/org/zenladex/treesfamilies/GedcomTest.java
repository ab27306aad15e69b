/*
 * Tests that drive GedcomActivity through its buttons and check the results: each test answers a
 * simulated FileBrowser request with a file, then waits for the screen's background work to
 * finish. The tests cover GED import and export, zip backup and restore, download over a local
 * HTTP server, and the mail chooser. Before each test, setUp hands a temporary folder to
 * TestFamilies.paths, builds the standard tree, and sets the static GeneralValues fields that the
 * activity reads. Because those fields are static, each test relies on setUp resetting them.
 * Checks read tables back through rows(), so a whole table compares in one assertEquals.
 */
package org.zenladex.treesfamilies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Spinner;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GedcomTest {
    /**
     * JUnit makes a new folder for each test and deletes it afterwards, so files written by one
     * test never reach the next.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private File root;

    // three persons in two families: parents, a marriage with date and place, notes, BEF/BET dates, coordinates
    private static final String GED = "0 HEAD\n1 SOUR TEST\n1 GEDC\n2 VERS 5.5\n1 CHAR ANSI\n"
            + "0 @I1@ INDI\n1 NAME John /Smith/\n1 SEX M\n1 BIRT\n2 DATE 12 MAR 1900\n2 PLAC London\n3 MAP\n4 LATI N51.5\n4 LONG W0.12\n"
            + "1 DEAT\n2 DATE ABT 1970\n2 PLAC York\n1 OCCU Farmer\n1 OBJE\n2 FILE PHOTO\n1 FAMS @F1@\n1 NOTE @N1@\n"
            + "0 @I2@ INDI\n1 NAME Mary /Brown/\n1 SEX F\n1 BIRT\n2 DATE BEF 1905\n1 OBJE\n2 FILE mary.png\n1 NOTE Любит чай\n2 CONT and cake\n1 FAMS @F1@\n"
            + "0 @I3@ INDI\n1 NAME Tom /Smith/\n1 SEX M\n1 BIRT\n2 DATE MAR 1925\n1 DEAT\n2 DATE BET 1990 AND 1995\n1 FAMC @F1@\n"
            + "0 @F1@ FAM\n1 HUSB @I1@\n1 WIFE @I2@\n1 MARR\n2 DATE 1 JUN 1924\n2 PLAC Leeds\n1 CHIL @I3@\n"
            + "0 @N1@ NOTE\n1 CONT Line one\n1 CONT Line two\n0 TRLR\n";

    @Before
    public void setUp() throws Exception {
        // Named TreesFamilies so the download test can find its file at
        // tmp/TreesFamilies/king.ged.
        root = tmp.newFolder("TreesFamilies");
        TestFamilies.paths(root);
        // The activity writes this database and rows() reads it, so both sides use the same file.
        GeneralValues.dbPath = RuntimeEnvironment.getApplication().getDatabasePath("FamilyTree.s3db").getPath();
        // The expected dates, such as 12.03.1900, depend on this pattern and on the "." separator
        // set next.
        GeneralValues.format = "dd.MM.yyyy";
        GeneralValues.DateSeparate = ".";
        // Starts at UTF-8 so the charset test can see the spinner switch it to windows-1251.
        GeneralValues.nameCharSet = "UTF-8";
        // Both flags start true so a finished import shows up as their turning false, while a
        // failed restore leaves runFamilys true.
        GeneralValues.runFamilys = true;
        GeneralValues.isDB = true;
        // The standard tree holds five persons, which is why the zip restore test expects a count
        // of 5.
        TestFamilies.createStandard(RuntimeEnvironment.getApplication());
    }

    /**
     * Polls up to 1000 times, 10 ms apart (about ten seconds), and idles the main looper each
     * round so results posted by background work, such as finish() or a toast, can run. The final
     * assert turns a timeout into a test failure instead of a hang.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static GedcomActivity screen() {
        // setup() takes a new activity instance through create, start and resume, so each call
        // gives a fresh screen.
        return Robolectric.buildActivity(GedcomActivity.class).setup().get();
    }

    /** Clicks a button that opens FileBrowser, checks the request, and answers it with file. */
    private static void pick(Activity screen, int button, int requestCode, int type, String file) {
        screen.findViewById(button).performClick();
        // Returns the intent that the click started for a result; it fails if the click started
        // nothing.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(FileBrowser.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        // The calls pass type 1 for import, restore and mail, which open an existing file, and
        // type 2 for export and backup, which save.
        assertEquals(type, started.intent.getIntExtra("type", 0));
        // Delivers RESULT_OK with a "file" extra to onActivityResult, the same way FileBrowser
        // hands back a choice.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("file", file));
    }

    /** Rows of a query, columns joined by ',' and rows by ';'. */
    private static String rows(String sql) {
        // Opened read-only so a check cannot change the data it inspects.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(GeneralValues.dbPath, null, SQLiteDatabase.OPEN_READONLY);
        StringBuilder out = new StringBuilder();
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    // getString gives null for a NULL column, and append writes it as the text
                    // "null". The empty fields in the expected strings therefore show that empty
                    // text was stored. For example, two rows (1,Smith) and (2,Brown) give
                    // "1,Smith;2,Brown;".
                    out.append(i == 0 ? "" : ",").append(c.getString(i));
                }
                out.append(';');
            }
        }
        // The cursor is already closed by the try block; the database is closed here.
        db.close();
        return out.toString();
    }

    /**
     * Columns in the order the expected strings use: id, family id, name, gender, birth, death,
     * birth place, death place, birth coordinates, occupation and note.
     */
    private static final String PERSONS = "SELECT field_Id,field_FamilyId,field_Name,field_Gender,field_Birth,field_Death,"
            + "field_Placeb,field_Placed,field_Mapsb,field_Occu,field_Note FROM Person ORDER BY field_Id";
    /**
     * Tags each row F, M or S and pads Father and Mother with two empty columns, so every part of
     * the UNION ALL has five columns; for Spouse rows those two columns hold the wedding date and
     * place.
     */
    private static final String LINKS = "SELECT 'F',field_PersonId,field_FatherId,'','' FROM Father UNION ALL "
            + "SELECT 'M',field_PersonId,field_MotherId,'','' FROM Mother UNION ALL "
            + "SELECT 'S',field_PersonId,field_SpouseId,field_Wedding,field_Placew FROM Spouse";

    /**
     * Writes a 300x200 PNG under pics/ and puts the GED text in the given charset. John's OBJE
     * gets the photo's absolute path, and Mary's bare name mary.png is resolved next to the GED
     * file.
     */
    private File gedFile(Charset charset) throws Exception {
        File photo = new File(tmp.getRoot(), "pics/john.png");
        photo.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // a photo named without folders lies beside the GED file
        Files.copy(photo.toPath(), new File(tmp.getRoot(), "mary.png").toPath());
        File ged = new File(tmp.getRoot(), "family.ged");
        // PHOTO in GED is replaced by the absolute path, so John's photo is found without regard
        // to the working folder.
        Files.write(ged.toPath(), GED.replace("PHOTO", photo.getPath()).getBytes(charset));
        return ged;
    }

    /**
     * Imports with whatever charset the screen currently selects, then waits until the screen
     * closes itself.
     */
    private void importGed(File ged) throws Exception {
        GedcomActivity screen = screen();
        pick(screen, R.id.button_gedcom_import, 123, 1, ged.getPath());
        waitFor(screen::isFinishing);
    }

    @Test
    public void importReplacesTheDatabaseInTheChosenCharset() throws Exception {
        File ged = gedFile(Charset.forName("windows-1251"));
        GedcomActivity screen = screen();
        Spinner charset = screen.findViewById(R.id.button_charset);
        // The spinner reports a selection through the main looper, so the idle below must run
        // before the listener's effect on nameCharSet and the preference can be seen.
        charset.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("windows-1251", GeneralValues.nameCharSet);
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(screen).getInt(GeneralConst.PREF_GEDCOMCHARSET, 0));

        // Request code 123 with type 1 is the GED import request.
        pick(screen, R.id.button_gedcom_import, 123, 1, ged.getPath());
        waitFor(screen::isFinishing);

        // the launcher reloads its list when it finds these cleared
        assertFalse(GeneralValues.runFamilys);
        assertFalse(GeneralValues.isDB);
        // Persons are grouped into one family per surname: Smith for John and Tom, Brown for Mary.
        assertEquals("1,Smith,;2,Brown,;", rows("SELECT field_Id,field_Name,field_Note FROM Family"));
        // Worked conversions: "12 MAR 1900" becomes 12.03.1900, "ABT 1970" becomes 1970, "MAR
        // 1925" becomes 00.03.1925, and BEF and BET dates stay as written. N51.5 W0.12 becomes
        // [51.5|-0.12], M and F become 1 and 2, and "John /Smith/" becomes "Smith John". Note
        // lines, including each CONT line, end with "\n". The Cyrillic note survives only if the
        // file was read as windows-1251.
        assertEquals("1,1,Smith John,1,12.03.1900,1970,London,York,[51.5|-0.12],Farmer,Line one\nLine two\n;"
                + "2,2,Brown Mary,2,BEF 1905,,,,,,Любит чай\nand cake\n;"
                + "3,1,Smith Tom,1,00.03.1925,BET 1990 AND 1995,,,,,;", rows(PERSONS));
        // Tom gets father 1 and mother 2. The marriage is stored once for each spouse, and "1 JUN
        // 1924" becomes 1.06.1924.
        assertEquals("F,3,1,,;M,3,2,,;S,1,2,1.06.1924,Leeds;S,2,1,1.06.1924,Leeds;", rows(LINKS));
        // Photos are copied as <id>.jpg, both John's from an absolute path and Mary's from beside
        // the GED file; Tom has no OBJE and gets none.
        assertTrue(new File(GeneralValues.fotoPath + "1.jpg").exists());
        assertTrue(new File(GeneralValues.fotoPath + "2.jpg").exists());
        assertNotEquals("", rows("SELECT field_Foto FROM Person WHERE field_Id=1").replace(";", ""));
    }

    @Test
    public void importReadsNoTagOutOfANotesText() throws Exception {
        File ged = new File(tmp.getRoot(), "notes.ged");
        // "Essex" contains SEX and "Born in India" contains INDI. The single expected row, with
        // gender 1 kept, shows that neither word was read as a tag, and that the NOTE record did
        // not add a person.
        Files.write(ged.toPath(), ("0 HEAD\n1 CHAR UTF-8\n0 @I1@ INDI\n1 NAME John /Smith/\n1 SEX M\n1 NOTE Essex Farm\n"
                + "0 @N2@ NOTE Born in India\n0 TRLR\n").getBytes(StandardCharsets.UTF_8));
        importGed(ged);
        assertEquals("1,1,Smith John,1,,,,,,,Essex Farm\n;", rows(PERSONS));
    }

    /**
     * GED text in a file named .zip must give the loading-error toast, keep the screen open and
     * leave runFamilys true.
     */
    @Test
    public void restoreOfAFileThatIsNoZipSaysSoAndStays() throws Exception {
        File zip = new File(tmp.getRoot(), "family.zip");
        Files.write(zip.toPath(), "0 HEAD".getBytes(StandardCharsets.UTF_8));
        GedcomActivity screen = screen();
        // Request code 125 is the zip restore request.
        pick(screen, R.id.button_zip_import, 125, 1, zip.getPath());
        String error = screen.getString(R.string.msg_error_loading_file);
        waitFor(() -> ShadowToast.showedToast(error));
        assertFalse(screen.isFinishing());
        assertTrue(GeneralValues.runFamilys);
    }

    @Test
    public void exportThenImportKeepsPersonsAndLinks() throws Exception {
        importGed(gedFile(StandardCharsets.UTF_8));
        // a date of month and year only, as the person form stores it
        SQLiteDatabase db = SQLiteDatabase.openDatabase(GeneralValues.dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        // Stores the month-and-year form; the export turns it into "MAR 1925", and a re-import
        // brings it back as 00.03.1925, hence the replace below.
        db.execSQL("UPDATE Person SET field_Birth='03.1925' WHERE field_Id=3");
        db.close();
        String persons = rows(PERSONS).replace("03.1925", "00.03.1925");
        String links = rows(LINKS);
        String fotos = rows("SELECT field_Foto FROM Person");

        // twice in one run: the second file must not repeat anyone
        File first = new File(tmp.getRoot(), "first.ged");
        File ged = new File(tmp.getRoot(), "out.ged");
        // Only the second file is read, so any person left over from the first export run would
        // show up in its count.
        for (File out : new File[]{first, ged}) {
            GedcomActivity screen = screen();
            // Request code 124 with type 2 is the GED export request.
            pick(screen, R.id.button_gedcom_export, 124, 2, out.getPath());
            waitFor(screen::isFinishing);
        }
        String text = new String(Files.readAllBytes(ged.toPath()), StandardCharsets.UTF_8);
        // Splitting on " INDI\n" gives one more piece than there are records; the text ends with
        // TRLR, so three records give four pieces.
        assertEquals(3, text.split(" INDI\n").length - 1);
        assertTrue(text.contains("1 BIRT\n2 DATE MAR 1925\n"));
        // The place keeps its coordinates in brackets and adds a MAP with signed decimal LATI and
        // LONG instead of N and W prefixes.
        assertTrue(text.contains("2 PLAC London [51.5|-0.12]\n3 MAP\n4 LATI 51.5\n4 LONG -0.12\n"));
        assertTrue(text.contains("2 PLAC York\n"));
        assertTrue(text.contains("1 MARR\n2 DATE 1 JUN 1924\n"));

        // Re-importing replaces the database again, so all three tables must match what the first
        // import produced.
        importGed(ged);
        assertEquals(persons, rows(PERSONS));
        assertEquals(links, rows(LINKS));
        assertEquals(fotos, rows("SELECT field_Foto FROM Person"));
    }

    @Test
    public void zipBackupAndRestoreBringBackPhotoAndDatabase() throws Exception {
        File photo = new File(GeneralValues.fotoPath, "1.jpg");
        // Three bytes are enough to tell the restored photo apart by its size.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        File film = new File(GeneralValues.videoPath, "1/1/film.mp4");
        film.getParentFile().mkdirs();
        Files.write(film.toPath(), new byte[]{4, 5});
        File zip = new File(tmp.getRoot(), "trees.zip");

        GedcomActivity screen = screen();
        // Request code 126 with type 2 is the zip backup request.
        pick(screen, R.id.button_zip_export, 126, 2, zip.getPath());
        waitFor(screen::isFinishing);
        List<String> names = new ArrayList<>();
        try (ZipFile z = new ZipFile(zip)) {
            z.stream().forEach(e -> names.add(e.getName()));
        }
        // The database sits at the archive root, photos under foto/, and videos under kinos/ with
        // their subfolders kept.
        assertTrue(names.toString(), names.containsAll(List.of("FamilyTree.s3db", "foto/1.jpg", "kinos/1/1/film.mp4")));

        // Deletes the photo, empties Person and sets runFamilys again, so that only the restore
        // can bring back each of them.
        photo.delete();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(GeneralValues.dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("DELETE FROM Person");
        db.close();
        GeneralValues.runFamilys = true;

        screen = screen();
        pick(screen, R.id.button_zip_import, 125, 1, zip.getPath());
        waitFor(screen::isFinishing);
        assertFalse(GeneralValues.runFamilys);
        assertEquals(3, Files.size(photo.toPath()));
        // Five is the standard tree's person count, so the restored database is the backed-up one.
        assertEquals("5;", rows("SELECT count(*) FROM Person"));
    }

    @Test
    public void restoreWritesNoEntryOutsideTheAppFolder() throws Exception {
        File zip = new File(tmp.getRoot(), "evil.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // With the app folder at tmp/TreesFamilies, "../outside.txt" would resolve to
            // tmp/outside.txt, which is the file checked below. The other name shows that an entry
            // under text/ goes to textPath.
            for (String name : new String[]{"../outside.txt", "text/inside.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(1);
                out.closeEntry();
            }
        }
        GedcomActivity screen = screen();
        pick(screen, R.id.button_zip_import, 125, 1, zip.getPath());
        waitFor(screen::isFinishing);
        assertFalse(new File(tmp.getRoot(), "outside.txt").exists());
        assertTrue(new File(GeneralValues.textPath, "inside.txt").exists());
    }

    @Test
    public void downloadWritesTheFileIntoTheStorageFolder() throws Exception {
        // Port 0 lets the system choose a free port on the loopback address.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        byte[] body = GED.getBytes(StandardCharsets.UTF_8);
        // Any path under /files/ gets the GED body. Paths outside any context get the HTTP
        // server's own 404, which is what the second download relies on.
        server.createContext("/files/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            GedcomActivity screen = screen();
            screen.findViewById(R.id.button_https).performClick();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            ((EditText) shadowOf(dialog).getView()).setText(
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/files/king.ged?x=1");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            String done = screen.getString(R.string.task_completed);
            // Waits for the completion toast rather than for the screen to finish, because the
            // screen stays open after a download.
            waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));

            // a file the server does not have is no download
            screen.findViewById(R.id.button_https).performClick();
            dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            ((EditText) shadowOf(dialog).getView()).setText("http://127.0.0.1:" + server.getAddress().getPort() + "/none.ged");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            String error = screen.getString(R.string.msg_error_loading_file);
            waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Stopped in finally so the port is released even when an assert fails.
            server.stop(0);
        }
        // SDCard0 has no trailing separator
        assertEquals(GED, new String(Files.readAllBytes(new File(tmp.getRoot(), "TreesFamilies/king.ged").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void emailChooserCarriesThePickedFile() throws Exception {
        File file = tmp.newFile("family.ged");
        GedcomActivity screen = screen();
        // Request code 114 with type 1 is the mail request; the picked file becomes the mail's
        // attachment.
        pick(screen, R.id.button_email, 114, 1, file.getPath());
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The attachment is a file Uri built from the picked path.
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
