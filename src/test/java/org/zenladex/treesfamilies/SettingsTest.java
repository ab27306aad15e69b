/*
 * Drives the settings and owner preference screens under Robolectric and checks that each stored
 * value is the one the launcher activity later reads into the static GeneralValues fields. setUp
 * zeroes the static tree fields and the reload flag, because statics outlive a test. tearDown
 * restores the default locale and the date format and separator, since a language or date choice
 * changes them for the whole JVM. The helpers build on one another: tap finds a preference's row
 * by key and opens its dialog, choose picks a list entry and type enters text and confirms. Both
 * then run the main looper so the choice is written to the default shared preferences.
 */
package org.zenladex.treesfamilies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.ListAdapter;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Settings and owner screens, driven as a user does: tap a preference, pick or type in its dialog.
 * Stored values are read back by the launcher (TreesFamiliesActivity.InitLocale/InitPrefs).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Captured when the test instance is made, before any test changes it, so tearDown can put
     * back the JVM-wide default locale that a language choice replaces.
     */
    private final Locale locale = Locale.getDefault();
    /**
     * Saved for the same reason: a date format choice rewrites these static fields.
     */
    private final String format = GeneralValues.format, separator = GeneralValues.DateSeparate;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // The application's default shared preferences, the store the preference screens write to
        // and the launcher reads back from.
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The chained assignment sets all three to 0, so a value left by an earlier test cannot
        // make an assert pass.
        GeneralValues.typeViewTree = GeneralValues.typeDirectTree = GeneralValues.typeFormatTree = 0;
        GeneralValues.treeGender = GeneralValues.view_glob = 0;
        // Cleared so that the assert after the language choice proves the choice set it.
        GeneralValues.reLoadLocale = false;
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        GeneralValues.format = format;
        GeneralValues.DateSeparate = separator;
    }

    /** Taps the preference with this key and returns its dialog. */
    private static AlertDialog tap(PreferenceActivity activity, String key) {
        PreferenceScreen screen = activity.getPreferenceScreen();
        ListAdapter items = screen.getRootAdapter();
        // onItemClick wants an adapter position, not a key, so the flattened root adapter is
        // searched for the row whose preference has this key.
        for (int i = 0; i < items.getCount(); i++) {
            if (key.equals(((Preference) items.getItem(i)).getKey())) {
                // Clicking the row is what opens the preference's dialog.
                screen.onItemClick(activity.getListView(), null, i, 0);
                // The dialog just shown by that click is the latest one; list and text preferences
                // both show an AlertDialog.
                return (AlertDialog) ShadowDialog.getLatestDialog();
            }
        }
        // A key that is not on this screen fails the test, with the key named in the message.
        throw new AssertionError("no preference " + key);
    }

    private static void choose(PreferenceActivity activity, String key, int item) {
        AlertDialog dialog = tap(activity, key);
        // Clicking an entry in the dialog's list is how a list preference takes its choice; for
        // example, item 4 is the fifth entry of the date list.
        dialog.getListView().performItemClick(null, item, item);
        dialog.dismiss();   // what the dismiss that ListPreference posts does
        // Runs posted work on the main looper so that the change listener and the write are done
        // before the next tap or assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(PreferenceActivity activity, String key, String text) {
        AlertDialog dialog = tap(activity, key);
        ((EditTextPreference) activity.findPreference(key)).getEditText().setText(text);
        // The positive button is what makes the text preference keep the typed text.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachSettingIsStoredAsTheLauncherReadsIt() {
        // Stored as an int before the screen opens; the launcher reads it as an index into the
        // listcharset array, so 3 must come back as that array's fourth name.
        prefs.edit().putInt(GeneralConst.PREF_GEDCOMCHARSET, 3).commit();
        // setup takes the activity through create, start and resume.
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();

        // The fifth date entry; after the relaunch, the asserts expect the pattern yyyy-MM-dd with
        // '-' as the separator.
        choose(activity, GeneralConst.PREF_APPEDATE, 4);
        choose(activity, GeneralConst.PREF_VIEWITEMTREE, 3);
        choose(activity, GeneralConst.PREF_DIRECTITEMTREE, 1);
        choose(activity, GeneralConst.PREF_FORMATTREE, 1);
        choose(activity, GeneralConst.PREF_TREEGENDER, 2);
        // This map choice is stored under its own key but is read back into view_glob, which is
        // asserted as 2 below.
        choose(activity, GeneralConst.PREF_MAPSTREE, 2);
        type(activity, GeneralConst.PREF_CHAT, "http://127.0.0.1:9000/");

        // the launcher's InitLocale/InitPrefs read each one back into the field it drives
        GeneralValues.typeViewTree = GeneralValues.typeDirectTree = GeneralValues.typeFormatTree = 0;
        GeneralValues.treeGender = GeneralValues.view_glob = 0;
        // These are emptied too, so the string asserts after the relaunch can only pass with
        // values read from the preferences.
        GeneralValues.format = GeneralValues.chatPath = GeneralValues.nameCharSet = "";
        Robolectric.buildActivity(TreesFamiliesActivity.class).setup();
        assertEquals("yyyy-MM-dd", GeneralValues.format);
        assertEquals("-", GeneralValues.DateSeparate);
        assertEquals(3, GeneralValues.typeViewTree);
        assertEquals(1, GeneralValues.typeDirectTree);
        assertEquals(1, GeneralValues.typeFormatTree);
        assertEquals(2, GeneralValues.view_glob);
        assertEquals(2, GeneralValues.treeGender);
        assertEquals("http://127.0.0.1:9000/", GeneralValues.chatPath);
        // the GEDCOM charset index stays an int
        assertEquals(activity.getResources().getStringArray(R.array.listcharset)[3], GeneralValues.nameCharSet);

        // an empty choice resets the language to the system's, under the language key
        prefs.edit().putString(GeneralConst.PREF_APPELOCALE, "4").commit();
        Preference language = activity.findPreference(GeneralConst.PREF_APPELOCALE);
        // The change listener is called directly with an empty value, without a dialog.
        language.getOnPreferenceChangeListener().onPreferenceChange(language, "");
        // Since "4" was stored just before, a "0" here can only come from the listener writing it.
        assertEquals("0", prefs.getString(GeneralConst.PREF_APPELOCALE, ""));

        // a language: the screen closes for a reload, and the launcher sets it
        choose(activity, GeneralConst.PREF_APPELOCALE, 2);
        // The flag is set by the choice itself, before any relaunch.
        assertTrue(GeneralValues.reLoadLocale);
        assertTrue(activity.isFinishing());
        // Cleared so that the next assert proves the relaunch set the locale name.
        GeneralValues.nameLocaleSet = "";
        Robolectric.buildActivity(TreesFamiliesActivity.class).setup();
        // The third language entry comes back as the code ru, both in the static name and as the
        // JVM default locale.
        assertEquals("ru", GeneralValues.nameLocaleSet);
        assertEquals("ru", Locale.getDefault().getLanguage());
    }

    @Test
    public void ownerValuesAreShownAgainAfterARestart() {
        // The controller is kept so the first screen can be run through pause, stop and destroy
        // below.
        ActivityController<OwnerActivity> first = Robolectric.buildActivity(OwnerActivity.class).setup();
        type(first.get(), GeneralConst.PREF_OWNERNAME, "John Smith");
        type(first.get(), GeneralConst.PREF_OWNERSKYP, "john.smith");
        // The summary shows the typed name right after confirming, before any restart.
        assertEquals("John Smith", first.get().findPreference(GeneralConst.PREF_OWNERNAME).getSummary());
        // Once the screen is destroyed, only what was written to the shared preferences remains.
        first.pause().stop().destroy();

        GeneralValues.ownerName = GeneralValues.ownerSkyp = "";   // a new process
        OwnerActivity again = Robolectric.buildActivity(OwnerActivity.class).setup().get();
        // With the static fields emptied, the new screen's summaries can only come from the stored
        // values.
        assertEquals("John Smith", again.findPreference(GeneralConst.PREF_OWNERNAME).getSummary());
        assertEquals("john.smith", again.findPreference(GeneralConst.PREF_OWNERSKYP).getSummary());
        // The preference's own text holds the stored value as well.
        assertEquals("John Smith", ((EditTextPreference) again.findPreference(GeneralConst.PREF_OWNERNAME)).getText());
        // Opening the screen fills the static owner name again from the preferences.
        assertEquals("John Smith", GeneralValues.ownerName);
    }
}
