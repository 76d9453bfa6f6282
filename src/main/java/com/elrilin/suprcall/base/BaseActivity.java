/*
 * Base activity for the app's screens: onCreate sets up crash reporting and keeps the application
 * object, and footer wires the four footer tabs. A subclass must call footer after its layout
 * holds those tab ids, because footer looks them up.
 */
package com.elrilin.suprcall.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.elrilin.suprcall.ContactActivity;
import com.elrilin.suprcall.MainAPPLICATION;
import com.elrilin.suprcall.R;
import com.elrilin.suprcall.UncaughtExceptionReporter;
import com.elrilin.suprcall.ui.KeypadActivity;
import com.elrilin.suprcall.ui.RecentCallActivity;
import com.elrilin.suprcall.ui.SettingActivity;

public class BaseActivity extends Activity {

	MainAPPLICATION application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This replaces the process-wide default handler each time a subclass is created, so
		// uncaught exceptions go to a reporter built on this activity.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionReporter(this));
		application = (MainAPPLICATION) this.getApplication();
		
		Log.v("BaseActivity", "BaseActivity");
	}

	/**
	 * The footer's tabs open their screens; the tab of current, its text (currentTextId) in
	 * footer_color, does nothing.
	 */
	protected void footer(final Class<?> current, int currentTextId) {
		((TextView) findViewById(currentTextId)).setTextColor(getResources().getColor(R.color.footer_color));
		// Tabs and screens are paired by index, so both arrays must keep the same length and
		// order.
		int[] tabs = { R.id.recent, R.id.contact, R.id.keypad, R.id.setting };
		Class<?>[] screens = { RecentCallActivity.class, ContactActivity.class, KeypadActivity.class, SettingActivity.class };
		for (int i = 0; i < tabs.length; i++) {
			final Class<?> screen = screens[i];
			findViewById(tabs[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (screen != current) {
						// REORDER_TO_FRONT brings an existing instance of the screen forward
						// rather than stacking a new one, and overridePendingTransition(0, 0)
						// removes the switch animation.
						startActivity(new Intent(BaseActivity.this, screen).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
						overridePendingTransition(0, 0);
					}
				}
			});
		}
	}
}
