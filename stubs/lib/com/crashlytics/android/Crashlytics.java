/*
 * Stand-in for the Crashlytics crash-reporting SDK (com.crashlytics.android.Crashlytics),
 * which no registry serves. Only the member the app calls; it records that reporting started.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {

	private static boolean started;

	public static void start(Context context) {
		started = true;
		Log.i("Crashlytics", "crash reporting started for " + context.getPackageName());
	}

	public static boolean isStarted() {
		return started;
	}
}
