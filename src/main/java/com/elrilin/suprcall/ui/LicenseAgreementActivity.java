/*
 * Acts as a gate before the main screen. If the "agreement" preference is already "yes", it
 * forwards straight to MainActivity and finishes. Otherwise it shows a language-specific layout
 * with the bundled terms page in a WebView. The accept button stores "yes" and then opens
 * MainActivity. A broadcast with the action "close" also finishes the activity. The inner listener
 * dims the accept button while it is pressed.
 */
package com.elrilin.suprcall.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.elrilin.suprcall.LanguesCheckClass;
import com.elrilin.suprcall.R;
import com.elrilin.suprcall.SharePreferenceClass;

public class LicenseAgreementActivity extends Activity {
	WebView licenseWebView;
	Button acceptButton;
	ProgressDialog progDailog;
	SharePreferenceClass preferenceClass;
	LanguesCheckClass languesCheckClass;
	String langues = "en";
	String termsUrl = "";
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume; a broadcast with action "close" finishes this screen through
		// closeTHis.
		registerReceiver(closeReceiver, new IntentFilter("close")); 
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	};
	BroadcastReceiver closeReceiver = new BroadcastReceiver() { 
		@Override 
		public void onReceive(Context context, Intent intent) { 
			closeTHis();
		}
		};
		
		void closeTHis(){
			finish();
		}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferenceClass = new SharePreferenceClass(this);
		// Once the terms have been accepted, later launches pass straight through to the main
		// screen without inflating any layout.
		if(preferenceClass.getValue_string("agreement").equalsIgnoreCase("yes")){
			Intent i = new Intent(this, MainActivity.class);
			startActivity(i);
			finish();
		}else{
			languesCheckClass = new LanguesCheckClass(this);
			langues = languesCheckClass.GetCurrentLangues();
			if(langues.equals("tr")){
				setContentView(R.layout.license_agreement_tr);
				termsUrl  = "file:///android_asset/termscondition_tr.html";
			}else{
				setContentView(R.layout.license_agreement);
				termsUrl  = "file:///android_asset/termsconditions.html";
			}
			licenseWebView = (WebView) findViewById(R.id.license_webview);
			acceptButton = (Button) findViewById(R.id.agree_btn);
			// View alpha get/set exists only from API 11, the first level above GINGERBREAD_MR1,
			// so older devices get no pressed dimming.
			if(Build.VERSION.SDK_INT> Build.VERSION_CODES.GINGERBREAD_MR1){
				acceptButton.setOnTouchListener(new PressedStateOnTouchListener(acceptButton.getAlpha()));
			}
			
			// Zoom support plus wide viewport and overview mode let the terms page open scaled to
			// the screen width and still be zoomed.
			licenseWebView.getSettings().setJavaScriptEnabled(true);
			licenseWebView.getSettings().setBuiltInZoomControls(true);
			licenseWebView.getSettings().setSupportZoom(true);
			licenseWebView.getSettings().setUseWideViewPort(true);
	        licenseWebView.getSettings().setLoadWithOverviewMode(true);
	        
	        acceptButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Storing "yes" before leaving makes the check in onCreate skip this screen
					// next time.
					preferenceClass.setValue_string("agreement", "yes");
					Intent i = new Intent(LicenseAgreementActivity.this, MainActivity.class);
					startActivity(i);
					finish();
				}
			});
	        
	        progDailog = new ProgressDialog(this);
	        
	        licenseWebView.getSettings().setLoadWithOverviewMode(true);
			licenseWebView.getSettings().setUseWideViewPort(true);
			// Loads the bundled asset page chosen above for the current language.
			licenseWebView.loadUrl(termsUrl);
		}
		
	}

	
	 /**
	  * Halves the button's alpha on touch down and restores it on touch up; for example, an alpha
	  * of 1.0 goes to 0.5 while pressed. Other actions leave the alpha unchanged.
	  */
	 public class PressedStateOnTouchListener implements View.OnTouchListener {

		    /** Alpha level when button is enabled but not pressed */
		    private float mAlphaNormal;

		    /**
		     * Create a new listener that halves the alpha level of a button while it is pressed.
		     * 
		     * @param alphaNormal
		     *            Alpha of button when no touch event is occurring.
		     */
		    PressedStateOnTouchListener(float alphaNormal) {
		        mAlphaNormal = alphaNormal;
		    }

		    @Override
		    public boolean onTouch(View theView, MotionEvent motionEvent) {
		        switch (motionEvent.getAction()) {
		            case MotionEvent.ACTION_DOWN:
		                theView.setAlpha(mAlphaNormal / 2);
		                break;
		            case MotionEvent.ACTION_UP:
		                theView.setAlpha(mAlphaNormal);
		                break;
		        }

		        // Returning false leaves the event unconsumed, so the button still handles it and
		        // its click listener fires.
		        return false;
		    }
		}
}
