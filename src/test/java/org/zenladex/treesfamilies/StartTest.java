/*
 * Runs the app's screens end to end on the standard test database that TestFamilies builds before
 * each test, then checks the shared GeneralValues lists and rows read straight from the
 * FamilyTree.s3db file. Screens are walked the way the system would walk them: next takes the
 * intent a screen started for a result and builds the child activity with it. back then hands the
 * finished child's result to its parent, using startedWith to find the starting intent. setUp runs
 * AsyncTasks inline and resets the static search, sort and tree fields, so every test starts from
 * the same lists and views.
 */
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
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The start: family list, families, persons, person with relatives, DNA, phenotype, book, on the standard test tree. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartTest.LegacyToast.class)
public class StartTest {
    /** The toast of an app targeting SDK 23 has its LinearLayout view on the device; Robolectric's has none. */
    @Implements(Toast.class)
    public static class LegacyToast extends ShadowToast {
        /**
         * When Robolectric's toast has a view, it is returned unchanged; otherwise a new empty
         * LinearLayout is made on each call.
         */
        @Implementation
        @Override
        protected View getView() {
            View view = super.getView();
            return view != null ? view : new LinearLayout(RuntimeEnvironment.getApplication());
        }
    }

    /**
     * Its root is given to TestFamilies.paths in setUp, and the folder is removed after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private Context context;
    /** The intent each child screen was started with, to hand its result back. */
    private final Map<Activity, Intent> startedWith = new HashMap<>();

    @Before
    public void setUp() {
        // a spinner tells its listener of a new selection on layout, as on the device
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Runs each AsyncTask's background work at once on the calling thread, so a data load ends
        // within the click or idle that starts it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        context = RuntimeEnvironment.getApplication();
        // Rebuilt before every test; the ids used throughout are families 1 and 2 and persons 1 to
        // 5.
        TestFamilies.createStandard(context);
        TestFamilies.paths(tmp.getRoot());
        // The search texts and sort flags are static, so a search or sort left by an earlier test
        // would filter or reorder this test's lists.
        TreesFamiliesActivity.find = PersonsActivity.find = "";
        TreesFamiliesActivity.sort = PersonsActivity.sort = false;
        GeneralValues.runFamilys = false;
        // With format and view both 0, the tree button opens TreeDownActivity, which several tests
        // expect.
        GeneralValues.typeFormatTree = GeneralValues.typeViewTree = 0;
    }

    @After
    public void tearDown() {
        // Otherwise the property would stay set in the JVM and change spinner behaviour in other
        // test classes.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private static void idle() {
        // Runs every task due on the main looper, such as posted layout passes and results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TreesFamiliesActivity launch() {
        // A new launcher on each call; its start loads the family list into
        // GeneralValues.familyList.
        TreesFamiliesActivity main = Robolectric.buildActivity(TreesFamiliesActivity.class).setup().get();
        idle();
        return main;
    }

    /** The screen that from started for a result, run with that intent. */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the next recorded start-for-result of from, so each call consumes one; if none was
        // recorded, this line throws.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The child is built with that very intent so that its extras reach it, and the same
        // object later serves as the key for its result.
        T child = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        // Kept so that back, and tests that hand a result back themselves, can give the starting
        // intent.
        startedWith.put(child, intent);
        return child;
    }

    /** Hands child's result back to from, as the system does when child finishes. */
    private void back(Activity from, Activity child) {
        // The child must have called finish, since a result is handed back only then.
        assertTrue(child.isFinishing());
        // receiveResult matches the intent to the request code used when from started it, then
        // calls from's onActivityResult with the child's result code and data.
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
        // performItemClick needs a child view, so the adapter makes one for the position without
        // any layout pass; the position also serves as the id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        idle();
    }

    /** A long press on the grid's item at position, then the context menu item id. */
    private static void contextItem(Activity activity, int id, int position) {
        // A menu item with this id whose getMenuInfo reports the pressed position, as a context
        // menu on the grid would. The ids used here are 102, which opens the edit form, 105, which
        // deletes after a confirm, and 127, which opens the family choice.
        MenuItem item = new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        };
        // The handler is called directly, and no menu is shown.
        activity.onContextItemSelected(item);
        idle();
    }

    private static void answer(int button) {
        // The latest alert dialog is the confirm or find dialog that the previous click opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    private static List<String> familyNames() {
        List<String> names = new ArrayList<>();
        // familyList is the static list the current screen shows, in display order, so its names
        // reveal both filtering and sorting.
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
        // Opens the app's database file read-only; try-with-resources closes the cursor and then
        // the database.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("FamilyTree.s3db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY); Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext()) {
                // Columns are joined with '|', so a row holding the ids 3 and 1 reads "3|1".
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
        // Moving the database away leaves only the backup copy.
        Files.move(db.toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING);

        TreesFamiliesActivity main = launch();
        // The database file exists again after the launch, restored from the backup.
        assertTrue(db.exists());
        assertEquals(Arrays.asList("Smith", "Jones"), familyNames());
        assertEquals(2, ((GridView) main.findViewById(R.id.gridView1)).getAdapter().getCount());
        // The title ends with the family count in brackets.
        assertEquals(main.getString(R.string.title_familys) + " [2]", text(main, R.id.reveal_title));
        // mainPath is the backup's folder with a trailing separator.
        assertEquals(backup.getParent() + File.separator, GeneralValues.mainPath);
        for (String dir : new String[]{GeneralValues.iconPath, GeneralValues.fotoPath, GeneralValues.textPath,
                GeneralValues.fotosPath, GeneralValues.videoPath}) {
            assertTrue(dir, new File(dir).isDirectory());
        }
        assertTrue(new File(GeneralValues.mainPath + "empty.png").length() > 0);
        // With no date format stored, the launcher uses this default.
        assertEquals("dd.MM.yyyy", GeneralValues.format);
    }

    @Test
    public void launcherStartsWithANewEmptyDatabase() {
        // With the database file deleted, the launch makes a new one that has no families.
        context.getDatabasePath("FamilyTree.s3db").delete();
        TreesFamiliesActivity main = launch();
        assertEquals(0, GeneralValues.familyList.size());
        assertEquals(main.getString(R.string.title_familys) + " [0]", text(main, R.id.reveal_title));
    }

    @Test
    public void familyIsCreatedFoundSortedEditedAndDeleted() {
        TreesFamiliesActivity main = launch();

        // The new button starts FamilyActivity for a result.
        click(main, R.id.navigation_new);
        FamilyActivity form = next(main, FamilyActivity.class);
        type(form, R.id.edit_mans, "Brown");
        type(form, R.id.edit_birth, "01.02.1900");
        type(form, R.id.edit_note, "from York");
        // The place button starts the map screen for a result. The answer sends back the caseplace
        // it was given plus a location text, which ends up in field_Mapsb.
        click(form, R.id.button_placeb);
        Intent map = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(MapViewActivity.class.getName(), map.getComponent().getClassName());
        shadowOf(form).receiveResult(map, Activity.RESULT_OK, new Intent().putExtra("caseplace", map.getIntExtra("caseplace", 0))
                .putExtra("locationmap", "[53.96|-1.08]"));
        // The plus by the icon offers a choice list, and item 1 starts the file browser for a
        // result.
        click(form, R.id.icon_plus);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent browse = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(FileBrowser.class.getName(), browse.getComponent().getClassName());
        // A path relative to the working directory that names a real PNG.
        shadowOf(form).receiveResult(browse, Activity.RESULT_OK, new Intent().putExtra("file", "src/main/res/drawable/avatar.png"));
        // Saving finishes the form, and back hands its result to the launcher, whose list then
        // holds the new family.
        click(form, R.id.navigation_save);
        back(main, form);
        assertEquals(Arrays.asList("Smith", "Jones", "Brown"), familyNames());
        // The new family gets id 3; field_Foto != '' reads 1 when a photo value was stored.
        assertEquals(Arrays.asList("[53.96|-1.08]|1"), rows("SELECT field_Mapsb, field_Foto != '' FROM Family WHERE field_Id=3"));
        // The icon is written under the family's id, as 3.jpg.
        assertTrue(new File(GeneralValues.iconPath + "3.jpg").length() > 0);

        // The find dialog's view is the text field itself; "Br" keeps only the names that match.
        click(main, R.id.navigation_find);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Br");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Brown"), familyNames());
        // While filtered, the title shows the search text and the count, as "[Br - 1]".
        assertEquals(main.getString(R.string.title_familys) + " [Br - 1]", text(main, R.id.reveal_title));
        click(main, R.id.navigation_find);
        // The neutral button clears the filter, which brings back all three families.
        answer(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(3, familyNames().size());

        click(main, R.id.navigation_sort);
        // Sorting orders the list by name.
        assertEquals(Arrays.asList("Brown", "Jones", "Smith"), familyNames());

        // Item 102 on position 0 of the sorted list edits that family, and its stored fields fill
        // the form.
        contextItem(main, 102, 0);
        form = next(main, FamilyActivity.class);
        assertEquals("Brown", text(form, R.id.edit_mans));
        assertEquals("01.02.1900", text(form, R.id.edit_birth));
        assertEquals("from York", text(form, R.id.edit_note));
        type(form, R.id.edit_mans, "Abbot");
        click(form, R.id.navigation_save);
        back(main, form);
        // The list stays sorted after the edit.
        assertEquals(Arrays.asList("Abbot", "Jones", "Smith"), familyNames());

        // Jones goes with its persons and their links
        contextItem(main, 105, 1);
        // Confirming deletes family 2 together with its persons 2 and 5.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Abbot", "Smith"), familyNames());
        // Only persons 1, 3 and 4 remain.
        assertEquals(Arrays.asList("1", "3", "4"), rows("SELECT field_Id FROM Person"));
        // The father links of persons 3 and 4 to person 1 remain; every link involving a deleted
        // person is gone.
        assertEquals(Arrays.asList("3|1", "4|1"), rows("SELECT field_PersonId, field_FatherId FROM Father"));
        assertEquals(0, rows("SELECT * FROM Mother").size() + rows("SELECT * FROM Spouse").size());
    }

    /** Adds a relative through the plus button and the person picked in SelectActivity. */
    private void pick(Activity form, int plus, String name) {
        // Each pick opens SelectActivity for a result.
        click(form, plus);
        SelectActivity select = next(form, SelectActivity.class);
        int at = 0;
        // Walks selectList up to the name; a name missing from the list runs past its end and
        // throws.
        while (!GeneralValues.selectList.get(at)._field_Name.equals(name)) {
            at++;
        }
        // Clicking an item selects that person and finishes the picker.
        clickItem(select, at);
        back(form, select);
    }

    private static String selected(Activity activity, int spinner) {
        // valueOf gives "null" when nothing is selected.
        return String.valueOf(((Spinner) activity.findViewById(spinner)).getSelectedItem());
    }

    @Test
    public void personIsAddedWithFatherMotherAndSpouseThatTheTreeReads() throws Exception {
        TreesFamiliesActivity main = launch();
        // Position 0 is family 1, whose persons open in PersonsActivity.
        clickItem(main, 0);
        PersonsActivity persons = next(main, PersonsActivity.class);
        assertEquals(Arrays.asList("John Smith", "Anna Smith", "Peter Smith"), personNames());

        click(persons, R.id.navigation_new);
        PersonActivity form = next(persons, PersonActivity.class);
        type(form, R.id.edit_surname, "Brown");
        type(form, R.id.edit_name, "Eve");
        ((Spinner) form.findViewById(R.id.edit_gender)).setSelection(2);
        type(form, R.id.edit_birth, "03.04.1980");
        type(form, R.id.edit_call, "+44 1234");
        // The father pick, then the mother pick.
        pick(form, R.id.father_plus, "John Smith");
        pick(form, R.id.mother_plus, "Mary Jones");
        // The first spouse, whose wedding date and place are typed next.
        pick(form, R.id.spouse_plus, "Tom Jones");
        type(form, R.id.edit_wedding, "10.10.2000");
        type(form, R.id.edit_placew, "Leeds");
        // A second spouse; from here on, the wedding fields belong to this spouse, so the earlier
        // values must stay with the first.
        pick(form, R.id.spouse_plus, "Anna Smith");
        type(form, R.id.edit_wedding, "01.08.2020");
        type(form, R.id.edit_placew, "York");
        click(form, R.id.navigation_save);
        back(persons, form);

        // The list shows the surname before the given name.
        assertEquals(Arrays.asList("John Smith", "Anna Smith", "Peter Smith", "Brown Eve"), personNames());
        // The new person gets id 6 in family 1, with gender index 2 from the spinner.
        assertEquals(Arrays.asList("6|1|Brown Eve|2|03.04.1980|+44 1234"),
                rows("SELECT field_Id, field_FamilyId, field_Name, field_Gender, field_Birth, field_Phone FROM Person WHERE field_Id=6"));
        assertEquals(Arrays.asList("1"), rows("SELECT field_FatherId FROM Father WHERE field_PersonId=6"));
        assertEquals(Arrays.asList("2"), rows("SELECT field_MotherId FROM Mother WHERE field_PersonId=6"));
        // One spouse row per pick, in pick order, each with its own date and place: spouse 5, then
        // spouse 3.
        assertEquals(Arrays.asList("5|10.10.2000|Leeds", "3|01.08.2020|York"),
                rows("SELECT field_SpouseId, field_Wedding, field_Placew FROM Spouse WHERE field_PersonId=6"));

        // shown again with her relatives
        clickItem(persons, 3);
        // Position 3 is the new person; the form shows the stored surname and relatives.
        form = next(persons, PersonActivity.class);
        assertEquals("Brown", text(form, R.id.edit_surname));
        assertEquals("John Smith", selected(form, R.id.edit_father));
        assertEquals("Mary Jones", selected(form, R.id.edit_mother));
        // The spouse spinner shows the first spouse, and the wedding field shows that spouse's
        // date.
        assertEquals("Tom Jones", selected(form, R.id.edit_spouse));
        assertEquals("10.10.2000", text(form, R.id.edit_wedding));
        // The call button starts an intent whose data is "tel:" followed by the stored phone
        // number.
        click(form, R.id.button_call);
        assertEquals("tel:+44 1234", shadowOf(form).getNextStartedActivity().getDataString());
        type(form, R.id.edit_email, "eve@example.org");
        click(form, R.id.button_email);
        // The mail button starts a chooser; the mail intent sits in its EXTRA_INTENT, with the
        // addresses as an array.
        Intent mail = shadowOf(form).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("eve@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // John's branch now holds her, with her husband
        clickItem(persons, 0);
        // Position 0 is person 1, the new person's father.
        PersonActivity john = next(persons, PersonActivity.class);
        click(john, R.id.button_tree);
        TreeDownActivity tree = next(john, TreeDownActivity.class);
        // The tree page is the HTML last given to the WebView through loadDataWithBaseURL.
        String page = shadowOf((WebView) tree.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data;
        // The page is the failure message, so a miss shows what was drawn.
        assertTrue(page, page.contains("Brown Eve") && page.contains("Tom Jones"));
    }

    /** The person screen of the Smith family's person at position, opened from the launcher. */
    private PersonActivity personScreen(int position) {
        TreesFamiliesActivity main = launch();
        // In family 1's person list, position 0 is person 1, position 1 is person 3 and position 2
        // is person 4.
        clickItem(main, 0);
        PersonsActivity persons = next(main, PersonsActivity.class);
        clickItem(persons, position);
        return next(persons, PersonActivity.class);
    }

    @Test
    public void personIsMovedToAnotherFamilyAndDeleted() throws Exception {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("FamilyTree.s3db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE)) {
            // Gives person 4 a value in another column, to check that it is kept through the move.
            db.execSQL("UPDATE Person SET field_Rezerv1='Kowalski' WHERE field_Id=4");
        }
        // The controller is kept so this launcher can be restarted after the move.
        ActivityController<TreesFamiliesActivity> launcher = Robolectric.buildActivity(TreesFamiliesActivity.class).setup();
        TreesFamiliesActivity main = launcher.get();
        idle();
        // Files in person 4's folders under family 1, to check that they move with the person.
        File photo = new File(GeneralValues.fotosPath + "1/4/p.jpg");
        photo.getParentFile().mkdirs();
        photo.createNewFile();
        File notes = new File(GeneralValues.textPath + "1/4/familytree.rtf");
        notes.getParentFile().mkdirs();
        notes.createNewFile();
        clickItem(main, 0);
        PersonsActivity persons = next(main, PersonsActivity.class);

        // Item 127 on position 2, person 4, starts ChoiceActivity to pick the target family.
        contextItem(persons, 127, 2);
        ChoiceActivity choice = next(persons, ChoiceActivity.class);
        // The choice screen fills the shared familyList too, so sort and find work on it as they
        // do in the launcher.
        click(choice, R.id.navigation_sort);
        assertEquals(Arrays.asList("Jones", "Smith"), familyNames());
        click(choice, R.id.navigation_find);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Jo");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Jones"), familyNames());
        // Picking family 2 finishes the choice screen; back lets the person list apply the move.
        clickItem(choice, 0);
        back(persons, choice);
        assertEquals(Arrays.asList("John Smith", "Anna Smith"), personNames());
        // The family id is now 2, and the other column is kept.
        assertEquals(Arrays.asList("2|Peter Smith|Kowalski"), rows("SELECT field_FamilyId, field_Name, field_Rezerv1 FROM Person WHERE field_Id=4"));
        // The files move from family 1's folders to family 2's.
        assertTrue(new File(GeneralValues.fotosPath + "2/4/p.jpg").exists());
        assertFalse(photo.exists());
        assertTrue(new File(GeneralValues.textPath + "2/4/familytree.rtf").exists());
        assertFalse(notes.exists());
        // back in the launcher, its own list again
        launcher.pause().stop().restart().resume();
        // Restarting the launcher reloads its full, unfiltered list into the shared familyList.
        idle();
        assertEquals(Arrays.asList("Smith", "Jones"), familyNames());

        // Item 105 on position 1, person 3, deletes that person after the confirm.
        contextItem(persons, 105, 1);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("John Smith"), personNames());
        // Every link to or from person 3 is gone. The others stay, among them person 4's father
        // link, which survived the move.
        assertEquals(Arrays.asList("4|1", "2|5"), rows("SELECT field_PersonId, field_FatherId FROM Father"));
        assertEquals(Arrays.asList("4|2"), rows("SELECT field_PersonId, field_MotherId FROM Mother"));
    }

    @Test
    public void weddingDataStaysWithItsSpouseWhenAnotherIsRemoved() {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("FamilyTree.s3db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE)) {
            // Person 1 gets spouses 3 and 5, each with a wedding year and place; with the spouse
            // from the standard data, that makes three.
            TestFamilies.spouse(db, TestFamilies.JOHN, TestFamilies.ANNA, "1980", "York");
            TestFamilies.spouse(db, TestFamilies.JOHN, TestFamilies.TOM, "1990", "Bath");
        }
        PersonActivity john = personScreen(0);
        Spinner spouses = john.findViewById(R.id.edit_spouse);
        assertEquals(3, spouses.getCount());

        // The minus removes the selected spouse, the first one, after a confirm.
        click(john, R.id.spouse_minus);
        answer(DialogInterface.BUTTON_POSITIVE);
        // The selection moves to the next spouse and shows that spouse's own wedding data.
        assertEquals("Anna Smith", selected(john, R.id.edit_spouse));
        assertEquals("1980", text(john, R.id.edit_wedding));
        // Changing the selection swaps in the other spouse's wedding fields.
        spouses.setSelection(1);
        idle();
        assertEquals("Tom Jones", selected(john, R.id.edit_spouse));
        assertEquals("1990", text(john, R.id.edit_wedding));
        type(john, R.id.edit_wedding, "1991");
        click(john, R.id.navigation_save);
        // The removed spouse's row is gone, the untouched one is kept and the edited one is
        // changed.
        assertEquals(Arrays.asList("3|1980|York", "5|1991|Bath"),
                rows("SELECT field_SpouseId, field_Wedding, field_Placew FROM Spouse WHERE field_PersonId=1"));
    }

    @Test
    public void weddingEditsSurviveAPickThatStopsTheForm() {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("FamilyTree.s3db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE)) {
            // One extra spouse for person 1, giving spouses 2 and 3.
            TestFamilies.spouse(db, TestFamilies.JOHN, TestFamilies.ANNA, "1980", "York");
        }
        TreesFamiliesActivity main = launch();
        clickItem(main, 0);
        PersonsActivity persons = next(main, PersonsActivity.class);
        clickItem(persons, 0);
        // The form is built by hand with the intent the list started, and the controller is kept
        // to drive its lifecycle.
        ActivityController<PersonActivity> form = Robolectric.buildActivity(PersonActivity.class,
                shadowOf(persons).getNextStartedActivityForResult().intent).setup();
        idle();
        PersonActivity john = form.get();

        // the picker covers the form, which saves its state and stops until the pick comes back
        for (int plus : new int[]{R.id.father_plus, R.id.spouse_plus}) {
            click(john, plus);
            SelectActivity select = next(john, SelectActivity.class);
            // While the picker covers it, the form is paused, its state saved to a new Bundle, and
            // then stopped.
            form.pause().saveInstanceState(new Bundle()).stop();
            int at = 0;
            while (!GeneralValues.selectList.get(at)._field_Name.equals("Tom Jones")) {
                at++;
            }
            clickItem(select, at);
            // as on the device, the result comes between onStart and onResume, and layout after
            form.restart();
            // The result is handed back with the intent recorded when the picker was started.
            shadowOf(john).receiveResult(startedWith.get(select), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
            form.resume();
            // Idling runs the layout, where a spinner reports its selection.
            idle();
            if (plus == R.id.father_plus) {
                // After the father pick, the spouse spinner still shows the first spouse, 2.
                assertEquals("Mary Jones", selected(john, R.id.edit_spouse));
                // This edit to spouse 2's date is held only in the form until the save.
                type(john, R.id.edit_wedding, "02.06.1970");
                ((Spinner) john.findViewById(R.id.edit_spouse)).setSelection(1);
                idle();
                // Selecting the second spouse shows that spouse's stored date.
                assertEquals("1980", text(john, R.id.edit_wedding));
            }
        }
        // After the spouse pick, the newly added spouse is selected.
        assertEquals("Tom Jones", selected(john, R.id.edit_spouse));
        type(john, R.id.edit_wedding, "1990");
        type(john, R.id.edit_placew, "Bath");
        click(john, R.id.navigation_save);
        // Each spouse keeps its own data: the date typed for spouse 2 before the second stop, the
        // stored data of spouse 3 and the new data of spouse 5.
        assertEquals(Arrays.asList("2|02.06.1970|London", "3|1980|York", "5|1990|Bath"),
                rows("SELECT field_SpouseId, field_Wedding, field_Placew FROM Spouse WHERE field_PersonId=1"));
    }

    @Test
    public void ageAtDeathCountsFromDatesOfMonthAndYear() {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("FamilyTree.s3db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE)) {
            // Month.year dates: November 1975 to October 2000.
            db.execSQL("UPDATE Person SET field_Birth='11.1975', field_Death='10.2000' WHERE field_Id=4");
        }
        PersonActivity peter = personScreen(2);
        // 2000 - 1975 = 25, less one because October comes before November, giving 24.
        assertEquals("24 " + peter.getString(R.string.field_years), text(peter, R.id.let_death));
    }

    @Test
    public void dnaValuesAreSavedAndShownAgain() {
        PersonActivity john = personScreen(0);
        // The DNA button starts DNAActivity for a result.
        click(john, R.id.navigation_dna);
        DNAActivity dna = next(john, DNAActivity.class);
        type(dna, R.id.field_x0, "R1b");
        type(dna, R.id.field_x1, "12.5");
        type(dna, R.id.field_y22, "3");
        type(dna, R.id.field_note, "Y-DNA test");
        click(dna, R.id.navigation_save);
        assertEquals(Activity.RESULT_OK, shadowOf(dna).getResultCode());

        click(john, R.id.navigation_dna);
        dna = next(john, DNAActivity.class);
        assertEquals("R1b", text(dna, R.id.field_x0));
        assertEquals("12.5", text(dna, R.id.field_x1));
        // Number fields are shown back as decimals, so "3" becomes "3.0"; a field left empty stays
        // empty.
        assertEquals("3.0", text(dna, R.id.field_y22));
        assertEquals("", text(dna, R.id.field_x2));
        assertEquals("Y-DNA test", text(dna, R.id.field_note));
        type(dna, R.id.field_x1, "13");
        click(dna, R.id.navigation_save);
        click(john, R.id.navigation_dna);
        dna = next(john, DNAActivity.class);
        assertEquals("13.0", text(dna, R.id.field_x1));
        // Saving again updates the single row instead of adding a new one.
        assertEquals(1, rows("SELECT * FROM DNA").size());
        // a number field that holds only a point is no number: nothing is saved
        type(dna, R.id.field_x1, ".");
        click(dna, R.id.navigation_save);
        assertEquals(Arrays.asList("13"), rows("SELECT field_X1 FROM DNA"));
    }

    @Test
    public void phenotypeValuesAreSavedAndShownAgain() {
        PersonActivity john = personScreen(0);
        click(john, R.id.navigation_phenotype);
        PhenotypeActivity phenotype = next(john, PhenotypeActivity.class);
        type(phenotype, R.id.field_p0, "brown");
        type(phenotype, R.id.field_p9, "tall");
        type(phenotype, R.id.field_note, "from photos");
        click(phenotype, R.id.navigation_save);
        assertEquals(Activity.RESULT_OK, shadowOf(phenotype).getResultCode());

        click(john, R.id.navigation_phenotype);
        phenotype = next(john, PhenotypeActivity.class);
        assertEquals("brown", text(phenotype, R.id.field_p0));
        assertEquals("tall", text(phenotype, R.id.field_p9));
        assertEquals("from photos", text(phenotype, R.id.field_note));
        type(phenotype, R.id.field_p0, "green");
        click(phenotype, R.id.navigation_save);
        // One row for person 1: the changed field is updated and the untouched one is kept.
        assertEquals(Arrays.asList("1|green|tall"), rows("SELECT field_PersonId, field_P0, field_P9 FROM Phenotype"));
    }

    @Test
    public void bookOfAFamilyNamesItsPersons() throws Exception {
        TreesFamiliesActivity main = launch();
        // Position 1 is family 2.
        clickItem(main, 1);
        PersonsActivity jones = next(main, PersonsActivity.class);
        // The book button starts BookAllActivity, whose static summary holds the book's HTML.
        click(jones, R.id.button_book);
        next(jones, BookAllActivity.class);
        // a record of each of its persons, the others named only as their relatives
        assertTrue(BookAllActivity.summary, BookAllActivity.summary.contains("<b>Mary Jones</b>"));
        assertTrue(BookAllActivity.summary.contains("<b>Tom Jones</b>"));
        // A person of the other family appears as a relative, but not as a bold record.
        assertTrue(BookAllActivity.summary.contains("Anna Smith"));
        assertFalse(BookAllActivity.summary.contains("<b>Anna Smith</b>"));
        // a person of no gender is named by the check instead, and only in the book of that scope
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("FamilyTree.s3db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE)) {
            // Person 5's gender is set to 0.
            db.execSQL("UPDATE Person SET field_Gender=0 WHERE field_Id=5");
        }
        click(jones, R.id.button_book);
        next(jones, BookAllActivity.class);
        assertTrue(BookAllActivity.summary, BookAllActivity.summary.contains("Tom Jones = <b>"));

        // the book of the family itself, with the family's photo
        Files.copy(new File("src/main/res/drawable/avatar.png").toPath(), new File(GeneralValues.iconPath + "2.jpg").toPath());
        // Item 102 on position 1 opens the family form of family 2.
        contextItem(main, 102, 1);
        FamilyActivity family = next(main, FamilyActivity.class);
        click(family, R.id.button_book);
        next(family, BookAllActivity.class);
        assertTrue(BookAllActivity.summary, BookAllActivity.summary.contains("<b>Jones</b>"));
        // The photo is linked as a file URL to that icon path.
        assertTrue(BookAllActivity.summary.contains("file://" + GeneralValues.iconPath + "2.jpg"));
    }

    @Test
    public void twitterPostsTheAppLinkOrOpensTheStorePageAndCloses() {
        // With no app installed for the package in MyTwitter.TWITTER, the screen opens a store
        // page and finishes.
        MyTwitter twitter = Robolectric.buildActivity(MyTwitter.class).setup().get();
        Intent next = shadowOf(twitter).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("market://details?id=com.twitter.android", next.getDataString());
        assertTrue(twitter.isFinishing());

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(MyTwitter.TWITTER);
        // The package is installed and given a MAIN/LAUNCHER activity, so the screen can find it.
        PackageInfo app = new PackageInfo();
        app.packageName = MyTwitter.TWITTER;
        shadowOf(context.getPackageManager()).installPackage(app);
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = MyTwitter.TWITTER;
        main.activityInfo.name = "Main";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(launch, main);
        // A new screen now sends text to that package, ending with the app_market string.
        twitter = Robolectric.buildActivity(MyTwitter.class).setup().get();
        next = shadowOf(twitter).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, next.getAction());
        assertEquals(MyTwitter.TWITTER, next.getPackage());
        assertTrue(next.getStringExtra(Intent.EXTRA_TEXT).endsWith(context.getString(R.string.app_market)));
    }

    /** Each tool button of screen opens its screen with the scope set: view, calendar view and folder. */
    private void assertTools(Activity screen, int view, int calendarView, String folder) {
        // Each row holds a button id, the screen class that button must start, and the expected
        // "path" extra, which is null where none is set.
        Object[][] buttons = {
                {R.id.button_book, BookAllActivity.class, null},
                {R.id.button_tree, TreeDownActivity.class, null},
                {R.id.button_glob, GlobAllActivity.class, null},
                {R.id.button_genr, GenrAllActivity.class, null},
                {R.id.button_caln, CalendarActivity.class, null},
                {R.id.button_foto, FotosActivity.class, GeneralValues.fotosPath + folder},
                {R.id.button_kino, KinosActivity.class, GeneralValues.videoPath + folder},
                {R.id.button_rich, RichActivity.class, GeneralValues.textPath + folder},
                {R.id.button_setting, SettingActivity.class, null},
                {R.id.button_twitter, MyTwitter.class, null}};
        for (Object[] button : buttons) {
            // Set to -1 before each click, so the assert shows that the click itself set the
            // scope.
            GeneralValues.view_person = -1;
            click(screen, (Integer) button[0]);
            Intent intent = shadowOf(screen).getNextStartedActivity();
            assertEquals(((Class<?>) button[1]).getName(), intent.getComponent().getClassName());
            // The folder ends with the scope's ids: "1/" for family 1, and "1/3/" for person 3 of
            // family 1.
            assertEquals(button[2], intent.getStringExtra("path"));
            assertEquals(view, GeneralValues.view_person);
        }
        assertEquals(calendarView, (int) GeneralValues.calendarView);
        // The feedback button opens the app_market string as data.
        click(screen, R.id.button_feedback);
        assertEquals(context.getString(R.string.app_market), shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void toolButtonsOpenTheirScreensInTheScopeOfEachScreen() throws Exception {
        TreesFamiliesActivity main = launch();
        // The launcher's scope is view 0 and calendar 0, with no sub-folder under the base
        // folders.
        assertTools(main, 0, 0, "");
        // These buttons exist only on the launcher and are checked by the screen they start.
        for (Object[] button : new Object[][]{{R.id.button_owner, OwnerActivity.class}, {R.id.button_gedcom, GedcomActivity.class},
                {R.id.button_chat, ChatActivity.class}}) {
            click(main, (Integer) button[0]);
            assertEquals(((Class<?>) button[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // the tree by the chosen view and format
        GeneralValues.typeFormatTree = 1;
        GeneralValues.typeViewTree = 2;
        // With format 1 and view 2, the tree button starts RingGAllActivity instead.
        click(main, R.id.button_tree);
        assertEquals(RingGAllActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Reset so that the tree buttons below expect TreeDownActivity again.
        GeneralValues.typeFormatTree = GeneralValues.typeViewTree = 0;

        // The family form of family 1 has view 1, calendar 1 and folder "1/".
        contextItem(main, 102, 0);
        assertTools(next(main, FamilyActivity.class), 1, 1, "1/");
        clickItem(main, 0);
        PersonsActivity persons = next(main, PersonsActivity.class);
        // The person list of family 1 has view 2, with the same calendar and folder.
        assertTools(persons, 2, 1, "1/");
        clickItem(persons, 1);
        // Position 1 is person 3 of family 1, with view 3, calendar 2 and folder "1/3/".
        assertTools(next(persons, PersonActivity.class), 3, 2, "1/3/");

        // exit leaves the backup copy that a start without the database restores
        click(main, R.id.button_exit);
        // Exit finishes the launcher.
        assertTrue(main.isFinishing());
        // The copy in mainPath matches the live database byte for byte.
        File backup = new File(GeneralValues.mainPath + "FamilyTree.s3db");
        assertTrue(Arrays.equals(Files.readAllBytes(context.getDatabasePath("FamilyTree.s3db").toPath()),
                Files.readAllBytes(backup.toPath())));
    }
}
