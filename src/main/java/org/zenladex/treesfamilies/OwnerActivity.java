/*
 * Preference screen for six owner contact fields, built from the owner XML resource. On creation
 * it copies the saved values into the static GeneralValues fields and shows each one as its
 * preference's summary. While the screen is alive it listens for changes and keeps both the
 * summary and the matching GeneralValues field in step with the edited text. The static Preference
 * references are shared by all instances and are cleared only by the instance that last set them.
 */
package org.zenladex.treesfamilies;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

public class OwnerActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * These static fields point at the preferences of the most recently created instance, and
	 * onDestroy nulls them only if they still belong to the instance being destroyed.
	 */
	public static Preference prefOwnerName;
	public static Preference prefOwnerAdrs;
	public static Preference prefOwnerPhon;
	public static Preference prefOwnerMail;
	public static Preference prefOwnerUrls;
	public static Preference prefOwnerSkyp;

	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.owner);

		setTitle(getResources().getString(R.string.menu_tune));

		// Each key must exist in R.xml.owner, because the setSummary calls below dereference these
		// results without a null check.
		prefOwnerName = findPreference(GeneralConst.PREF_OWNERNAME);
		prefOwnerAdrs = findPreference(GeneralConst.PREF_OWNERADRS);
		prefOwnerPhon = findPreference(GeneralConst.PREF_OWNERPHON);
		prefOwnerMail = findPreference(GeneralConst.PREF_OWNERMAIL);
		prefOwnerUrls = findPreference(GeneralConst.PREF_OWNERURLS);
		prefOwnerSkyp = findPreference(GeneralConst.PREF_OWNERSKYP);

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		sharedPreferences.registerOnSharedPreferenceChangeListener(this);
		// Each getString call falls back to the current GeneralValues field, so a key that was
		// never saved keeps the value the field already held.
		GeneralValues.ownerName = sharedPreferences.getString(GeneralConst.PREF_OWNERNAME, GeneralValues.ownerName);
		GeneralValues.ownerAdrs = sharedPreferences.getString(GeneralConst.PREF_OWNERADRS, GeneralValues.ownerAdrs);
		GeneralValues.ownerPhon = sharedPreferences.getString(GeneralConst.PREF_OWNERPHON, GeneralValues.ownerPhon);
		GeneralValues.ownerMail = sharedPreferences.getString(GeneralConst.PREF_OWNERMAIL, GeneralValues.ownerMail);
		GeneralValues.ownerUrls = sharedPreferences.getString(GeneralConst.PREF_OWNERURLS, GeneralValues.ownerUrls);
		GeneralValues.ownerSkyp = sharedPreferences.getString(GeneralConst.PREF_OWNERSKYP, GeneralValues.ownerSkyp);

		prefOwnerName.setSummary(GeneralValues.ownerName);
		prefOwnerAdrs.setSummary(GeneralValues.ownerAdrs);
		prefOwnerPhon.setSummary(GeneralValues.ownerPhon);
		prefOwnerMail.setSummary(GeneralValues.ownerMail);
		prefOwnerUrls.setSummary(GeneralValues.ownerUrls);
		prefOwnerSkyp.setSummary(GeneralValues.ownerSkyp);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		// Unregistering here pairs with the registration in onCreate, so the stored preferences
		// stop calling back into a destroyed activity.
		PreferenceManager.getDefaultSharedPreferences(getBaseContext()).unregisterOnSharedPreferenceChangeListener(this);
		// This identity check guards the shared statics. For example, if instance A is created,
		// then B, and then A is destroyed, the statics hold B's preferences, the comparison fails
		// and B's references survive.
		if (prefOwnerName == findPreference(GeneralConst.PREF_OWNERNAME)) {
			prefOwnerName = null;
			prefOwnerAdrs = null;
			prefOwnerPhon = null;
			prefOwnerMail = null;
			prefOwnerUrls = null;
			prefOwnerSkyp = null;
		}
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

		Log.v("===", "=== SharedPreferences sharedPreferences, String key = " + key);

		// findPreference returns null for a key that is not on this screen, and instanceof is
		// false for null, so such changes are ignored.
		Preference connectionPref =findPreference(key);

		if (connectionPref instanceof EditTextPreference) {
			EditTextPreference textPref =(EditTextPreference)connectionPref;
			// Keys are compared case-insensitively and only the first matching branch runs. Each
			// branch writes the same getText value to the summary and to one GeneralValues field,
			// and a key that matches none of the six changes nothing.
			if (connectionPref.getKey().equalsIgnoreCase(GeneralConst.PREF_OWNERNAME)) {
				connectionPref.setSummary(textPref.getText());
				GeneralValues.ownerName = textPref.getText();
			} else if (connectionPref.getKey().equalsIgnoreCase(GeneralConst.PREF_OWNERADRS)) {
				connectionPref.setSummary(textPref.getText());
				GeneralValues.ownerAdrs = textPref.getText();
			} else if (connectionPref.getKey().equalsIgnoreCase(GeneralConst.PREF_OWNERPHON)) {
				connectionPref.setSummary(textPref.getText());
				GeneralValues.ownerPhon = textPref.getText();
			} else if (connectionPref.getKey().equalsIgnoreCase(GeneralConst.PREF_OWNERMAIL)) {
				connectionPref.setSummary(textPref.getText());
				GeneralValues.ownerMail = textPref.getText();
			} else if (connectionPref.getKey().equalsIgnoreCase(GeneralConst.PREF_OWNERURLS)) {
				connectionPref.setSummary(textPref.getText());
				GeneralValues.ownerUrls = textPref.getText();
			} else if (connectionPref.getKey().equalsIgnoreCase(GeneralConst.PREF_OWNERSKYP)) {
				connectionPref.setSummary(textPref.getText());
				GeneralValues.ownerSkyp = textPref.getText();
			}
		}
	}
}
