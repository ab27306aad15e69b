/*
 * Shows the settings screen from R.xml.preferences and keeps each entry's title or summary in step
 * with its stored value. onCreate looks up each preference by key and reads its current value from
 * the default SharedPreferences to set the displayed text. It then attaches a change listener that
 * updates the text and copies the new choice into static fields of GeneralValues, where the rest
 * of the app reads it. Most stored values are string indexes into resource string arrays, or fixed
 * codes such as "0" to "3". The activity also listens for shared-preference commits from onCreate
 * until onDestroy, and that is how edits to the chat path reach GeneralValues.chatPath.
 */
package org.zenladex.treesfamilies;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.util.Locale;

public class SettingActivity extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Holds the last stored value read in onCreate. It is reused in turn for the locale, date and
     * gender keys, so after onCreate it holds the gender index.
     */
    public static String ch;
    /**
     * These preference handles are static and are reassigned on each onCreate. The anonymous
     * listeners below read them back through these fields rather than through their preference
     * argument.
     */
    public static Preference prefAppeLocale;
    public static Preference prefAppeDate;
    public static Preference prefViewTree;
    public static Preference prefFormatTree;
    public static Preference prefDirectTree;
    public static Preference prefTreeGender;
    public static Preference prefMapsTree;
    public static Preference prefChat;
    /**
     * The chat path as it was when the screen opened. Later edits update the summary and
     * GeneralValues.chatPath, not this field.
     */
    public static String currentChat;

    /**
     * Display strings loaded from resource arrays. A stored preference value is the index of its
     * entry, so it must parse as an int inside the array's range or the summary lookup throws.
     */
    private static String[] list_locale;
    private static String[] list_date;
    private static String[] list_gender;
    private static String[] list_maps;

    /**
     * Builds the whole screen in one pass: each block reads a key with default "0", sets the
     * visible text, then installs a listener. At this point only the display is set; the
     * GeneralValues fields change only when the user picks a new value.
     */
    @SuppressWarnings("deprecation")
	@SuppressLint("CommitPrefEdits")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);
        setTitle(getResources().getString(R.string.menu_tune));

        // Every key must exist in R.xml.preferences, because findPreference gives null for an
        // unknown key and the setSummary or setTitle calls below would then throw.
        prefAppeLocale = findPreference(GeneralConst.PREF_APPELOCALE);
        prefAppeDate = findPreference(GeneralConst.PREF_APPEDATE);
        prefViewTree = findPreference(GeneralConst.PREF_VIEWITEMTREE);
        prefFormatTree = findPreference(GeneralConst.PREF_FORMATTREE);
        prefDirectTree = findPreference(GeneralConst.PREF_DIRECTITEMTREE);
        prefTreeGender = findPreference(GeneralConst.PREF_TREEGENDER);
        prefMapsTree = findPreference(GeneralConst.PREF_MAPSTREE);
        prefChat = findPreference(GeneralConst.PREF_CHAT);

        // Register the listener whenever a key changes
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Lets onSharedPreferenceChanged see commits from any preference on this screen. The
        // registration is undone in onDestroy.
        sharedPref.registerOnSharedPreferenceChangeListener(this);

        // App locale
        ch = sharedPref .getString(GeneralConst.PREF_APPELOCALE, "0");
        list_locale = getResources().getStringArray(R.array.listapplocale);
        // With the default "0", the first array entry is shown when nothing has been saved yet.
        prefAppeLocale.setSummary(list_locale[Integer.parseInt(ch)]);
        prefAppeLocale.setDefaultValue(ch);
        // Returning true lets the preference store the new value, and returning false rejects it.
        // The empty-value branch depends on that rejection.
        prefAppeLocale.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                Log.d("===", "=== EditPref.nameLocaleSet = " + newValue.toString());
                if (newValue.toString().trim().length() > 0) {
                    prefAppeLocale.setSummary(list_locale[Integer .parseInt(newValue.toString())]);
                    GeneralValues.nameLocaleSet = list_locale[Integer .parseInt(newValue.toString())];
                    if (GeneralValues.nameLocaleSet.trim().length() > 0) {
                        // Keeps only the text between the first "(" and the following ")": an
                        // entry shaped like "Name (xx)" yields "xx" as the locale language. Each
                        // non-empty entry must therefore contain both brackets in that order, or
                        // substring throws.
                        int startIndex = GeneralValues.nameLocaleSet .indexOf("(");
                        int stopIndex = GeneralValues.nameLocaleSet .indexOf(")");
                        GeneralValues.nameLocaleSet = GeneralValues.nameLocaleSet .substring(startIndex + 1, stopIndex);
                    } else {
                        // A blank array entry falls back to the app's default locale name.
                        GeneralValues.nameLocaleSet = GeneralValues.nameLocaleDefault;
                    }

                    // Applies the locale to the JVM default and to this context's resources
                    // together, so text loaded after this point uses the new language.
                    Locale newLocal = new Locale(GeneralValues.nameLocaleSet);
                    Locale.setDefault(newLocal);
                    Configuration configNew = new Configuration();
                    configNew.locale = newLocal;
                    SettingActivity.this.getBaseContext().getResources().updateConfiguration(
                            configNew, SettingActivity.this.getBaseContext().getResources().getDisplayMetrics());
                    toast(GeneralValues.nameLocaleSet);
                    Log.d("===", "=== EditPref.nameLocaleSet 1= " + GeneralValues.nameLocaleSet);
                    // Both flags are raised before finish(), so the screen that resumes next can
                    // see that settings and locale changed.
                    GeneralValues.reLoadPref = true;
                    GeneralValues.reLoadLocale = true;
                    SettingActivity.this.finish();
                    return true;

                } else {
                    // An empty value falls back to the device locale. API 24 and later expose a
                    // locale list whose first entry is the primary one; older versions have only
                    // the single locale field.
                    Locale current;
                    if (Build.VERSION.SDK_INT >= 24) {
                        current = Resources.getSystem().getConfiguration().getLocales().get(0);
                    } else {
                        current = Resources.getSystem().getConfiguration().locale;
                    }
                    GeneralValues.nameLocaleSet = current.toString();
                    SharedPreferences myPref = PreferenceManager .getDefaultSharedPreferences(getBaseContext());
                    SharedPreferences.Editor prefEditor = myPref.edit();
                    // Resets the stored key to index "0" with a synchronous commit. The false
                    // return below then stops the preference from writing the empty value over it.
                    prefEditor.putString(GeneralConst.PREF_APPELOCALE, "0");
                    prefEditor.commit();
                    Log.d("===", "=== EditPref.nameLocaleSet 2= " + GeneralValues.nameLocaleSet);
                }
                return false;
            }
        });

        // App format date
        ch = sharedPref .getString(GeneralConst.PREF_APPEDATE, "0");
        list_date = getResources().getStringArray(R.array.listappdate);
        prefAppeDate.setSummary(list_date[Integer.parseInt(ch)]);
        prefAppeDate.setDefaultValue(ch);
        prefAppeDate .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (newValue.toString().length() > 0) {
                    prefAppeDate.setSummary(list_date[Integer .parseInt(newValue.toString())]);
                    GeneralValues.format = list_date[Integer .parseInt(newValue.toString())];
                    if (GeneralValues.format.trim().length() > 0) {
                        // Lowercases the day and year letters so the text works as a Java date
                        // pattern: "DD.MM.YYYY" becomes "dd.MM.yyyy". The month letter "M" stays
                        // uppercase because lowercase "m" means minutes.
                        GeneralValues.format = GeneralValues.format.replaceAll("D", "d");
                        GeneralValues.format = GeneralValues.format.replaceAll("Y", "y");
                    } else {
                        // A blank entry uses the format string from resources instead.
                        GeneralValues.format = SettingActivity.this.getResources().getString(R.string.date_format);
                    }
                    // Checks "." first, then "-", then "/", so "dd.MM.yyyy" gives ".". A format
                    // with none of these characters leaves DateSeparate as it was.
                    if (GeneralValues.format.indexOf(".") != -1) {
                        GeneralValues.DateSeparate = ".";
                    } else if (GeneralValues.format.indexOf("-") != -1) {
                        GeneralValues.DateSeparate = "-";
                    } else if (GeneralValues.format.indexOf("/") != -1) {
                        GeneralValues.DateSeparate = "/";
                    }
                    toast(GeneralValues.format);
                    return true;
                }
                return false;
            }
        });

        // View of tree display
        String stateListView = sharedPref.getString(GeneralConst.PREF_VIEWITEMTREE, "0");
        // Codes "0" to "3" pick the branch, tree, ring or 3D title and hint. Any other stored
        // value leaves the title and summary from the XML.
        if (stateListView.toString().equals("0")) {
            prefViewTree.setTitle(getResources().getString(R.string.pref_view_tree_branch));
            prefViewTree.setSummary(getResources().getString(R.string.hint_view_tree_branch));
        } else if (stateListView.toString().equals("1")) {
            prefViewTree.setTitle(getResources().getString(R.string.pref_view_tree_tree));
            prefViewTree.setSummary(getResources().getString(R.string.hint_view_tree_tree));
        }else if (stateListView.toString().equals("2")) {
            prefViewTree.setTitle(getResources().getString(R.string.pref_view_tree_ring));
            prefViewTree.setSummary(getResources().getString(R.string.hint_view_tree_ring));
        }else if (stateListView.toString().equals("3")) {
            prefViewTree.setTitle(getResources().getString(R.string.pref_view_tree_3d));
            prefViewTree.setSummary(getResources().getString(R.string.hint_view_tree_3d));
        }
        prefViewTree.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference,
                                              Object newValue) {
                // A code outside "0" to "3" still returns true, so the value is saved while the
                // title and typeViewTree stay as they were.
                if (newValue.toString().length() > 0) {
                    if (newValue.toString().equals("0")) {
                        prefViewTree.setTitle(getResources().getString(R.string.pref_view_tree_branch));
                        prefViewTree.setSummary(getResources().getString(R.string.hint_view_tree_branch));
                        GeneralValues.typeViewTree = 0;
                    } else if (newValue.toString().equals("1")) {
                        prefViewTree.setTitle(getResources().getString(R.string.pref_view_tree_tree));
                        prefViewTree.setSummary(getResources().getString(R.string.hint_view_tree_tree));
                        GeneralValues.typeViewTree = 1;
                    }else if (newValue.toString().equals("2")) {
                        prefViewTree.setTitle(getResources().getString(R.string.pref_view_tree_ring));
                        prefViewTree.setSummary(getResources().getString(R.string.hint_view_tree_ring));
                        GeneralValues.typeViewTree = 2;
                    }else if (newValue.toString().equals("3")) {
                        prefViewTree.setTitle(getResources().getString(R.string.pref_view_tree_3d));
                        prefViewTree.setSummary(getResources().getString(R.string.hint_view_tree_3d));
                        GeneralValues.typeViewTree = 3;
                    }
                    return true;
                }
                return false;
            }
        });

        // Direction display
        String stateListType = sharedPref.getString(GeneralConst.PREF_DIRECTITEMTREE, "0");
        // Only "0" (down) and "1" (up) are handled, both here and in the listener below.
        if (stateListType.toString().equals("0")) {
            prefDirectTree.setTitle(getResources().getString(R.string.pref_view_direct_down));
            prefDirectTree.setSummary(getResources().getString(R.string.hint_view_direct_down));
        } else if (stateListType.toString().equals("1")) {
            prefDirectTree.setTitle(getResources().getString(R.string.pref_view_direct_up));
            prefDirectTree.setSummary(getResources().getString(R.string.hint_view_direct_up));
        }
        prefDirectTree.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference,
                                              Object newValue) {
                if (newValue.toString().length() > 0) {
                    if (newValue.toString().equals("0")) {
                        prefDirectTree.setTitle(getResources().getString(R.string.pref_view_direct_down));
                        prefDirectTree.setSummary(getResources().getString(R.string.hint_view_direct_down));
                        GeneralValues.typeDirectTree = 0;
                    } else if (newValue.toString().equals("1")) {
                        prefDirectTree.setTitle(getResources().getString(R.string.pref_view_direct_up));
                        prefDirectTree.setSummary(getResources().getString(R.string.hint_view_direct_up));
                        GeneralValues.typeDirectTree = 1;
                    }
                    return true;
                }
                return false;
            }
        });

        // Format of tree
        String stateListFormat = sharedPref.getString( GeneralConst.PREF_FORMATTREE, "0");
        // Code "0" selects the HTM title and "1" the BMP title. This entry only changes its title,
        // not its summary.
        if (stateListFormat.toString().equals("0")) {
            prefFormatTree.setTitle(getResources().getString( R.string.pref_format_tree_htm));
        } else if (stateListFormat.toString().equals("1")) {
            prefFormatTree.setTitle(getResources().getString( R.string.pref_format_tree_bmp));
        }
        prefFormatTree.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference,
                                              Object newValue) {
                if (newValue.toString().length() > 0) {
                    if (newValue.toString().equals("0")) {
                        prefFormatTree.setTitle(getResources().getString(
                                R.string.pref_format_tree_htm));
                        GeneralValues.typeFormatTree = 0;
                    } else if (newValue.toString().equals("1")) {
                        prefFormatTree.setTitle(getResources().getString(
                                R.string.pref_format_tree_bmp));
                        GeneralValues.typeFormatTree = 1;
                    }
                    return true;
                }
                return false;
            }
        });

        // Tree gender
        ch = sharedPref.getString(GeneralConst.PREF_TREEGENDER, "0");
        list_gender = getResources().getStringArray(R.array.listtreegender);
        // Unlike the coded lists, the gender index is both the array position that is shown and
        // the int stored in GeneralValues.treeGender.
        prefTreeGender.setSummary(list_gender[Integer.parseInt(ch)]);
        prefTreeGender.setDefaultValue(ch);
        prefTreeGender.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference,
                                              Object newValue) {
                if (newValue.toString().length() > 0) {
                    prefTreeGender.setSummary(list_gender[Integer
                            .parseInt(newValue.toString())]);
                    GeneralValues.treeGender = Integer.parseInt(newValue
                            .toString());
                    return true;
                }
                return false;
            }
        });

        // Maps place
        String stateListMaps = sharedPref.getString(GeneralConst.PREF_MAPSTREE, "0");
        // All three codes set the same title and differ only in the summary string. The listener
        // below also stores the code, 0 to 2, in GeneralValues.view_glob.
        if (stateListMaps.toString().equals("0")) {
            prefMapsTree.setTitle(getResources().getString(R.string.field_maps));
            prefMapsTree.setSummary(getResources().getString(R.string.field_placeb));
        } else if (stateListMaps.toString().equals("1")) {
            prefMapsTree.setTitle(getResources().getString(R.string.field_maps));
            prefMapsTree.setSummary(getResources().getString(R.string.field_placel));
        }else if (stateListMaps.toString().equals("2")) {
            prefMapsTree.setTitle(getResources().getString(R.string.field_maps));
            prefMapsTree.setSummary(getResources().getString(R.string.field_placed));
        }
        prefMapsTree.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference,
                                              Object newValue) {
                if (newValue.toString().length() > 0) {
                    if (newValue.toString().equals("0")) {
                        prefMapsTree.setTitle(getResources().getString(R.string.field_maps));
                        prefMapsTree.setSummary(getResources().getString(R.string.field_placeb));
                        GeneralValues.view_glob = 0;
                    } else if (newValue.toString().equals("1")) {
                        prefMapsTree.setTitle(getResources().getString(R.string.field_maps));
                        prefMapsTree.setSummary(getResources().getString(R.string.field_placel));
                        GeneralValues.view_glob = 1;
                    }else if (newValue.toString().equals("2")) {
                        prefMapsTree.setTitle(getResources().getString(R.string.field_maps));
                        prefMapsTree.setSummary(getResources().getString(R.string.field_placed));
                        GeneralValues.view_glob = 2;
                    }
                    return true;
                }
                return false;
            }
        });

        // Path Chat
        currentChat = sharedPref.getString(GeneralConst.PREF_CHAT, getResources().getString(R.string.pref_chat_default));
        // The summary uses R.string.pref_chat_default when nothing is stored. This entry has no
        // change listener; after an edit is committed, onSharedPreferenceChanged refreshes its
        // summary.
        prefChat.setSummary(currentChat);

    }

    protected void onStart() {
        super.onStart();
    }


    protected void onStop() {
        super.onStop();
    }

    /**
     * Removes the listener registered in onCreate before the activity goes away, so later
     * preference commits no longer call into it.
     */
    public void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(getBaseContext())
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    /**
     * Runs after any key in the default preferences is written while the activity is registered.
     * It handles only an EditTextPreference whose key matches PREF_CHAT, ignoring case, and copies
     * its text to the summary and to GeneralValues.chatPath. Other preference types, and keys not
     * on this screen (where findPreference gives null), fail the instanceof test and are ignored.
     */
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        Log.v("===", "=== onSharedPreferenceChanged = ");

        Preference pref = findPreference(key);
        if (pref instanceof EditTextPreference) {

            EditTextPreference editTextPref = (EditTextPreference) pref;
            Log.v("===", "=== onSharedPreferenceChanged = "	+ editTextPref.getText());
            if (pref.getKey().equalsIgnoreCase(GeneralConst.PREF_CHAT)) {
                pref.setSummary(editTextPref.getText());
                GeneralValues.chatPath = editTextPref.getText();
            }
        }
    }

    /**
     * Uses the application context so the message is not tied to this activity, which the locale
     * listener finishes right after calling this.
     */
    public void toast(String str){
        Toast.makeText(getApplicationContext(),str,Toast.LENGTH_SHORT).show();
    }

}
