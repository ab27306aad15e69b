/*
 * Runs the photo album, video album, capture and notes screens end to end under Robolectric, on
 * real files in a temporary folder. Screens start through start(), and request() takes the intent
 * a screen started last. answer() delivers a result and idles the main looper, so work the screen
 * posted has run before the next check. capture() acts as the device's camera app by writing a
 * media file at the output Uri it was handed. album() takes one screen through adding, thumbnails,
 * rename with a note, reopening, mailing and deleting, and checks the index file after each step.
 * setUp must run before any screen starts, because it sets the folders, the index file names, the
 * task executor and the media provider.
 */
package org.zenladex.treesfamilies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AlbumsTest {
    /**
     * Each test gets a fresh folder. setUp passes its root to TestFamilies.paths, and source()
     * makes input files in new subfolders of it.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        TestFamilies.paths(tmp.getRoot());
        // These index file names must match the index argument that the album tests pass to
        // album(), and the name read() is given in the notes test, or those checks read the wrong
        // file.
        GeneralValues.fileFotos = "familytree.fts";
        GeneralValues.fileKinos = "familytree.vid";
        GeneralValues.fileRTF = "familytree.rtf";
        // Task's copy runs in place of the background thread; its result comes through the looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Registers MediaScanner below under the media store authority, so that calls the
        // framework makes to MediaStore.AUTHORITY during a capture intent reach it.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    /**
     * The device's media store as far as a capture intent needs it: Android hands a file:// output
     * to MediaStore.scanFile before the camera app starts, and uses the Uri it gives back.
     */
    public static class MediaScanner extends ContentProvider {
        /**
         * Every method gets the same answer: the path argument turned into a file Uri under
         * EXTRA_STREAM. The method name and extras are ignored.
         */
        @Override public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        /**
         * None of the other provider operations is needed: queries and inserts return null and
         * changes report zero rows.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, so whatever those callbacks
        // start has already been queued when this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The request the activity started last; answered later through answer(). */
    private static Intent request(Activity activity, Class<?> expected) {
        // getNextStartedActivity removes the intent from the shadow's queue, so calls return the
        // starts in order. A null expected class skips the component check, which implicit intents
        // such as ACTION_PICK need because they have no component.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (expected != null) assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void answer(Activity activity, Intent request, Activity from) {
        // Hands the code and intent that the from screen set with setResult to the screen that
        // started it, so one real screen can answer another.
        answer(activity, request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private static void answer(Activity activity, Intent request, int code, Intent data) {
        // receiveResult calls the activity's onActivityResult. Idling the main looper afterwards
        // runs posted work, including AsyncTask results, because the executor in setUp runs only
        // the background part inline.
        shadowOf(activity).receiveResult(request, code, data);
        ShadowLooper.idleMainLooper();
    }

    private File source(String name) throws Exception {
        // A new folder for each source keeps it apart from the album folder and from the other
        // sources, even when names repeat.
        return media(new File(tmp.newFolder(), name));
    }

    /** A small picture, or a video (no image) that the device's decoder knows as 8x6 with one frame. */
    private static File media(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Names ending in .mp4 or .3gp get no picture. For example "b.3gp" holds only its
            // name, while "a.png" and "b.jpg" both get PNG bytes.
            if (!file.getName().matches(".*\\.(mp4|3gp)")) {
                Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Appending the name makes every file's bytes differ, so the byte comparisons in
            // album() show that each file was copied from the right source.
            out.write(file.getName().getBytes(StandardCharsets.UTF_8));
        }
        // Every file, picture or video, is registered with the metadata shadow as 8x6 pixels, 1000
        // ms long, with one 8x6 frame at 500000 microseconds, which is half a second. The
        // thumbnails are checked for a width of 8 later.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "8");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "6");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        ShadowMediaMetadataRetriever.addFrame(file.getPath(), 500000, Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));
        return file;
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    /** Runs the capture screen, answers the camera app's intent as a device does, returns its reply. */
    private static Activity capture(Intent request, String action) throws Exception {
        // The capture screen named in the album's request is started with that same intent, so it
        // sees the "foto" folder extra the album put in.
        Activity camera = start((Class<? extends Activity>) Class.forName(request.getComponent().getClassName()), request);
        Intent device = request(camera, null);
        assertEquals(action, device.getAction());
        // The file is written where the camera app was told to save, and the reply carries no
        // data, as a real camera app replies when it was given EXTRA_OUTPUT.
        Uri output = device.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        media(new File(output.getPath()));
        answer(camera, device, Activity.RESULT_OK, null);
        // The capture screen must finish once the device answers, so that its own result can be
        // passed back to the album.
        assertTrue(camera.isFinishing());
        return camera;
    }

    /** One album screen through its jobs: add from browser, gallery and camera; rename, note, reopen, delete. */
    private void album(Class<? extends Activity> screen, String base, String index, Uri gallery,
            Class<?> viewer, String action, String a, String b) throws Exception {
        String path = base + "1/3/";   // family 1, person 3: both folders are new
        Intent open = new Intent().putExtra("path", path);
        Activity album = start(screen, open);
        // Opening the screen creates the two new folders and the index file before anything is
        // added.
        assertTrue(new File(path + index).exists());
        BottomNavigationView nav = album.findViewById(R.id.navigation);

        nav.setSelectedItemId(R.id.navigation_browser);
        File srcA = source(a);
        // Choosing the browser tab starts FileBrowser, and its reply names the chosen file in the
        // "file" extra.
        answer(album, request(album, FileBrowser.class), Activity.RESULT_OK, new Intent().putExtra("file", srcA.getPath()));

        nav.setSelectedItemId(R.id.navigation_gallery);
        Intent pick = request(album, null);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery pick must use the store Uri for the album's media kind, images or video.
        assertEquals(gallery, pick.getData());
        File srcB = source(b);
        answer(album, pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(srcB)));

        nav.setSelectedItemId(R.id.navigation_camera);
        Intent cam = request(album, null);
        // The capture screen receives the album folder in the "foto" extra.
        assertEquals(path, cam.getStringExtra("foto"));
        Activity camera = capture(cam, action);
        String shot = shadowOf(camera).getResultIntent().getStringExtra("file");
        // The capture reply carries only the new file's bare name, so it is joined to the album
        // path below.
        assertFalse(shot.contains("/"));
        answer(album, cam, camera);

        assertTrue(Arrays.equals(Files.readAllBytes(srcA.toPath()), Files.readAllBytes(new File(path + a).toPath())));
        assertTrue(Arrays.equals(Files.readAllBytes(srcB.toPath()), Files.readAllBytes(new File(path + b).toPath())));
        assertTrue(new File(path + shot).exists());
        // The index holds one "name:note" line per item, in the order the items were added. New
        // items have an empty note.
        assertEquals(a + ":\n" + b + ":\n" + shot + ":\n", read(path + index));
        GridView grid = album.findViewById(R.id.gridView1);
        assertEquals(3, grid.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            // Passing null as convertView makes the adapter build a fresh row. A width of 8 shows
            // that the thumbnail was decoded from the 8x6 media set up by media().
            ImageView thumbnail = grid.getAdapter().getView(i, null, grid).findViewById(R.id.imageView1);
            assertEquals(8, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
        }

        // open the first in the viewer, edit its name and note there
        shadowOf(grid).performItemClick(0);
        Intent view = request(album, viewer);
        assertEquals(path + a, view.getStringExtra("foto"));
        Activity player = start((Class<? extends Activity>) viewer, view);
        // The menu item with id 103 starts InfoFotoDialog, as the request check on the next line
        // confirms.
        shadowOf(player).clickMenuItem(103);
        Intent edit = request(player, InfoFotoDialog.class);
        Activity dialog = start(InfoFotoDialog.class, edit);
        ((EditText) dialog.findViewById(R.id.edit_foto)).setText("renamed" + a);
        ((EditText) dialog.findViewById(R.id.edit_note)).setText("Grandfather: at school");
        dialog.findViewById(R.id.button_save).performClick();
        // The dialog's result goes to the viewer, and the viewer then finishes with RESULT_OK.
        // Handing that result on to the album makes the album reload its list.
        answer(player, edit, dialog);
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        answer(album, view, player);
        // The rename moves the file itself, not only its line in the index.
        assertFalse(new File(path + a).exists());
        assertTrue(new File(path + "renamed" + a).exists());
        // The note itself contains a colon. Its line keeps everything after the name's colon, and
        // the reopening check below shows that the whole note is read back.
        assertEquals("renamed" + a + ":Grandfather: at school\n" + b + ":\n" + shot + ":\n", read(path + index));

        // the note survives reopening
        album = start(screen, open);
        grid = album.findViewById(R.id.gridView1);
        assertEquals("Grandfather: at school",
                ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.textView2)).getText().toString());

        // send the second by e-mail, then delete it, from its viewer
        shadowOf(grid).performItemClick(1);
        view = request(album, viewer);
        player = start((Class<? extends Activity>) viewer, view);
        shadowOf(player).clickMenuItem(114);
        // The viewer starts a chooser, so the mail intent itself is the chooser's EXTRA_INTENT.
        Intent mail = request(player, null).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("file://" + path + b, mail.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        shadowOf(player).clickMenuItem(105);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Deletion answers with result code 1, Activity.RESULT_FIRST_USER, which is distinct from
        // RESULT_OK (-1) used after an edit.
        assertEquals(1, shadowOf(player).getResultCode());
        answer(album, view, player);
        assertFalse(new File(path + b).exists());
        assertEquals("renamed" + a + ":Grandfather: at school\n" + shot + ":\n", read(path + index));
        // The same grid object now holds two items, so the album updated its adapter in place
        // after the delete.
        assertEquals(2, grid.getAdapter().getCount());
    }

    @Test
    public void photoAlbum() throws Exception {
        // The photo album is checked with a PNG from the browser and a .jpg from the gallery, and
        // captures through ACTION_IMAGE_CAPTURE.
        album(FotosActivity.class, GeneralValues.fotosPath, "familytree.fts", MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                FotoActivity.class, MediaStore.ACTION_IMAGE_CAPTURE, "a.png", "b.jpg");
    }

    @Test
    public void videoAlbum() throws Exception {
        // The video album uses .mp4 and .3gp sources, which media() writes without a picture, and
        // captures through ACTION_VIDEO_CAPTURE.
        album(KinosActivity.class, GeneralValues.videoPath, "familytree.vid", MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                KinoActivity.class, MediaStore.ACTION_VIDEO_CAPTURE, "a.mp4", "b.3gp");
    }

    @Test
    public void cameraCancelledReturnsNothing() throws Exception {
        String path = GeneralValues.fotosPath;
        Intent request = new Intent().putExtra("foto", path);
        Activity camera = start(CameraActivity.class, request);
        // The user backs out of the camera app: the reply is RESULT_CANCELED with no data.
        answer(camera, request(camera, null), Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
        // The folder must exist and be empty afterwards, so a cancelled capture leaves no file
        // behind.
        assertEquals(0, new File(path).list().length);
    }

    @Test
    public void notesSaveTextAndAppendOpenedFile() throws Exception {
        String path = GeneralValues.textPath + "1/3/";
        Intent open = new Intent().putExtra("path", path);
        RichActivity rich = start(RichActivity.class, open);
        EditText note = rich.findViewById(R.id.note);
        note.setText("Family notes\n");
        BottomNavigationView nav = rich.findViewById(R.id.navigation);

        nav.setSelectedItemId(R.id.navigation_open);
        Intent browse = request(rich, FileBrowser.class);
        File letter = new File(tmp.newFolder(), "letter.txt");
        Files.write(letter.toPath(), "Dear John\nsee you".getBytes(StandardCharsets.UTF_8));
        // The letter has no final newline, yet the note ends with one: the opened text is appended
        // as a line after the existing text.
        answer(rich, browse, Activity.RESULT_OK, new Intent().putExtra("file", letter.getPath()));
        assertEquals("Family notes\nDear John\nsee you\n", note.getText().toString());

        nav.setSelectedItemId(R.id.navigation_save);
        // Saving also closes the screen. The file and a new instance of the screen must both hold
        // the same text.
        assertTrue(rich.isFinishing());
        assertEquals("Family notes\nDear John\nsee you\n", read(path + "familytree.rtf"));
        rich = start(RichActivity.class, open);
        assertEquals("Family notes\nDear John\nsee you\n", ((EditText) rich.findViewById(R.id.note)).getText().toString());
    }
}
