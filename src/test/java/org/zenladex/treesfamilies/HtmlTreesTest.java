/*
 * Tests that open each HTML tree screen the way its callers do: set GeneralValues, start the
 * activity, and wait until its task loads a page into the WebView. The tests then check the page's
 * text order or the pixel positions of the person boxes, and click menu items to check saving
 * through FileBrowser, printing, mailing and sharing. setUp resets the static tree options and
 * screen size, because GeneralValues keeps values from earlier tests. open() sets the screen and
 * page fields that box, assertInOrder and saveThrough read, so open() must run first in each test.
 * PrintDialogActivity is also driven directly with an HTML file and a JPEG file.
 */
package org.zenladex.treesfamilies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

/** The HTML tree screens on TestFamilies' standard tree, started as their callers start them. */
@RunWith(RobolectricTestRunner.class)
public class HtmlTreesTest {
    /**
     * A new folder for each test, handed to TestFamilies.paths so all app paths fall inside it.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private Activity screen;
    /**
     * The HTML passed to loadDataWithBaseURL, which box and assertInOrder search.
     */
    private String page;

    @Before
    public void setUp() {
        TestFamilies.paths(tmp.getRoot());
        TestFamilies.createStandard(RuntimeEnvironment.getApplication());
        GeneralValues.treeGender = 0;
        GeneralValues.typeDirectTree = 0;
        // Turns on all of the tree and connection options so each screen draws its full tree.
        GeneralValues.treeAllTree = GeneralValues.treeAllFather = GeneralValues.treeAllMother = true;
        GeneralValues.connect_tree = GeneralValues.connect_father = GeneralValues.connect_mother = true;
        // Reset because the branch test compares the saved JPEG's size with the maxX and maxY that
        // layout computes.
        GeneralValues.maxX = GeneralValues.maxY = 0;
        GeneralValues.screenWidth = 480;
        GeneralValues.screenHeight = 800;
        // Half of the 480 width.
        GeneralValues.screenMean = 240;
        GeneralValues.runDone = false;
    }

    /** The person's row, as the persons list hands it to GeneralValues.person. */
    private static DBPerson person(int id) {
        File db = RuntimeEnvironment.getApplication().getDatabasePath("FamilyTree.s3db");
        try (SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = d.rawQuery("SELECT * FROM Person WHERE field_Id=?", new String[]{String.valueOf(id)})) {
            // The id must exist: on an empty cursor moveToFirst fails and the getString calls
            // throw.
            c.moveToFirst();
            String[] s = new String[26];
            for (int i = 0; i < 26; i++) {
                s[i] = c.getString(i);
            }
            // Columns 1 and 3 (family id and gender) are passed as ints; all the others are passed
            // as strings in column order.
            return new DBPerson(id, c.getInt(1), s[2], c.getInt(3), s[4], s[5], s[6], s[7], s[8], s[9], s[10], s[11],
                    s[12], s[13], s[14], s[15], s[16], s[17], s[18], s[19], s[20], s[21], s[22], s[23], s[24], s[25]);
        }
    }

    /** Starts the screen as its callers do and waits until its task's page is shown. */
    private void open(Class<? extends Activity> type, int view, int personId) throws Exception {
        GeneralValues.view_person = view;
        // Id 0 means no chosen person, for views of the whole tree.
        GeneralValues.person = personId == 0 ? null : person(personId);
        // Set as the callers set it; the assert at the end checks that the task cleared it.
        GeneralValues.runTask = true;
        screen = Robolectric.buildActivity(type).setup().get();
        ShadowWebView web = shadowOf((WebView) screen.findViewById(R.id.webView1));
        // Polls about ten seconds at 10 ms, idling the main looper so the task's result can reach
        // the WebView.
        for (int i = 0; i < 1000 && web.getLastLoadDataWithBaseURL() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(web.getLastLoadDataWithBaseURL());
        page = web.getLastLoadDataWithBaseURL().data;
        assertFalse(GeneralValues.runTask);
    }

    /** LEFT and TOP of the positioned box that holds the name's first occurrence. */
    private int[] box(String name) {
        int at = page.indexOf(name);
        // The name must occur, and not at index 0, since a box tag always comes before it.
        assertTrue(name, at > 0);
        Matcher m = Pattern.compile("LEFT: ?(-?\\d+)px; ?TOP: ?(-?\\d+)px")
                .matcher(page.substring(page.lastIndexOf("class='shadow'", at), at));
        assertTrue(m.find());
        return new int[]{Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
    }

    private void assertInOrder(String... parts) {
        // Each part is searched from the end of the previous match. For example "ab" then "b" in
        // "abb" match at 0 and 2, while in "ab" the second search fails.
        int from = 0;
        for (String part : parts) {
            int at = page.indexOf(part, from);
            assertTrue(part + " after " + from, at >= from);
            from = at + part.length();
        }
    }

    /** Picks a file in FileBrowser as the user would and hands it back to the screen. */
    private File saveThrough(int menuId, String name) {
        shadowOf(screen).clickMenuItem(menuId);
        Intent browse = shadowOf(screen).getNextStartedActivity();
        assertEquals(FileBrowser.class.getName(), browse.getComponent().getClassName());
        // Type 2 is FileBrowser's save mode.
        assertEquals(2, browse.getIntExtra("type", 0));
        File chosen = new File(tmp.getRoot(), name);
        // Handing back the chosen path is what makes the screen write the file.
        shadowOf(screen).receiveResult(browse, Activity.RESULT_OK, new Intent().putExtra("file", chosen.getPath()));
        return chosen;
    }

    @Test
    public void treesShowsEachFamilyWithItsPersonsAndSavesTheHtml() throws Exception {
        open(TreesActivity.class, 0, 0);
        // Each surname heading comes before its members, and the Smith family comes before the
        // Jones family.
        assertInOrder("Smith</div>", "John Smith", "Anna Smith", "Peter Smith", "Jones</div>", "Mary Jones", "Tom Jones");

        File saved = saveThrough(104, "trees.html");
        // The saved file must be the shown page byte for byte in UTF-8.
        assertEquals(page, new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void branchHangsChildrenUnderTheirParentsAndSavesAJpeg() throws Exception {
        open(TreeDownActivity.class, 3, TestFamilies.JOHN);
        int[] john = box("John Smith"), mary = box("Mary Jones"), anna = box("Anna Smith"), peter = box("Peter Smith");
        // Spouses share a row with Mary to the right; the children are lower, Peter below Anna,
        // and Anna sits between her parents.
        assertEquals(john[1], mary[1]);
        assertTrue(mary[0] > john[0]);
        assertTrue(anna[1] > john[1] && peter[1] > anna[1]);
        assertTrue(anna[0] > john[0] && anna[0] < mary[0]);
        // The branch goes downward only, so Mary's father is left out.
        assertFalse(page.contains("Tom Jones"));

        // a branch larger than the screen: the picture holds every 235x80 box
        GeneralValues.screenWidth = GeneralValues.screenHeight = 100;
        File jpeg = saveThrough(118, "branch.jpg");
        Bitmap image = BitmapFactory.decodeFile(jpeg.getPath());
        assertNotNull(image);
        assertEquals(GeneralValues.maxX, image.getWidth());
        assertEquals(GeneralValues.maxY, image.getHeight());
        Matcher boxes = Pattern.compile("class='shadow' style='POSITION: absolute; LEFT: (\\d+)px; TOP: (\\d+)px").matcher(page);
        while (boxes.find()) {
            // Each box is 235x80, so its left and top plus that size must fit within the image.
            assertTrue(boxes.group(), Integer.parseInt(boxes.group(1)) + 235 <= image.getWidth()
                    && Integer.parseInt(boxes.group(2)) + 80 <= image.getHeight());
        }
    }

    @Test
    public void treeOfAllPutsChildrenBelowTheRootsAndPrintsThePageWithoutImages() throws Exception {
        open(TreeAllActivity.class, 0, 0);
        int[] john = box("John Smith"), tom = box("Tom Jones");
        // John and Tom have no parents, so they are roots on the same row.
        assertEquals(john[1], tom[1]);
        for (String child : new String[]{"Mary Jones", "Anna Smith", "Peter Smith"}) {
            assertTrue(child, box(child)[1] > john[1]);
        }

        // Menu item 113 writes the page to filePost and starts PrintDialogActivity on it.
        shadowOf(screen).clickMenuItem(113);
        Intent print = shadowOf(screen).getNextStartedActivity();
        assertEquals(PrintDialogActivity.class.getName(), print.getComponent().getClassName());
        assertEquals(Uri.parse("file://" + GeneralValues.filePost), print.getData());
        assertEquals("FamilyTree", print.getStringExtra("print"));
        String printed = new String(Files.readAllBytes(new File(GeneralValues.filePost).toPath()), StandardCharsets.UTF_8);
        assertTrue(printed.contains("Peter Smith"));
        // The printed copy carries the names but no images.
        assertFalse(printed.contains("<img"));
    }

    @Test
    public void tree3dHasItsStylesAndEachPersonOnceAndIsSentByMail() throws Exception {
        open(TreeAll3DActivity.class, 3, TestFamilies.JOHN);
        assertTrue(page.startsWith("<?xml"));
        assertInOrder("<style", ".tree {", "</style><body><div class=\"tree\"", "John Smith", "Mary Jones", "Anna Smith",
                "Peter Smith", "</div></body></html>");
        // Equal first and last index means the name occurs exactly once.
        assertEquals(page.indexOf("John Smith"), page.lastIndexOf("John Smith"));
        assertEquals(page.indexOf("Mary Jones"), page.lastIndexOf("Mary Jones"));

        shadowOf(screen).clickMenuItem(114);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // SEND_MULTIPLE is used so the page and the images it names go out together; the page is
        // the last stream.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        ArrayList<Uri> streams = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(Uri.parse("file://" + GeneralValues.filePost), streams.get(streams.size() - 1));
        // The page refers to empty.png by a relative name, so that file from mainPath goes along
        // with it.
        assertTrue(streams.contains(Uri.parse("file://" + GeneralValues.mainPath + "empty.png")));
        String sent = new String(Files.readAllBytes(new File(GeneralValues.filePost).toPath()), StandardCharsets.UTF_8);
        assertTrue(sent.contains("src='empty.png'") && sent.contains("Anna Smith"));
    }

    @Test
    public void ringShowsAncestorsByGenerationAndSharesToStoresWhenAppsAreMissing() throws Exception {
        open(RingAllActivity.class, 3, TestFamilies.ANNA);
        // The 4px table holds Anna's parents, and the 6px table holds the next generation, Tom.
        assertInOrder("Anna Smith", "<table style='border: 4px", "John Smith", "Mary Jones", "<table style='border: 6px",
                "Tom Jones");

        // Robolectric's package manager has neither app installed, so menu items 119 and 112 open
        // the store page instead.
        shadowOf(screen).clickMenuItem(119);
        assertEquals(Uri.parse("market://details?id=com.instagram.android"), shadowOf(screen).getNextStartedActivity().getData());
        shadowOf(screen).clickMenuItem(112);
        assertEquals(Uri.parse("market://details?id=com.twitter.android"), shadowOf(screen).getNextStartedActivity().getData());
        // The tree picture is written to mainPath before sharing is attempted.
        assertTrue(new File(GeneralValues.mainPath + "tree.jpg").length() > 0);
    }

    @Test
    public void generationsOfOnePersonNameTheirOwnParents() throws Exception {
        open(GenrAllActivity.class, 3, TestFamilies.ANNA);
        // Each ancestor gets a heading naming which parent they are.
        assertInOrder("<h3>Anna Smith</h3>", "Father</h2>", "<h3>John Smith</h3>", "Mother</h2>", "<h3>Mary Jones</h3>");
    }

    @Test
    public void generationsListNumbersDescendantsAndKeepsToTheChosenGender() throws Exception {
        open(GenrAllActivity.class, 0, 0);
        // Generations are counted down from the root Tom: Mary 2, and Anna and Peter both 3.
        assertInOrder("<b>Tom Jones</b>", "<b>1</b>", "Tom Jones", "<b>2</b>", "Mary Jones", "<b>3</b>", "Anna Smith",
                "<b>3</b>", "Peter Smith");

        GeneralValues.treeGender = 2;   // both roots (John, Tom) are men
        open(GenrAllActivity.class, 0, 0);
        assertFalse(page.contains("Tom Jones"));
        assertFalse(page.contains("John Smith"));
    }

    @Test
    public void printHandsHtmlPageOrJpegImageToPrintService() throws Exception {
        File html = tmp.newFile("TreesFamilies.html");
        Files.write(html.toPath(), "<html><body>John Smith</body></html>".getBytes(StandardCharsets.UTF_8));
        // An HTML file is loaded by its file URL as it stands.
        assertEquals("file://" + html.getPath(), print(html).getLastLoadedUrl());
        // Robolectric has no print service: PrintManager.print() reaches it and says so.
        assertTrue(ShadowLog.getLogsForTag("PrintManager").stream().anyMatch(l -> l.msg.contains("print not available")));

        File jpeg = tmp.newFile("TreesFamilies.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        String shown = print(jpeg).getLastLoadDataWithBaseURL().data;
        // A JPEG is shown by wrapping it in an img tag with its file URL.
        assertTrue(shown, shown.contains("<img src=\"file://" + jpeg.getPath() + "\""));
    }

    /** Opens PrintDialogActivity as the screens do and lets its page finish loading. */
    private ShadowWebView print(File file) {
        // The type is text/html even for the JPEG, as the screens send it.
        Intent intent = new Intent().setDataAndType(Uri.parse("file://" + file.getPath()), "text/html")
                .putExtra("print", "FamilyTree");
        PrintDialogActivity activity = Robolectric.buildActivity(PrintDialogActivity.class, intent).setup().get();
        // The WebView is the first child of the content view.
        WebView view = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Robolectric's WebView loads nothing, so onPageFinished is called by hand to run the
        // activity's print step.
        shadowOf(view).getWebViewClient().onPageFinished(view, "file://" + file.getPath());
        return shadowOf(view);
    }
}
