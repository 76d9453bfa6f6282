/*
 * Wraps one private SharedPreferences file, named by the caller, with string, int and float
 * getters and setters; every setter writes through the single editor made in the constructor and
 * commits at once.
 */
package com.elrilin.suprcall.profile.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
	private SharedPreferences appSharedPrefs;
	private SharedPreferences.Editor prefsEditor;

	@SuppressLint("CommitPrefEdits")
	public AppPreferences(Context context,String Preferncename) {
		this.appSharedPrefs = context.getSharedPreferences(Preferncename,
				Context.MODE_PRIVATE);
		this.prefsEditor = appSharedPrefs.edit();
	}

	public String getData(String Tag) {
		// Returns an empty string when the key has never been saved.
		return appSharedPrefs.getString(Tag, "");
	}

	public void SaveData(String Tag, String text) {
		prefsEditor.putString(Tag, text);
		// commit writes to disk synchronously before returning.
		prefsEditor.commit();
	}

	public int getIntData(String Tag) {
		// A missing key yields 15.
		return appSharedPrefs.getInt(Tag, 15);
	}

	public void SaveIntData(String Tag, Integer text) {
		prefsEditor.putInt(Tag, text);
		prefsEditor.commit();
	}

	public void SaveFloatData(String Tag, Float text) {
		prefsEditor.putFloat(Tag, text);
		prefsEditor.commit();
	}

	public float getFloatData(String Tag) {
		// A missing key yields 1000.0.
		return appSharedPrefs.getFloat(Tag, (float) 1000.0);
	}
}
