/*
 * Reads device details from Build, from secure settings and from the activity's display. The
 * context serves the ANDROID_ID lookup and the activity serves the display size, so getDimensions
 * needs an activity that has a window manager. getDimensions returns the metrics of the default
 * display.
 */
package com.elrilin.suprcall;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

/**
 * Device details sent with registration and ad requests.
 */
public class AdUtils {

	private Context context;
	private Activity activity;

	public AdUtils(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
	}

	public String getDeviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public String getDeviceCustomCode() {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/** {width, height} of the display in pixels. */
	public int[] getDimensions() {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return new int[] { metrics.widthPixels, metrics.heightPixels };
	}
}
