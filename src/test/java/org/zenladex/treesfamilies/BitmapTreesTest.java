/*
 * Opens each bitmap tree screen on TestFamilies' standard family set and checks where boxes land.
 * setUp builds the database, points the app folders at a temporary folder, writes a 64x64 JPEG for
 * each person id from 1 to 5, resets the chart globals and runs AsyncTask work inline. open()
 * idles the main looper so that the posted drawing has finished. boxes() then reads Robolectric's
 * drawing record of the shown bitmap back into ids and corners. Other tests cover dragging and
 * pinching, the share menu, the Facebook hand-off and the rotating 3D tree, whose drawing method
 * is called directly.
 */
package org.zenladex.treesfamilies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The bitmap tree screens on TestFamilies' standard tree. Each person has a photo file, so the
 * bitmap's drawing record names every box by its person id and corner ("Bitmap for file:.../3.jpg
 * at (x,y)").
 */
@RunWith(RobolectricTestRunner.class)
public class BitmapTreesTest {
    /**
     * Holds the photo folder and the saved JPEG files, and is emptied after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // The standard family set is created in the app's database before the folders are set.
        TestFamilies.createStandard(RuntimeEnvironment.getApplication());
        TestFamilies.paths(tmp.getRoot());
        // Each file is named "<id>.jpg" in the photo folder, which is the name the regex in
        // boxes() looks for to recover a box's person id.
        for (int id = 1; id <= 5; id++) {
            ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", new File(GeneralValues.fotoPath + id + ".jpg"));
        }
        // These are static fields and keep their values between tests in the same process. Each
        // test starts from 0 and sets what it needs.
        GeneralValues.view_person = 0;
        GeneralValues.typeDirectTree = 0;
        GeneralValues.treeGender = 0;
        // the load runs at once, its drawing when the main looper idles
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Builds an in-memory person with only an id, a name and a gender set. The chart tests store
     * it in GeneralValues.person before opening a screen.
     */
    private static DBPerson person(int id, String name, int gender) {
        DBPerson p = new DBPerson();
        p._field_Id = id;
        p._field_Name = name;
        p._field_Gender = gender;
        return p;
    }

    private static <T extends Activity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        // The tree is loaded inline, but its drawing is posted. Without this idle the bitmap read
        // next would still be missing or blank.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static Bitmap bitmap(Activity screen) {
        // imageView1 must hold a BitmapDrawable, or the cast fails.
        return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.imageView1)).getDrawable()).getBitmap();
    }

    /** Person id (0 for a family box) and the corner of each box, in drawing order. */
    private static List<int[]> boxes(Bitmap bitmap) {
        List<int[]> boxes = new ArrayList<>();
        // A photo box yields its id in group 1, while a box drawn with the "empty" resource leaves
        // group 1 null and counts as id 0, a family box. Corners may be negative. For example
        // "Bitmap for file:/t/3.jpg at (10,140)" gives {3, 10, 140}.
        Matcher m = Pattern.compile("Bitmap for (?:file:.*/(\\d+)\\.jpg|resource:.*/empty) at \\((-?\\d+),(-?\\d+)\\)")
                .matcher(shadowOf(bitmap).getDescription());
        while (m.find()) {
            boxes.add(new int[]{m.group(1) == null ? 0 : Integer.parseInt(m.group(1)),
                    Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))});
        }
        return boxes;
    }

    private static void assertIds(List<int[]> boxes, int... ids) {
        // Both the count and the order of ids must match, so an extra or missing box fails even
        // when the listed ids appear.
        assertEquals(ids.length, boxes.size());
        for (int i = 0; i < ids.length; i++) assertEquals(ids[i], boxes.get(i)[0]);
    }

    private static void assertSameSize(Bitmap first, Bitmap second) {
        assertEquals(first.getWidth(), second.getWidth());
        assertEquals(first.getHeight(), second.getHeight());
    }

    @Test
    public void familiesColumnListsEachFamilyThenItsMembersAndKeepsItsSize() {
        Bitmap first = bitmap(open(TreesGActivity.class));
        List<int[]> boxes = boxes(first);
        // There are two family boxes, each followed by its members.
        assertIds(boxes, 0, TestFamilies.JOHN, TestFamilies.ANNA, TestFamilies.PETER, 0, TestFamilies.MARY, TestFamilies.TOM);
        // All boxes share the first box's x, and each box's y is exactly 70 below the previous
        // one. For example, corners at y = 0, 70, 140, and so on.
        for (int i = 1; i < boxes.size(); i++) {
            assertEquals(boxes.get(0)[1], boxes.get(i)[1]);
            assertEquals(boxes.get(i - 1)[2] + 70, boxes.get(i)[2]);
        }
        // a screen in between leaves its own extent behind
        open(RingGAllActivity.class);
        // Reopening after the ring screen must give the same bitmap size as the first opening.
        assertSameSize(first, bitmap(open(TreesGActivity.class)));

        // a father outside every listed family has no box: his link is left out
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("FamilyTree.s3db").getPath(), null, 0);
        TestFamilies.father(db, TestFamilies.PETER, (int) TestFamilies.person(db, 9, "Paul Grey", 1, "", "", ""));
        db.close();
        assertIds(boxes(bitmap(open(TreesGActivity.class))), 0, TestFamilies.JOHN, TestFamilies.ANNA, TestFamilies.PETER, 0, TestFamilies.MARY, TestFamilies.TOM);
    }

    @Test
    public void descendantsChartPutsParentsAbovePartnersBesideAndFlips() {
        // The chart starts from the person stored in GeneralValues.person, here Tom.
        GeneralValues.view_person = 3;
        GeneralValues.person = person(TestFamilies.TOM, "Tom Jones", 1);
        List<int[]> boxes = boxes(bitmap(open(TreeGDownActivity.class)));
        assertIds(boxes, TestFamilies.TOM, TestFamilies.MARY, TestFamilies.JOHN, TestFamilies.ANNA, TestFamilies.PETER);
        // y grows downward, so Tom's box sits above Mary's, and Mary and John share a row with
        // John more than 200 px to Mary's right. Anna and Peter then sit on successively lower
        // rows.
        assertTrue(boxes.get(0)[2] < boxes.get(1)[2]);
        assertEquals(boxes.get(1)[2], boxes.get(2)[2]);
        assertTrue(boxes.get(1)[1] + 200 < boxes.get(2)[1]);
        assertTrue(boxes.get(1)[2] < boxes.get(3)[2] && boxes.get(3)[2] < boxes.get(4)[2]);

        // With typeDirectTree set to 1 the drawing order stays the same but the vertical order
        // reverses: Tom is now lowest, below Mary, who is below Anna.
        GeneralValues.typeDirectTree = 1;
        Bitmap flipped = bitmap(open(TreeGDownActivity.class));
        boxes = boxes(flipped);
        assertIds(boxes, TestFamilies.TOM, TestFamilies.MARY, TestFamilies.JOHN, TestFamilies.ANNA, TestFamilies.PETER);
        assertTrue(boxes.get(0)[2] > boxes.get(1)[2] && boxes.get(1)[2] > boxes.get(3)[2]);
        // The flipped chart must also keep its size when reopened.
        assertSameSize(flipped, bitmap(open(TreeGDownActivity.class)));
    }

    @Test
    public void familyTreeOfAPersonPutsEachGenerationOnItsRowAndKeepsItsSize() {
        GeneralValues.view_person = 3;
        GeneralValues.person = person(TestFamilies.TOM, "Tom Jones", 1);
        Bitmap first = bitmap(open(TreeGAllActivity.class));
        List<int[]> boxes = boxes(first);
        assertEquals(5, boxes.size());
        // Maps each person id to its box's y. Ids run from 1 to 5, so an array of 6 is enough.
        int[] rowOf = new int[6];
        for (int[] box : boxes) rowOf[box[0]] = box[2];
        // Tom is above the row that Mary and John share, which in turn is above the row that Anna
        // and Peter share.
        assertTrue(rowOf[TestFamilies.TOM] < rowOf[TestFamilies.MARY]);
        assertEquals(rowOf[TestFamilies.MARY], rowOf[TestFamilies.JOHN]);
        assertEquals(rowOf[TestFamilies.ANNA], rowOf[TestFamilies.PETER]);
        assertTrue(rowOf[TestFamilies.MARY] < rowOf[TestFamilies.ANNA]);
        assertSameSize(first, bitmap(open(TreeGAllActivity.class)));
    }

    @Test
    public void ancestorRingPutsEachParentInItsChildsSector() {
        GeneralValues.view_person = 3;
        GeneralValues.person = person(TestFamilies.ANNA, "Anna Smith", 2);
        Bitmap first = bitmap(open(RingGAllActivity.class));
        List<int[]> boxes = boxes(first);
        assertIds(boxes, TestFamilies.ANNA, TestFamilies.JOHN, TestFamilies.MARY, TestFamilies.TOM);
        // centre (310, 310): John's sector is the lower half, Mary's the upper one, and Tom, Mary's
        // father, sits in her half although John has no parents
        assertTrue(boxes.get(1)[1] >= 310);
        assertTrue(boxes.get(2)[1] < 310);
        // Tom's corner is above and left of the centre, inside Mary's upper half.
        assertTrue(boxes.get(3)[1] < 310 && boxes.get(3)[2] < 310);
        // The ring keeps its size when reopened, as the other charts do.
        assertSameSize(first, bitmap(open(RingGAllActivity.class)));
    }

    @Test
    public void ringsOfAllRootsKeepTheirSizeAndOpenEmptyWithoutDescendants() {
        Bitmap first = bitmap(open(RingGAllActivity.class));
        List<int[]> boxes = boxes(first);
        // With no starting person the screen draws two roots, John then Tom, with John's box
        // higher.
        assertIds(boxes, TestFamilies.JOHN, TestFamilies.TOM);
        assertTrue(boxes.get(0)[2] < boxes.get(1)[2]);
        assertSameSize(first, bitmap(open(RingGAllActivity.class)));

        // only women start a tree, and none of them lacks parents
        GeneralValues.treeGender = 2;
        // The screen still opens and draws no photo box and no family box.
        assertTrue(boxes(bitmap(open(RingGAllActivity.class))).isEmpty());
    }

    /**
     * Builds one event with one pointer per x,y pair; pointer ids run from 0 to n-1. Meta state,
     * button state, device, edge flags, source and flags are all 0, and x and y precision are 1.
     */
    private static MotionEvent touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time and event time are both now, so each call is a fresh event.
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Records that the screen asked for its options menu. */
    public static class MenuProbe extends TreesGActivity {
        /**
         * Set when the screen asks for its options menu. The long-press part of the drag test
         * reads it.
         */
        boolean menuOpened;

        @Override
        public void openOptionsMenu() {
            menuOpened = true;
            super.openOptionsMenu();
        }
    }

    @Test
    public void dragPansPinchZoomsAndLongPressOpensTheMenu() {
        MenuProbe screen = open(MenuProbe.class);
        ImageView view = screen.findViewById(R.id.imageView1);
        // A drag from (10,10) to (60,30) must translate the image matrix by (50,20).
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 60, 30));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 60, 30));
        float[] v = new float[9];
        view.getImageMatrix().getValues(v);
        assertEquals(50f, v[Matrix.MTRANS_X], 0.01f);
        assertEquals(20f, v[Matrix.MTRANS_Y], 0.01f);

        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        // The pointer index 1 is shifted into the action bits, so this is a second finger going
        // down at (200,100).
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100));
        // The fingers move from 100 px apart to 200 px apart (50 to 250), so the scale becomes 2.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 100, 250, 100));
        view.getImageMatrix().getValues(v);
        assertEquals(2f, v[Matrix.MSCALE_X], 0.01f);
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 100, 250, 100));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 50, 100));

        // Neither the drag nor the pinch may count as a long press.
        assertFalse(screen.menuOpened);
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        // Idling one second with the finger held passes the long-press delay, and the menu has
        // been asked for before the finger lifts.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 100));
        assertTrue(screen.menuOpened);
    }

    @Test
    public void menuSavesTheJpegAndHandsItToFacebookPrintMailAndStores() throws Exception {
        // The JPEG export and the Facebook and print hand-offs are checked on each of the four
        // bitmap screens.
        for (Class<? extends Activity> c : new Class[]{TreesGActivity.class, TreeGDownActivity.class, TreeGAllActivity.class, RingGAllActivity.class}) {
            Activity screen = open(c);
            Bitmap tree = bitmap(screen);
            shadowOf(screen).clickMenuItem(R.id.menu_jpeg);
            Intent browse = shadowOf(screen).getNextStartedActivity();
            assertEquals(FileBrowser.class.getName(), browse.getComponent().getClassName());
            // The browser is asked for type 2. The file it returns is then written as a JPEG with
            // the tree bitmap's exact width and height.
            assertEquals(2, browse.getIntExtra("type", 0));
            File saved = new File(tmp.getRoot(), c.getSimpleName() + ".jpg");
            shadowOf(screen).receiveResult(browse, Activity.RESULT_OK, new Intent().putExtra("file", saved.getPath()));
            BufferedImage jpeg = ImageIO.read(saved);
            assertEquals(tree.getWidth(), jpeg.getWidth());
            assertEquals(tree.getHeight(), jpeg.getHeight());

            File shared = new File(GeneralValues.fileJpeg);
            // The shared file is deleted first, so the width check proves that the Facebook item
            // wrote it again.
            shared.delete();
            shadowOf(screen).clickMenuItem(R.id.menu_face);
            Intent face = shadowOf(screen).getNextStartedActivity();
            assertEquals(MyFacebook.class.getName(), face.getComponent().getClassName());
            assertEquals(GeneralValues.fileJpeg, face.getStringExtra("foto"));
            assertEquals(tree.getWidth(), ImageIO.read(shared).getWidth());

            shadowOf(screen).clickMenuItem(R.id.menu_prin);
            Intent print = shadowOf(screen).getNextStartedActivity();
            assertEquals(PrintDialogActivity.class.getName(), print.getComponent().getClassName());
            // Printing receives the same shared JPEG as a file Uri.
            assertEquals(Uri.fromFile(shared), print.getData());
        }
        Activity screen = open(TreesGActivity.class);
        shadowOf(screen).clickMenuItem(R.id.menu_send);
        // The chooser wraps an ACTION_SEND_MULTIPLE whose first stream is the shared JPEG.
        Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals(Uri.fromFile(new File(GeneralValues.fileJpeg)), mail.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0));
        // neither app is installed: their store pages open
        shadowOf(screen).clickMenuItem(R.id.menu_inst);
        assertEquals("market://details?id=com.instagram.android", shadowOf(screen).getNextStartedActivity().getDataString());
        shadowOf(screen).clickMenuItem(R.id.menu_twit);
        assertEquals("market://details?id=com.twitter.android", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void facebookSharesTheFileToItsAppOrOpensItsStorePageAndCloses() {
        String foto = GeneralValues.fileJpeg;
        Intent start = new Intent().putExtra("foto", foto).putExtra("video", "");
        MyFacebook screen = Robolectric.buildActivity(MyFacebook.class, start).setup().get();
        // Without the app installed, the screen opens the store page and finishes.
        assertEquals(Uri.parse("market://details?id=com.facebook.katana"), shadowOf(screen).getNextStartedActivity().getData());
        assertTrue(screen.isFinishing());

        // Registering a launcher activity for the Facebook package makes the package manager
        // report the app as present.
        ComponentName app = new ComponentName("com.facebook.katana", "com.facebook.katana.LoginActivity");
        shadowOf(screen.getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(screen.getPackageManager()).addIntentFilterForActivity(app, launcher);
        screen = Robolectric.buildActivity(MyFacebook.class, start).setup().get();
        // Now the screen sends the file straight to that package with ACTION_SEND, then finishes.
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.facebook.katana", share.getPackage());
        assertEquals(Uri.fromFile(new File(foto)), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void rotatingTreeIsLabelledWithTheNamesAndTapOrSwipeChangeTheSpin() throws Exception {
        // The 3D tree is drawn for the family with id 1.
        GeneralValues.view_person = 2;
        GeneralValues.selectFamilyId = 1;
        ActivityController<TreeGAll3DActivity> controller = Robolectric.buildActivity(TreeGAll3DActivity.class).setup();
        TreeGAll3DActivity screen = controller.get();
        try {
            Canvas canvas = new Canvas(Bitmap.createBitmap(TreeGAll3DActivity.W, TreeGAll3DActivity.H, Bitmap.Config.ARGB_8888));
            // drawTree3D is private, so it is called through reflection once on a W×H canvas
            // instead of waiting for the render loop.
            Method frame = TreeGAll3DActivity.TreeRenderView.class.getDeclaredMethod("drawTree3D", Canvas.class);
            frame.setAccessible(true);
            frame.invoke(screen.renderView, canvas);
            ShadowCanvas drawn = shadowOf(canvas);
            List<String> names = new ArrayList<>();
            // The drawn texts are sorted before comparing, so the order in which the tree labels
            // its nodes does not matter.
            for (int i = 0; i < drawn.getTextHistoryCount(); i++) names.add(drawn.getDrawnTextEvent(i).text);
            names.sort(null);
            assertEquals(List.of("Anna Smith", "John Smith", "Peter Smith"), names);

            // A 2 px by 1 px move counts as a tap and leaves spin false.
            screen.renderView.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
            screen.renderView.onTouchEvent(touch(MotionEvent.ACTION_UP, 102, 101));
            assertFalse(screen.spin);
            // A 250 px swipe to the right turns spin on, sets sspeed to 7 and sets aspeed to
            // -π/(7·16), about -0.0280 per step.
            screen.renderView.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 100));
            screen.renderView.onTouchEvent(touch(MotionEvent.ACTION_UP, 300, 100));
            assertTrue(screen.spin);
            assertEquals(7, screen.sspeed);
            assertEquals(-Math.PI / (7 * 16), screen.aspeed, 1e-9);
        } finally {
            // The screen is paused, stopped and destroyed even when an assertion fails, so its
            // render view does not outlive the test.
            controller.pause().stop().destroy();
        }
    }
}
