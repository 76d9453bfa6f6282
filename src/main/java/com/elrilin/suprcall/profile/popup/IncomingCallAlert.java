/*
 * Shows a title-less alert strip at the top of the screen with a message taken from the alert_push
 * preference, waking the device and lifting the keyguard so it appears over a locked phone.
 * onCreate sets up the window, acquires two screen wake locks, disables the keyguard and then
 * starts a ten-second timer. The alert closes on a tap, the back key, a "close" broadcast or the
 * timer; the tap, back and timer paths re-enable the keyguard. onPause releases the wake locks,
 * and onDestroy clears the static context and the receiver.
 */
package com.elrilin.suprcall.profile.popup;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrilin.suprcall.R;
import com.elrilin.suprcall.pushReceiver;

public class IncomingCallAlert extends Activity {
	Bundle intentExtras;
	String name, phone;
	String incommingUsername;
	TextView name_text;
	String phone_id;
	/**
	 * Static so other code can reach the current alert; onDestroy clears it only while it still
	 * points at this instance.
	 */
	static Context alertContext;
	Button okay_button;
	String lastcalldateofthisnumber;
	AppPreferences prefs;
	RelativeLayout alert_layout;
	PowerManager.WakeLock wakeLock;
	PowerManager.WakeLock wl_cpu;
	KeyguardManager.KeyguardLock keyguardLock;
	ComponentName mAdminName;
	DevicePolicyManager mDPM;

	/**
	 * Finishes the alert when a broadcast with action "close" arrives, then unregisters itself.
	 */
	BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			closeTHis();
			unregisterReceiver(closeReceiver);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		System.out.println("TO STARTed INCOMINGG CALL ACTIVITY");
		prefs = new AppPreferences(this, "super_prefs");
		alertContext = this;
		try{
			Log.d("IncomingCallActivity: onCreate: ", "flag2");
			
			
			intentExtras = getIntent().getExtras();
			
			if (intentExtras != null) {				
				name = intentExtras.getString("name");
				phone = intentExtras.getString("phone");
			}

			super.onCreate(savedInstanceState);
			// Must come before setContentView, or the framework throws because a feature is
			// requested after content was added.
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			WindowManager.LayoutParams wmlp = getWindow().getAttributes();
			// No dimming, plus top and horizontal-centre gravity, places the alert as a strip over
			// whatever is on screen.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			wmlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

			setContentView(R.layout.dialog_push);
			setFinishOnTouchOutside(false);

			registerReceiver(closeReceiver, new IntentFilter("close"));

			alert_layout = (RelativeLayout) findViewById(R.id.alert_layout);

			// Re-enables the keyguard after finishing so the lock screen comes back once the alert
			// goes away.
			alert_layout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
					keyguardLock.reenableKeyguard();
				}
			});
			okay_button = (Button) findViewById(R.id.buttonok);
			name_text = (TextView) findViewById(R.id.textViewmess);
			System.out.println("push alert msg " + prefs.getData("alert_push"));
			name_text.setText(prefs.getData("alert_push"));
			
			okay_button.setVisibility(View.GONE);

			lastcalldateofthisnumber = prefs.getData("lastcalldateofthisnumber");
			prefs.SaveData("lastcalldateofthisnumber", lastcalldateofthisnumber);

			PowerManager pm = (PowerManager) getApplicationContext().getSystemService(
					Context.POWER_SERVICE);
			// ACQUIRE_CAUSES_WAKEUP turns the screen on at once, and ON_AFTER_RELEASE keeps it lit
			// briefly after onPause releases the lock.
			wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP
					| PowerManager.ON_AFTER_RELEASE, "IncomingCallAlert");
			wakeLock.acquire();

			wl_cpu = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK,
					"PopupDialog");
			wl_cpu.acquire();
			
			Log.d("IncomingCallActivity: onCreate: ", "flagz");
			String incomingNumber = getIntent().getStringExtra(
					"incoming_number");
            System.out.println("pushReceiver.name "+pushReceiver.name + ","+incomingNumber);
           
			
			
			
			mAdminName = new ComponentName(this, MyAdminReceiver.class);


			mDPM = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
			
			
		
			
			// A KeyguardLock disables the non-secure lock screen while the alert shows;
			// reenableKeyguard on the same object undoes it.
			KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			keyguardLock =  km.newKeyguardLock("IncomingCallAlert");
			keyguardLock.disableKeyguard();
		}
		catch (Exception ex)
		{
			Log.d("Exception", ex.toString());
			ex.printStackTrace();
		}
		
		// Closes the alert after 10000 ms, ticking every 1000 ms with nothing done per tick; it
		// starts even when the setup above threw and was logged.
		CountDownTimer timer = new CountDownTimer(10000,1000) {
		
		public void onTick(long millisUntilFinished) {
		
			}
		
		public void onFinish() {
			keyguardLock.reenableKeyguard();
			finish();
			}
		}.start();
		
		
		
	}

	/**
	 * Flags are added once the window exists: show over the lock screen, keep and turn the screen
	 * on, and dismiss a non-secure keyguard.
	 */
	@Override
	public void onAttachedToWindow() {
		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_BLUR_BEHIND
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		keyguardLock.reenableKeyguard();
	
	}

	/**
	 * Closing the current activity
	 */
	void closeTHis() {
		finish();
	}

	/**
	 * Releasing here, guarded by isHeld, lets the screen follow its normal timeout as soon as the
	 * alert leaves the foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (wakeLock.isHeld())
			wakeLock.release();

		if (wl_cpu.isHeld())
			wl_cpu.release();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (alertContext == this)
			alertContext = null;
		// the close receiver unregisters itself when it fires
		try { unregisterReceiver(closeReceiver); } catch (IllegalArgumentException e) {}
	}

}
