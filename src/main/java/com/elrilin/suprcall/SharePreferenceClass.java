/*
 * Each instance opens the file through the application context, so instances made in any activity
 * or service read and write the same map. The getters substitute defaults, so a stored "no" or 0
 * cannot be told apart from a missing key.
 */
package com.elrilin.suprcall;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own preference store: one private file shared by every component.
 * An unset string reads "no", an unset int 0.
 */
public class SharePreferenceClass {

	private SharedPreferences preferences;

	public SharePreferenceClass(Context context) {
		preferences = context.getApplicationContext().getSharedPreferences(
				"suprcall_prefs", Context.MODE_PRIVATE);
	}

	public String getValue_string(String key) {
		return preferences.getString(key, "no");
	}

	// commit, not apply: the next reader (often another component) must see the value at once.
	public void setValue_string(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public int getValue_int(String key) {
		return preferences.getInt(key, 0);
	}

	public void setValue_int(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}
}
