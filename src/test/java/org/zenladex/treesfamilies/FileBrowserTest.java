/*
 * Opens FileBrowser with an intent carrying the mode, the extension mask, the starting folder and
 * a default file name, then checks the listing, folder navigation and the path it returns as its
 * result. The open helper builds that intent and runs the activity through setup, so each test
 * sees the first folder already listed before it clicks.
 */
package org.zenladex.treesfamilies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private FileBrowser open(int type, String[] mask, String path, String temp) {
        // mask is a String array of extensions without dots; temp is the name offered in save mode
        // and is empty when opening.
        Intent intent = new Intent().putExtra("type", type).putExtra("mask", mask)
                .putExtra("path", path).putExtra("temp", temp);
        return Robolectric.buildActivity(FileBrowser.class, intent).setup().get();
    }

    @Test
    public void openModeListsOnlyMaskedFilesAndReturnsThePick() throws Exception {
        File dir = tmp.getRoot();
        // One file matches the mask, one does not, and one subfolder is added.
        new FileOutputStream(new File(dir, "family.ged")).close();
        new FileOutputStream(new File(dir, "notes.txt")).close();
        new File(dir, "sub").mkdir();
        FileBrowser browser = open(FileBrowser.TypeOpen, new String[]{"ged"}, dir.getPath(), "");
        ListView list = browser.findViewById(R.id.list_dir);
        // There are two rows, the folder and the ged file, with notes.txt filtered out; the folder
        // comes first and is shown with a leading separator.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(File.separator + "sub", ((FileBrowser.myAdapter) list.getAdapter()).getString(0));
        assertEquals("family.ged", ((FileBrowser.myAdapter) list.getAdapter()).getString(1));

        // Clicking a file row finishes the activity with RESULT_OK and the file's full path in the
        // file extra.
        shadowOf(list).performItemClick(1);
        assertTrue(browser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        assertEquals(new File(dir, "family.ged").getPath(), shadowOf(browser).getResultIntent().getStringExtra("file"));

        // the app's callers pass their folders with a closing separator
        browser = open(FileBrowser.TypeOpen, new String[]{"ged"}, dir.getPath() + File.separator, "");
        list = browser.findViewById(R.id.list_dir);
        assertEquals("family.ged", ((FileBrowser.myAdapter) list.getAdapter()).getString(1));
        shadowOf(list).performItemClick(1);
        // With a trailing separator on the starting path, the returned path must still name a file
        // that exists.
        assertTrue(new File(shadowOf(browser).getResultIntent().getStringExtra("file")).exists());
    }

    @Test
    public void folderClickOpensItAndSaveModeReturnsTypedName() throws Exception {
        File dir = tmp.getRoot();
        new File(dir, "out").mkdir();
        FileBrowser browser = open(FileBrowser.TypeSave, new String[]{"jpg"}, dir.getPath(), "tree.jpg");
        ListView list = browser.findViewById(R.id.list_dir);
        // Row 0 is the out folder; clicking it moves the browser into that folder, and idling the
        // looper lets the change finish.
        shadowOf(list).performItemClick(0);
        ShadowLooper.idleMainLooper();
        // The first child of file_layout is the name field, prefilled with the temp name.
        EditText name = (EditText) ((LinearLayout) browser.findViewById(R.id.file_layout)).getChildAt(0);
        assertEquals("tree.jpg", name.getText().toString());
        // Colons are stripped as the text is set, so my:tree.jpg becomes mytree.jpg.
        name.setText("my:tree.jpg");
        assertEquals("mytree.jpg", name.getText().toString());

        browser.findViewById(R.id.btn_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        // OK returns the current folder joined with the typed name, here the temporary folder plus
        // /out/mytree.jpg.
        assertEquals(dir.getPath() + "/out/mytree.jpg", shadowOf(browser).getResultIntent().getStringExtra("file"));
    }

    @Test
    public void homeGoesToTheStorageRoot() {
        // The home button is checked with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FileBrowser browser = open(FileBrowser.TypeOpen, new String[]{"ged"}, tmp.getRoot().getPath(), "");
        browser.findViewById(R.id.btn_home).performClick();
        // The first child of dir_layout shows the current folder's path.
        TextView title = (TextView) ((LinearLayout) browser.findViewById(R.id.dir_layout)).getChildAt(0);
        assertEquals(Environment.getExternalStorageDirectory().toString(), title.getText().toString());
    }
}
