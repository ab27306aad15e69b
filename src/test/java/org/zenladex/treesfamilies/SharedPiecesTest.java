/*
 * Tests the background file copy done through AsyncTaskManager and Task, and the bitmap scaling in
 * GeneralImage. The manager gets completed::add as its completion listener, so the list collects
 * each task it reports. waitFor polls that list while running the main looper, which is where the
 * report is delivered. The copy tests check one report per task, both for a finished copy and for
 * one cancelled through its progress dialog, and that the manager's working flag follows the task.
 */
package org.zenladex.treesfamilies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import java.io.File;
import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SharedPiecesTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Filled by the manager's completion listener; JUnit makes a new instance for each test, so
     * the list starts empty every time.
     */
    private final List<Task> completed = new ArrayList<>();

    /**
     * Polls at most 500 times with 10 ms sleeps, about 5 seconds, and stops as soon as the given
     * number of reports has arrived; it never fails by itself, the asserts after it do.
     */
    private void waitFor(int calls) throws InterruptedException {
        for (int i = 0; i < 500 && completed.size() < calls; i++) {
            Thread.sleep(10);
            // Sleeping lets the worker thread run; idling then runs whatever it posted to the main
            // thread, where the report arrives.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void managerCopiesThroughTaskAndReportsCompletion() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File source = tmp.newFile("photo.jpg");
        // 5000 zero bytes, so the copied length can be checked below.
        Files.write(source.toPath(), new byte[5000]);
        File dest = new File(tmp.getRoot(), "copy.jpg");
        AsyncTaskManager manager = new AsyncTaskManager(activity, completed::add);

        Task task = new Task(activity.getResources(), source.getPath(), dest.getPath());
        manager.setupTask(task);
        // The flag is already set right after setupTask, before the copy is done.
        assertTrue(manager.isWorking());
        waitFor(1);

        assertEquals(1, completed.size());
        assertSame(task, completed.get(0));
        assertFalse(task.isCancelled());
        // get returns the result of the background work, which is true for this finished copy.
        assertTrue(task.get());
        assertEquals(5000, dest.length());
        assertFalse(manager.isWorking());
    }

    @Test
    public void cancelledDialogReportsTaskAsCancelledOnce() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File source = tmp.newFile("video.mp4");
        // 1 << 20 = 1,048,576 bytes.
        Files.write(source.toPath(), new byte[1 << 20]);
        AsyncTaskManager manager = new AsyncTaskManager(activity, completed::add);
        manager.setupTask(new Task(activity.getResources(), source.getPath(), new File(tmp.getRoot(), "v.mp4").getPath()));

        // The latest dialog is the progress dialog the manager showed for the task; cancelling it
        // cancels the task.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // Waits the full 5 seconds for a second report that must not come, so a duplicate report
        // would show up as size 2.
        waitFor(2);

        assertEquals(1, completed.size());
        assertTrue(completed.get(0).isCancelled());
        assertFalse(manager.isWorking());
    }

    @Test
    public void retainedObjectIsTakenOnlyByItsOwnManager() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AsyncTaskManager manager = new AsyncTaskManager(activity, completed::add);
        // An object that is not a Task, such as another manager's retained object, is ignored.
        manager.handleRetainedTask("another manager's task");
        assertFalse(manager.isWorking());
        // A Task is taken, and the manager then reports working.
        manager.handleRetainedTask(new Task(activity.getResources(), "a", "b"));
        assertTrue(manager.isWorking());
    }

    @Test
    public void resizedBitmapFitsTheBoxAndNonImageGivesNull() throws Exception {
        File png = tmp.newFile("wide.png");
        // A 400 by 200 image, twice as wide as it is high.
        ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "png", png);
        // Scaled into a 64 by 64 box: the longer side sets the factor, 64 / 400 = 0.16, so 400 x
        // 200 becomes 64 x 32 and the 2:1 shape is kept.
        Bitmap scaled = GeneralImage.getResizedBitmap(png.getPath(), 64, 64, 1);
        assertEquals(64, scaled.getWidth());
        assertEquals(32, scaled.getHeight());

        ShadowBitmapFactory.setAllowInvalidImageData(false); // as a device: no bitmap from bytes that are no image
        File text = tmp.newFile("notes.jpg");
        Files.write(text.toPath(), "not an image".getBytes("UTF-8"));
        // A file whose bytes are not an image gives null.
        assertNull(GeneralImage.getResizedBitmap(text.getPath(), 64, 64, 1));
        // So does a path where no file exists.
        assertNull(GeneralImage.getResizedBitmap(new File(tmp.getRoot(), "missing.jpg").getPath(), 64, 64, 1));
    }
}
