/*
 * Stand-in for the Crashlytics crash-reporting SDK (com.crashlytics.android.Crashlytics),
 * which no registry serves. Only the member the app calls; it logs that reporting started.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {

	public static void start(Context context) {
		// Only logs; the real Crashlytics.start sets up crash reporting.
		Log.i("Crashlytics", "crash reporting started for " + context.getPackageName());
	}
}
