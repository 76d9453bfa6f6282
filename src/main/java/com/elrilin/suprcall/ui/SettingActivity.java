/*
 * Drives the dialer's settings screen. It picks a Turkish or default layout and mirrors two on/off
 * preferences into switches. It also wires the rows and footer tabs to other screens and runs a
 * Facebook invite flow. Turning the favourite-contact switch on reads favourite rows from PhoneDB
 * on a background executor, downloads each picture and posts one ongoing custom notification per
 * row, keyed by its fav_count; turning it off cancels the app's notifications. Broadcasts keep
 * that switch in step with the stored value and can close the screen, so both receivers registered
 * here are released in onDestroy.
 */
package com.elrilin.suprcall.ui;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.elrilin.suprcall.ContactActivity;
import com.elrilin.suprcall.LanguesCheckClass;
import com.elrilin.suprcall.R;
import com.elrilin.suprcall.SharePreferenceClass;
import com.elrilin.suprcall.UncaughtExceptionReporter;
import com.elrilin.suprcall.base.BaseActivity;
import com.elrilin.suprcall.newdb.PhoneDB;
import com.elrilin.suprcall.otherStaticValue;
import com.elrilin.suprcall.profile.popup.AppPreferences;
import com.elrilin.utils.HelperActivity;
import com.elrilin.utils.LoginWithFb;
import com.elrilin.utils.MyNotification;
import com.elrilin.utils.VolleyForAll;
import com.elrilin.utils.VolleyForAll.HttpRequestType;
import com.elrilin.utils.VolleyOnResponseListener;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.facebook.widget.WebDialog.OnCompleteListener;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Implements VolleyOnResponseListener so the invite report sent after a Facebook invite calls back
 * here with request code 1.
 */
public class SettingActivity extends BaseActivity implements VolleyOnResponseListener{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installed first, so a crash anywhere in the process, not only on this screen, goes to
		// UncaughtExceptionReporter; it replaces whatever default handler was set before.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionReporter(SettingActivity.this));
		phoneDB = new PhoneDB(SettingActivity.this);
		// The FB_PREFS store is where sendRequestDialog keeps the comma-joined ids of invited
		// Facebook friends.
		preference = new AppPreferences(SettingActivity.this,"FB_PREFS");	
		languesCheckClass = new LanguesCheckClass(SettingActivity.this);
		sharePreferenceClass= new SharePreferenceClass(SettingActivity.this);
		// The language code chooses both the layout below and which stored disclaimer
		// showAdRulesAlert displays; only "tr" is treated specially.
		langues = languesCheckClass.GetCurrentLangues();
		/****REgister reciver for fav contact****/
		registerReceiver(notificationReceiver, new IntentFilter("UpdateNotification"));
		// Registering before the views exist is fine because receivers are dispatched on the main
		// thread, so onReceive cannot run until onCreate has returned and favContactToggleButton
		// is assigned.
		if(langues.equals("tr"))
		{
			setContentView(R.layout.settingactivity_xml_tr);
		}
		else
		{
			setContentView(R.layout.settingactivity_xml);
		}
		sponseredToggleButton = ((Switch) findViewById(R.id.sponser_toggle));
		// The stored values are the strings "on" and "off"; any value other than "on" leaves the
		// switch unchecked. The sponsor listener is attached only in onResume, so this sync cannot
		// open the disclaimer.
		if(sharePreferenceClass.getValue_string("sponser_call").equals("on")){sponseredToggleButton.setChecked(true);}else{sponseredToggleButton.setChecked(false);}
		
		favContactToggleButton = ((Switch) findViewById(R.id.fav_toggle));
		{
			System.out.println("sharePreferenceClass.getValue_string     "+sharePreferenceClass.getValue_string("fav_contact_setting"));
			// The checked state is set before the listener is attached, so opening the screen
			// neither reposts nor cancels notifications.
			if(sharePreferenceClass.getValue_string("fav_contact_setting").equals("on")){favContactToggleButton.setChecked(true);}else{favContactToggleButton.setChecked(false);}
			
			favContactToggleButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {					
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					if(isChecked)
					{
						// Saved before the work starts, so a later sync from onResume or
						// notificationReceiver sees "on" and leaves the switch unchanged.
						sharePreferenceClass.setValue_string("fav_contact_setting", "on");
						new MyNotification(SettingActivity.this);
						/****Get all fav contact details from database and add them in notification, off the UI thread as their pictures download****/
						AsyncTask.execute(new Runnable() {public void run() {restoreFavContact();}});
					}
					else
					{
						sharePreferenceClass.setValue_string("fav_contact_setting", "off");
						/****remove all notification from notification bar, after a restore still running****/
						AsyncTask.execute(new Runnable() {public void run() {cancelNotifications();}});
					}
				}
			});
		}		
		getComponent();
	}

	/**
	 * Cancels every notification this app has posted, not only the favourite ones.
	 */
	protected void cancelNotifications() {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);		
		mNotificationManager.cancelAll();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Listens for the "close" action so another screen can finish this one; onDestroy
		// unregisters it.
		registerReceiver(closeReceiver, new IntentFilter("close"));
		
		// Re-read on each resume in case the stored value changed while the screen was away.
		// Unlike in onCreate, the fav listener is already attached here, so a changed value
		// reposts or cancels the notifications.
		if(sharePreferenceClass.getValue_string("fav_contact_setting").equals("on"))favContactToggleButton.setChecked(true);else{favContactToggleButton.setChecked(false);}
		// Set before the sponsor listener is attached below. The listener also ignores a check
		// when the stored value is already "on", so this sync never opens the disclaimer.
		if(sharePreferenceClass.getValue_string("sponser_call").equals("on")){sponseredToggleButton.setChecked(true);}else{sponseredToggleButton.setChecked(false);}
		
		sponseredToggleButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				if(isChecked)
				{
					// Example: stored "off" and the user switches on, so the disclaimer opens and
					// the preference stays "off" until OK. Stored "on", as after a sync, does
					// nothing.
					if(!sharePreferenceClass.getValue_string("sponser_call").equals("on"))
					{
						showAdRulesAlert();
					}
				}
				else
				{
					// Also reached when the disclaimer's Cancel unchecks the switch, which leaves
					// the stored value "off".
					sharePreferenceClass.setValue_string("sponser_call", "off");
				}
			}			
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// notificationReceiver was registered in onCreate and closeReceiver in onResume.
		unregisterReceiver(notificationReceiver);
		unregisterReceiver(closeReceiver);
	}

	/**
	 * Accumulates the invited ids as one comma-joined string inside sendRequestDialog; it is
	 * emptied again right after being saved.
	 */
	String allFbIdInvited = "";
	/**
	 * Recipient ids of the latest invite; sendRequestDialog replaces the list on each call.
	 */
	ArrayList<String> fbIdInvited = new ArrayList<String>();
	private ClickListener clickListener;
	ImageView recentImageView,contactImageView,keypadImageView,settingImageView;
	LinearLayout recent,contact,keypad,setting;
	TextView recentTextView;
	TextView contactTextView;
	TextView keypadTextView;
	TextView settingsTextView;
	RelativeLayout aboutUsLayout,likeOnFBLayout,followOnTwitterLayout,rateUsLayout,tutorialLayout;
	RelativeLayout fbInviteLayout,favContactLayout;
	RelativeLayout my_profile_rtl;
	Switch sponseredToggleButton,favContactToggleButton;
	/**
	 * Must run after setContentView, because every lookup reads the layout chosen by language.
	 * Binds each row to its screen and the footer tabs to ClickListener, and marks the settings
	 * tab as the current one.
	 */
	private void getComponent() {
		clickListener = new ClickListener();
		recentImageView = (ImageView) findViewById(R.id.footer_recent_img);
		recentTextView = (TextView) findViewById(R.id.footer_recent_txt);
		contactTextView = (TextView) findViewById(R.id.footer_contact_txt);
		keypadTextView = (TextView) findViewById(R.id.footer_keypad_txt);
		settingsTextView = (TextView) findViewById(R.id.footer_setting_txt);
		aboutUsLayout=(RelativeLayout)findViewById(R.id.aboutus_lay);
		aboutUsLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingActivity.this,AboutUs.class));		
			}
		});
		likeOnFBLayout=(RelativeLayout)findViewById(R.id.like_on_fb_txt_lay);
		likeOnFBLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String Url = "https://www.facebook.com/ExampleDialer?fref=photo";
				// Pages open inside the app's Webview activity, which receives the address in the
				// "Url" extra.
				Intent intent = new Intent(SettingActivity.this, Webview.class);
				intent.putExtra("Url", Url);
				startActivity(intent);		
			}
		});
		
		followOnTwitterLayout=(RelativeLayout)findViewById(R.id.follow_twitter_lay);
		
		followOnTwitterLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String Url = "https://twitter.com/ExampleDialer";
				Intent intent = new Intent(SettingActivity.this, Webview.class);
				intent.putExtra("Url", Url);
				startActivity(intent);		
			}
		});
		
		rateUsLayout=(RelativeLayout)findViewById(R.id.rate_us_lay);
		
		rateUsLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    // Builds a market: link from this app's package name, so the store app opens on
			    // the app's own page.
			    SettingActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+APP_PNAME)));
			}
		});
		
		tutorialLayout=(RelativeLayout)findViewById(R.id.tutorial_lay);
		tutorialLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingActivity.this,IntroTips.class).putExtra("decide", "tutorial"));
			}
		});
		
		fbInviteLayout=(RelativeLayout)findViewById(R.id.fb_invite_lay);
		fbInviteLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// A session restored from the Facebook SDK cache goes straight to the invite
				// dialog. Otherwise LoginWithFb starts with request code 1, and onActivityResult
				// retries afterwards.
				Session session=Session.openActiveSessionFromCache(SettingActivity.this);
				System.out.println("session "+session);
				if(session != null)
				{
					sendRequestDialog(session);
				}
				else
				{
					startActivityForResult(new Intent(SettingActivity.this,LoginWithFb.class), 1);
				}
			}
		});
		
		tutorialLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingActivity.this,IntroTips.class).putExtra("decide", "tutorial"));		
			}
		});
		
		favContactLayout=(RelativeLayout)findViewById(R.id.fav_contact_lay);

		// Colours the settings label and swaps in the selected icon so the footer shows this tab
		// as current.
		settingsTextView.setTextColor(getResources().getColor(R.color.footer_color));
		contactImageView = (ImageView) findViewById(R.id.footer_contact_img);
		keypadImageView = (ImageView) findViewById(R.id.footer_keypad_img);
		settingImageView = (ImageView) findViewById(R.id.footer_setting_img);
		settingImageView.setImageResource(R.drawable.setting_tab_select);
		recent = (LinearLayout) findViewById(R.id.recent);
		recent.setOnClickListener(clickListener);
		contact = (LinearLayout) findViewById(R.id.contact);
		contact.setOnClickListener(clickListener);
		keypad = (LinearLayout) findViewById(R.id.keypad);
		keypad.setOnClickListener(clickListener);
		setting = (LinearLayout) findViewById(R.id.setting);
		setting.setOnClickListener(clickListener);
		my_profile_rtl =(RelativeLayout) findViewById(R.id.my_profile_rtl);
		// View.getAlpha exists only from API 11, the first level above GINGERBREAD_MR1, so older
		// devices get no pressed-state feedback.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
		{
			aboutUsLayout.setOnTouchListener(new PressedStateOnTouchListener(aboutUsLayout.getAlpha()));
			my_profile_rtl.setOnTouchListener(new PressedStateOnTouchListener(my_profile_rtl.getAlpha()));
			likeOnFBLayout.setOnTouchListener(new PressedStateOnTouchListener(likeOnFBLayout.getAlpha()));
			followOnTwitterLayout.setOnTouchListener(new PressedStateOnTouchListener(followOnTwitterLayout.getAlpha()));
			rateUsLayout.setOnTouchListener(new PressedStateOnTouchListener(rateUsLayout.getAlpha()));
			tutorialLayout.setOnTouchListener(new PressedStateOnTouchListener(rateUsLayout.getAlpha()));
			fbInviteLayout.setOnTouchListener(new PressedStateOnTouchListener(rateUsLayout.getAlpha()));
		}		
		my_profile_rtl.setOnClickListener(clickListener);
	}

	/**
	 * Gives rows a pressed look: ACTION_DOWN paints the row blue1, and ACTION_UP restores the
	 * rounded background that matches the row's view id. Returning false leaves the event
	 * unconsumed, so the row's OnClickListener still fires.
	 */
	public class PressedStateOnTouchListener implements OnTouchListener	{
		private float mAlphaNormal;
		PressedStateOnTouchListener(float alphaNormal) {mAlphaNormal = alphaNormal;}
		public boolean onTouch(View theView, MotionEvent motionEvent){
			switch (motionEvent.getAction()) 
			{
				case MotionEvent.ACTION_DOWN: {theView.setBackgroundColor(getResources().getColor(R.color.blue1));break;}
				case MotionEvent.ACTION_UP:
					// Example: releasing on rate_us_lay restores setting_round_bg_fac_next,
					// my_profile_rtl gets setting_round_bg, and any id not listed falls through to
					// setting_round_bg_fac_last.
					if(theView.getId()==R.id.follow_twitter_lay||theView.getId()==R.id.aboutus_lay || theView.getId()==R.id.rate_us_lay
							|| theView.getId()==R.id.tutorial_lay || theView.getId()==R.id.fb_invite_lay)
					{
						theView.setBackgroundDrawable(getResources().getDrawable(R.drawable.setting_round_bg_fac_next));						
					}
					else if(theView.getId()==R.id.my_profile_rtl)
					{theView.setBackgroundDrawable(getResources().getDrawable(R.drawable.setting_round_bg));}
					else if(theView.getId()==R.id.like_on_fb_txt_lay)
					{theView.setBackgroundDrawable(getResources().getDrawable(R.drawable.setting_round_bg_fac));}
					else
					{theView.setBackgroundDrawable(getResources().getDrawable(R.drawable.setting_round_bg_fac_last));}
				break;
			}
			return false;
		}
	}
	
	/**
	 * Matches the clicked view by identity against the fields set in getComponent.
	 * FLAG_ACTIVITY_REORDER_TO_FRONT reuses an existing tab activity instead of stacking a new
	 * one, and overridePendingTransition(0, 0) drops the animation so tab switches look instant.
	 * The settings tab does nothing because it is this screen.
	 */
	private class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v == setting) {
				//Setting currently Selected
			} else if (v == recent) {
				startActivity(new Intent(SettingActivity.this,RecentCallActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
				overridePendingTransition(0, 0);
			} else if (v == keypad) {
				startActivity(new Intent(SettingActivity.this,KeypadActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
				overridePendingTransition(0, 0);
			} else if (v == contact) {
				startActivity(new Intent(SettingActivity.this,ContactActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
				overridePendingTransition(0, 0);
			} else if (v == my_profile_rtl) {
				startActivity(new Intent(SettingActivity.this,MyProfileActivity.class));
				overridePendingTransition(0, 0);
			}

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No items are inflated, so the options menu stays empty.
		return true;
	}


	/**
	 * Holds "en" until onCreate reads the current language.
	 */
	String langues="en";LanguesCheckClass languesCheckClass;
	@Override
	public void onBackPressed() {
		// super finishes this activity, then the launcher is brought up in a new task, so Back
		// leaves the app instead of showing a tab screen still below in the task.
		super.onBackPressed();
		Intent i = new Intent(Intent.ACTION_MAIN);
	    i.addCategory(Intent.CATEGORY_HOME);
	    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(i);
	}

	SharePreferenceClass sharePreferenceClass;
	/**
	 * Package name used to build the store link in the rate-us row.
	 */
	private final String APP_PNAME = "com.elrilin.suprcall";
	/**
	 * Called by closeReceiver when the "close" broadcast arrives.
	 */
	void closeTHis(){
		finish();
	}
	PhoneDB phoneDB;AppPreferences preference;
	/**
	 * Shows the stored disclaimer, picking disclaimer_tr or disclaimer_en by language. It cannot
	 * be dismissed by Back or an outside touch, so only OK or Cancel decides the sponsor setting.
	 */
	private void showAdRulesAlert() 
	{
		final AlertDialog.Builder alert = new AlertDialog.Builder(SettingActivity.this);
		
		alert.setTitle("");
		alert.setCancelable(false);
		String message="";
		if(langues.equals("tr"))
		{
			message = sharePreferenceClass.getValue_string("disclaimer_tr");
		}
		else
		{
			message = sharePreferenceClass.getValue_string("disclaimer_en");
		}		
		alert.setMessage(message);
		
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton) {
				if(langues.equals("tr"))
				{
					sponseredToggleButton.setText("Açık");
				}
				else
				{
					sponseredToggleButton.setText("OFF");
				}
				// Unchecking fires the sponsor listener with false, which stores "off".
				sponseredToggleButton.setChecked(false);
			}  
		});
		
		alert.setPositiveButton("OK",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				sharePreferenceClass.setValue_string("sponser_call", "on");
				// Only when cache_adurl is "no" (case ignored) is an implicit "ads" intent
				// started; any other value just stores "on".
				if(sharePreferenceClass.getValue_string("cache_adurl").equalsIgnoreCase("no")){
					Intent i = new Intent();
	                i.setAction("ads");
					startActivity(i);
					
				}
			}
		});
		alert.show();
	}

	/**
	 * Builds and shows the Facebook requests dialog with the message "Suprcall". A null session
	 * does nothing, which is what happens when onActivityResult finds no cached session after
	 * login. The outcome arrives later in onComplete.
	 */
	public void sendRequestDialog(Session inputSession) {	
		Bundle params = new Bundle();
		fbIdInvited=new ArrayList<String>();
		params.putString("message", "Suprcall");
		Session session = inputSession;
		if (session != null) {
			try {
				WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(this,
								session, params)).setOnCompleteListener(
								new OnCompleteListener() {
								@Override
								public void onComplete(Bundle values,FacebookException error) {
								if (error != null) {
									// Only a user cancel gets a toast; any other Facebook error is
									// dropped without feedback.
									if (error instanceof FacebookOperationCanceledException) {
										Toast.makeText(getApplicationContext().getApplicationContext(),
											getResources().getString(R.string.fb_request_cancel), Toast.LENGTH_SHORT).show();
									} 
								} 
								else {
									final String requestId = values.getString("request");
									System.out.println("request id" + requestId);
									if (requestId != null) {
										Toast.makeText(getApplicationContext().getApplicationContext(),
												getResources().getString(R.string.fb_invite_sent), Toast.LENGTH_SHORT).show();
										// Every key except "request" is taken as a to[i]
										// recipient. Example: keys request, to[0], to[1] give
										// userNum 2, and the loop reads to[0] and to[1].
										int userNum = values.keySet().size() - 1;
										for (int i = 0; i < userNum; i++) {
											String id = values.getString("to["+ String.format("%1$d", i) + "]");
											Log.d("user IDs", id);
											fbIdInvited.add(id);
										}
										for(int i=0;i<fbIdInvited.size();i++)
										{
											// Prepending reverses the order and leaves a trailing
											// comma. Ids A then B give "A," and then "B,A,", which
											// the substring below trims to "B,A".
											allFbIdInvited=fbIdInvited.get(i)+","+allFbIdInvited;
										}
										// With no recipients the string stays empty and nothing is
										// saved.
										if(allFbIdInvited.equals("")){}
										else
										{
											allFbIdInvited=allFbIdInvited.substring(0, allFbIdInvited.length()-1);
											preference.SaveData("invitedFBIds","");
											preference.SaveData("invitedFBIds",allFbIdInvited);
											allFbIdInvited="";
										}
										
										// Reports the invite with the user's stored mobile number.
										// Replacing spaces with %20 across the whole URL is the
										// only escaping done. The reply reaches onVolleyResponse
										// with request code 1.
										String  Url=("http://dialer-backend.example/app/point.php?data=invite" +
												"&userNum="+sharePreferenceClass.getValue_string(otherStaticValue.mobile) +
												"&guestNum="+"no" +
												"&type="+"AF").replaceAll(" ", "%20");
										
										new VolleyForAll(SettingActivity.this, SettingActivity.this).volleyToNetwork(Url,HttpRequestType.HTTP_GET, null,1);
											
										} 
									else {
										// A completion without a request id is treated the same as
										// a cancel.
										Toast.makeText(getApplicationContext().getApplicationContext(),
												getResources().getString(R.string.fb_request_cancel), Toast.LENGTH_SHORT).show();
									}
								}

							}

						}).build();
			
				requestsDialog.show();
			} catch (FacebookException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "Facebook error",Toast.LENGTH_SHORT).show();

			} catch (NullPointerException ne) {
				System.out.println("ERROR " + ne);

			}
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("onactivity result");
		Session session=Session.openActiveSessionFromCache(SettingActivity.this);
		System.out.println("session "+session);
		sendRequestDialog(session);
	}
	

	/***************close this screen when the close broadcast arrives********************/
	BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			closeTHis();
		}
	};
	/*******Sync fav toggle button with the stored fav contact setting*******/
    BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Setting the switch fires its listener when the value changes, so this sync also
			// reposts or cancels the favourite notifications.
			if(sharePreferenceClass.getValue_string("fav_contact_setting").equals("on"))
			{
				favContactToggleButton.setChecked(true);
			}
			else
			{
				favContactToggleButton.setChecked(false);
			}
		}
	};
	/**
	 * Invite reports need no follow-up, so the response is ignored.
	 */
	@Override
	public void onVolleyResponse(JSONObject jObject, int requestCode) {	
											
	}
	
	/******Re-create notification on bar *******/
	private void restoreFavContact() 
	{
		/***Get all fav contact from data base and generate notification according to them*******/
		Cursor c = phoneDB.queryFavContacts();
		// Runs on an AsyncTask executor thread, so the picture downloads inside
		// generateNotification do not block the UI. Rows with an empty fav_name are skipped.
		while(c.moveToNext())
		{
			if(!c.getString(c.getColumnIndex("fav_name")).equals(""))
			{
				System.out.println("@@@@@@ "+c.getString(c.getColumnIndex("fav_name"))+"    "+c.getString(c.getColumnIndex("fav_number"))+"    "+c.getInt(c.getColumnIndex("fav_count")));
				generateNotification(c.getString(c.getColumnIndex("fav_name")),c.getString(c.getColumnIndex("fav_number")),c.getString(c.getColumnIndex("fav_img")),c.getInt(c.getColumnIndex("fav_count")));
			}
		}
		c.close();
	}
	
	
	/**
	 * Posts one notification per favourite, using count as the notification id. Two rows with the
	 * same count replace each other, and cancelNotifications removes them all.
	 */
	private void generateNotification(String name, String number, String img, int count) {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        long when = System.currentTimeMillis();
        Notification.Builder mBuilder = new Notification.Builder(this);        
        Notification mNotification = mBuilder.getNotification();
        mNotification.when = when;
        mNotification.tickerText = "Suprcall";
        mNotification.icon = R.drawable.ic_launcher;     
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // PRIORITY_MIN, available from API 16, keeps the entry low in the shade.
            // FLAG_ONGOING_EVENT below stops the user from swiping it away.
            mNotification.priority = Notification.PRIORITY_MIN;}
        RemoteViews mNotificationTemplate = new RemoteViews(getPackageName(),R.layout.notification_layout);
        setListenersfavourite(mNotificationTemplate,count,name,number,img);
        mNotification.contentView = mNotificationTemplate;
        mNotification.flags|=Notification.FLAG_ONGOING_EVENT;    
        mNotificationManager.notify(count, mNotification);
      
    }
    
    /**
     * Stores the favourite's name and number under keys suffixed with count, for example
     * FavouriteNAME7, and wires the template's views to HelperActivity started as a service with a
     * DO extra naming the action. Request codes join count with one digit, so count 7 gives 70, 71
     * and 72. PendingIntents that differ only in extras count as the same, so these distinct codes
     * keep each notification's targets apart.
     */
    public void setListenersfavourite(RemoteViews mNotificationTemplate,int count,String name, String number, String img) {
         Intent Favourite =  new Intent (getApplicationContext(),HelperActivity.class);
         sharePreferenceClass.setValue_string("FavouriteNAME"+count,name);
         sharePreferenceClass.setValue_string("FavouriteNUMBER"+count,number);
         Favourite.putExtra("DO","Favourite"+count);
         PendingIntent pFavourite = PendingIntent.getService(getApplicationContext(), Integer.parseInt(count+"0"), Favourite, 0);
         mNotificationTemplate.setOnClickPendingIntent(R.id.llayout, pFavourite);
         // Blocks on a network download of img; a failed download still yields the bundled
         // picture.
         mNotificationTemplate.setImageViewBitmap(R.id.radio, getBitmapFromURL(img));
         mNotificationTemplate.setTextViewText(R.id.favouriteName, name);
         mNotificationTemplate.setTextViewText(R.id.favouriteNumber, number);
         mNotificationTemplate.setViewVisibility(R.id.top, View.VISIBLE);
         Intent Remove =  new Intent (getApplicationContext(),HelperActivity.class);
         Remove.putExtra("DO","top"+count);
         PendingIntent pRemove = PendingIntent.getService(getApplicationContext(), Integer.parseInt(count+"1"), Remove, 0);
         mNotificationTemplate.setOnClickPendingIntent(R.id.top, pRemove);
         Intent Volume =  new Intent (getApplicationContext(),HelperActivity.class);
         Volume.putExtra("DO","image"+count);
         PendingIntent pVolume = PendingIntent.getService(getApplicationContext(), Integer.parseInt(count+"2"), Volume, 0);
         mNotificationTemplate.setOnClickPendingIntent(R.id.radio, pVolume);
         Intent Reboot =  new Intent(getApplicationContext(),HelperActivity.class);
         Reboot.putExtra("DO", "reboot");
         PendingIntent pReboot = PendingIntent.getService(getApplicationContext(), 5, Reboot, 0);
         mNotificationTemplate.setOnClickPendingIntent(R.id.image, pReboot);
         Intent top = new Intent(getApplicationContext(), HelperActivity.class);
         top.putExtra("DO", "top");
         PendingIntent.getService(getApplicationContext(), 3, top, PendingIntent.FLAG_CANCEL_CURRENT);
         Intent allApps = new Intent(getApplicationContext(), HelperActivity.class);
         allApps.putExtra("DO", "app");
         PendingIntent pAllApps = PendingIntent.getService(getApplicationContext(), 4, allApps, 0);
         mNotificationTemplate.setOnClickPendingIntent(R.id.image, pAllApps);
     }
	 /**
	  * Downloads and decodes src on the calling thread, so it must stay off the main thread. Falls
	  * back to the bundled suprcalluser drawable when the stream does not decode to a bitmap or
	  * when any exception occurs, such as a malformed or empty URL.
	  */
	 public Bitmap getBitmapFromURL(String src) {
	        try {
	            URL url = new URL(src);
	            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	            connection.setDoInput(true);
	            connection.connect();
	            InputStream input = connection.getInputStream();
	            Bitmap myBitmap = BitmapFactory.decodeStream(input);
	            if(myBitmap==null)
	            {
	            	myBitmap=BitmapFactory.decodeResource(getResources(),R.drawable.suprcalluser);
	            }
	            return myBitmap;
	        } catch (Exception e) {
	           return BitmapFactory.decodeResource(getResources(),R.drawable.suprcalluser);
	        }
	    }
}
