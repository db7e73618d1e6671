/*
 * Builds its settings screen from R.xml.preferences; the warning is suppressed because
 * PreferenceActivity's resource-loading call is deprecated.
 */
package com.renravik.kieu;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class SettingActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Writes to the default SharedPreferences, where MainActivity reads "pref_showfullnote".
		addPreferencesFromResource(R.xml.preferences);
	}
}
