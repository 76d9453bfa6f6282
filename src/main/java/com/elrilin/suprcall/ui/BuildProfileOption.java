/*
 * Lets the user choose between building a profile from Facebook or entering it manually, with a
 * Turkish or default layout picked by the current language. Either button records the choice in
 * shared preferences as login_type, starts profileSetuptoServerActivity with the same value as its
 * type extra, and finishes. The screen also finishes on a "close" broadcast, whose receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.elrilin.suprcall.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.elrilin.suprcall.LanguesCheckClass;
import com.elrilin.suprcall.R;
import com.elrilin.suprcall.SharePreferenceClass;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

public class BuildProfileOption extends Activity {
	Button facebookButton,manualButton;
	SharePreferenceClass sharePreferenceClass;
	LanguesCheckClass languesCheckClass;
	String langues = "en";
	BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			closeTHis();
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// detectAll with penaltyLog only logs policy violations on this thread; nothing is blocked
		// or crashed.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.detectAll().penaltyLog().build();
		StrictMode.setThreadPolicy(policy);

		languesCheckClass = new LanguesCheckClass(BuildProfileOption.this);
		langues = languesCheckClass.GetCurrentLangues();
		// Only the exact code "tr" selects the Turkish layout; every other value falls back to the
		// default one.
		if (langues.equals("tr")) {
			setContentView(R.layout.intermediate_page_tr);
		} else {
			setContentView(R.layout.intermediate_page);

		}

		sharePreferenceClass = new SharePreferenceClass(this);

		facebookButton = (Button) findViewById(R.id.reg_with_fb);
		manualButton = (Button) findViewById(R.id.reg_manually);
		registerReceiver(closeReceiver, new IntentFilter("close"));
		// View.setAlpha and getAlpha exist from API 11, so the pressed-state dimming is attached
		// only above API 10.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
		
			
			facebookButton.setOnTouchListener(new PressedStateOnTouchListener(facebookButton.getAlpha()));
			manualButton.setOnTouchListener(new PressedStateOnTouchListener(manualButton.getAlpha()));
			
		}

		facebookButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				/*launch profilesetup with fb as type*/
				Intent i = new Intent(BuildProfileOption.this, profileSetuptoServerActivity.class);
				i.putExtra("type", "fb");
				sharePreferenceClass.setValue_string("login_type", "fb");
				startActivity(i);
				// Finishing removes this chooser, so backing out of the setup screen does not land
				// here again.
				finish();
				
				
			}
		});

		manualButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				
				/*launch profilesetup with manual as type*/
				Intent i = new Intent(BuildProfileOption.this, profileSetuptoServerActivity.class);
				i.putExtra("type", "manual");
				sharePreferenceClass.setValue_string("login_type", "manual");
				startActivity(i);
				finish();
			}
		});
	}

	protected void onDestroy() {
		unregisterReceiver(closeReceiver);
		super.onDestroy();
	}

	/**
	 * Closing the current activity
	 */
	void closeTHis() {
		finish();
	}

	/**
	 * Dims a view to half of the alpha it had when the listener was built, e.g. 1.0 becomes 0.5 on
	 * touch down and returns to 1.0 on touch up.
	 */
	public class PressedStateOnTouchListener implements View.OnTouchListener {
		private float mAlphaNormal;

		PressedStateOnTouchListener(float alphaNormal) {
			mAlphaNormal = alphaNormal;
		}

		public boolean onTouch(View theView, MotionEvent motionEvent) {

			switch (motionEvent.getAction()) {

			case MotionEvent.ACTION_DOWN:

				theView.setAlpha(mAlphaNormal / 2);

				break;

			case MotionEvent.ACTION_UP:

				theView.setAlpha(mAlphaNormal);

				break;

			default:

				break;

			}

			// Returning false leaves the event unconsumed, so the button's click listener still
			// runs.
			return false;

		}
	}

	/**
	 * Built during field initialisation, so it binds whichever Facebook session is active when the
	 * activity object is created.
	 */
	Request likeRequest = new Request(Session.getActiveSession(), "SachinTendulkar/likes", null, HttpMethod.POST, new Request.Callback() {
		public void onCompleted(Response response) {

		}
	});

	private void fbLike() {

		// Blocks the calling thread until the batch finishes.
		Request.executeBatchAndWait(likeRequest);

	}

}
