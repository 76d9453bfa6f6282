/*
 * Returns the stored language, or, when the store has none and reads "no", derives one from the
 * device locale. The derived value is not written back, so it follows the device locale until a
 * choice is stored.
 */
package com.elrilin.suprcall;

import java.util.Locale;

import android.content.Context;

/**
 * The app language, "tr" or "en", as the splash screen stores it.
 */
public class LanguesCheckClass {

	private SharePreferenceClass sharePreferenceClass;

	public LanguesCheckClass(Context context) {
		sharePreferenceClass = new SharePreferenceClass(context);
	}

	public String GetCurrentLangues() {
		String langues = sharePreferenceClass
				.getValue_string(otherStaticValue.mobile_langues);
		if (langues.equals("no")) {
			// Not stored yet: decide from the device language as the splash screen does.
			langues = Locale.getDefault().getLanguage().equals("tr") ? "tr" : "en";
		}
		return langues;
	}
}
