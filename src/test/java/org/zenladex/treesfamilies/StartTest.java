package org.zenladex.treesfamilies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The start: family list, families, persons, person with relatives, DNA, phenotype, book, on the standard test tree. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private Context context;
    /** The intent each child screen was started with, to hand its result back. */
    private final Map<Activity, Intent> startedWith = new HashMap<>();

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        context = RuntimeEnvironment.getApplication();
        TestFamilies.createStandard(context);
        TestFamilies.paths(tmp.getRoot());
        TreesFamiliesActivity.find = PersonsActivity.find = "";
        TreesFamiliesActivity.sort = PersonsActivity.sort = false;
        GeneralValues.runFamilys = false;
        GeneralValues.typeFormatTree = GeneralValues.typeViewTree = 0;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TreesFamiliesActivity launch() {
        TreesFamiliesActivity main = Robolectric.buildActivity(TreesFamiliesActivity.class).setup().get();
        idle();
        return main;
    }

    /** The screen that from started for a result, run with that intent. */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T child = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        startedWith.put(child, intent);
        return child;
    }

    /** Hands child's result back to from, as the system does when child finishes. */
    private void back(Activity from, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(from).receiveResult(startedWith.get(child), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void clickItem(Activity activity, int position) {
        GridView grid = activity.findViewById(R.id.gridView1);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        idle();
    }

    /** A long press on the grid's item at position, then the context menu item id. */
    private static void contextItem(Activity activity, int id, int position) {
        MenuItem item = new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        };
        activity.onContextItemSelected(item);
        idle();
    }

    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    private static List<String> familyNames() {
        List<String> names = new ArrayList<>();
        for (DBFamily family : GeneralValues.familyList) {
            names.add(family._field_Name);
        }
        return names;
    }

    private static List<String> personNames() {
        List<String> names = new ArrayList<>();
        for (DBPerson person : GeneralValues.personList) {
            names.add(person._field_Name);
        }
        return names;
    }

    private List<String> rows(String sql, String... args) {
        List<String> rows = new ArrayList<>();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("FamilyTree.s3db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY); Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder(c.getString(0));
                for (int i = 1; i < c.getColumnCount(); i++) {
                    row.append('|').append(c.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    @Test
    public void launcherRestoresTheBackupCopyAndShowsTheFamilyList() throws Exception {
        File db = context.getDatabasePath("FamilyTree.s3db");
        File backup = new File(context.getDataDir(), "TreesFamilies/FamilyTree.s3db");
        backup.getParentFile().mkdirs();
        Files.move(db.toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING);

        TreesFamiliesActivity main = launch();
        assertTrue(db.exists());
        assertEquals(Arrays.asList("Smith", "Jones"), familyNames());
        assertEquals(2, ((GridView) main.findViewById(R.id.gridView1)).getAdapter().getCount());
        assertEquals(main.getString(R.string.title_familys) + " [2]", text(main, R.id.reveal_title));
        assertEquals(backup.getParent() + File.separator, GeneralValues.mainPath);
        for (String dir : new String[]{GeneralValues.iconPath, GeneralValues.fotoPath, GeneralValues.textPath,
                GeneralValues.fotosPath, GeneralValues.videoPath}) {
            assertTrue(dir, new File(dir).isDirectory());
        }
        assertEquals("dd.MM.yyyy", GeneralValues.format);
    }

    @Test
    public void launcherStartsWithANewEmptyDatabase() {
        context.getDatabasePath("FamilyTree.s3db").delete();
        TreesFamiliesActivity main = launch();
        assertEquals(0, GeneralValues.familyList.size());
        assertEquals(main.getString(R.string.title_familys) + " [0]", text(main, R.id.reveal_title));
    }

    @Test
    public void familyIsCreatedFoundSortedEditedAndDeleted() {
        TreesFamiliesActivity main = launch();

        click(main, R.id.navigation_new);
        FamilyActivity form = next(main, FamilyActivity.class);
        type(form, R.id.edit_mans, "Brown");
        type(form, R.id.edit_birth, "01.02.1900");
        type(form, R.id.edit_note, "from York");
        click(form, R.id.navigation_save);
        back(main, form);
        assertEquals(Arrays.asList("Smith", "Jones", "Brown"), familyNames());

        click(main, R.id.navigation_find);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Br");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Brown"), familyNames());
        assertEquals(main.getString(R.string.title_familys) + " [Br - 1]", text(main, R.id.reveal_title));
        click(main, R.id.navigation_find);
        answer(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(3, familyNames().size());

        click(main, R.id.navigation_sort);
        assertEquals(Arrays.asList("Brown", "Jones", "Smith"), familyNames());

        contextItem(main, 102, 0);
        form = next(main, FamilyActivity.class);
        assertEquals("Brown", text(form, R.id.edit_mans));
        assertEquals("01.02.1900", text(form, R.id.edit_birth));
        assertEquals("from York", text(form, R.id.edit_note));
        type(form, R.id.edit_mans, "Abbot");
        click(form, R.id.navigation_save);
        back(main, form);
        assertEquals(Arrays.asList("Abbot", "Jones", "Smith"), familyNames());

        // Jones goes with its persons and their links
        contextItem(main, 105, 1);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Abbot", "Smith"), familyNames());
        assertEquals(Arrays.asList("1", "3", "4"), rows("SELECT field_Id FROM Person"));
        assertEquals(Arrays.asList("3|1", "4|1"), rows("SELECT field_PersonId, field_FatherId FROM Father"));
        assertEquals(0, rows("SELECT * FROM Mother").size() + rows("SELECT * FROM Spouse").size());
    }
}
