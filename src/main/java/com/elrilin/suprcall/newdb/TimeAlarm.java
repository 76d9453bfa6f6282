package com.elrilin.suprcall.newdb;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.elrilin.suprcall.ConnectionDetector;
import com.elrilin.suprcall.SharePreferenceClass;

import java.util.ArrayList;

/**
 * Receives the alarm that ParseService schedules through setOneTimeAlarm; each delivery stops
 * ParseService.
 */
public class TimeAlarm extends BroadcastReceiver {
	int expiryFlag = 0;
	ConnectionDetector con;
	Context contxt;
	AlarmManager am;
	SharePreferenceClass preferenceClass;

	NotificationManager nm;
	String[] subscriptionArray;
	long diffDays;
	ArrayList<String> subscriptionId = new ArrayList<String>();

	@Override
	public void onReceive(Context context, Intent intent) {
		contxt = context;

		con = new ConnectionDetector(context);
		am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		preferenceClass = new SharePreferenceClass(context);
		
		System.out.println("Time alrmmmmm");
		
		Toast.makeText(context, "Auto refresh test", Toast.LENGTH_LONG).show();

		// Stopping a service that is not running does nothing, so repeated alarms are harmless
		// here.
		context.stopService(new Intent(context, ParseService.class));

		// Created but never started
		new Thread() {
			public void run() {
				super.run();

				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			};
		};

	}

	/**
	 * Uses contxt and am: onReceive sets them, and ParseService sets them before it schedules the
	 * alarm on each start.
	 */
	public void setOneTimeAlarm() {
		Intent intent = new Intent(contxt, TimeAlarm.class);
		// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending alarm, so only one
		// is ever pending; 60 * 1000 * 480 = 28,800,000 ms.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(contxt, 0,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);
		// Fires 8 hours from now
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
				+ (60 * 1000 * 480), pendingIntent);

	}

}
