package com.elrilin.suprcall.base;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.elrilin.suprcall.MainAPPLICATION;
import com.elrilin.suprcall.UncaughtExceptionReporter;

public class BaseActivity extends Activity {

	MainAPPLICATION application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Replaces the process-wide default handler each time any activity is created.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionReporter(this));
		// Throws ClassCastException unless the application object is a MainAPPLICATION.
		application = (MainAPPLICATION) this.getApplication();
		
		Log.v("BaseActivity", "BaseActivity");
	}
}
