/*
 * Handles taps on the favourite-contact notifications that LanguageChangeReceiver posts, run as a
 * started service that dispatches on the "DO" string extra and then stops itself. Depending on
 * that string it opens one of several activities, turns the favourite-contact setting off and
 * clears every notification, or blanks one favourite slot in PhoneDB and cancels that slot's
 * notification. For a favourite or its picture it reads the "FavouriteNUMBERn" and
 * "FavouriteNAMEn" preferences that LanguageChangeReceiver wrote for slot n. For a picture it
 * normalises the number with the SIM's country code and opens the contact profile.
 */
package com.elrilin.utils;

import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.elrilin.suprcall.R;
import com.elrilin.suprcall.SharePreferenceClass;
import com.elrilin.suprcall.newdb.PhoneDB;
import com.elrilin.suprcall.otherStaticValue;
import com.elrilin.suprcall.ui.ContactList_profile;
import com.elrilin.suprcall.ui.DialogFavorite;
import com.elrilin.suprcall.ui.DialogFavouriteCall;
import com.elrilin.suprcall.ui.NotificationAdsActivity;
import com.elrilin.suprcall.ui.SplashScreenHandalerActivity;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Locale;

/**
 * Has no binding and no long-running work; every command is handled synchronously inside onStart.
 */
public class HelperActivity extends Service {
	
	private HelperActivity ctx;
	/**
	 * Holds the "DO" extra of the latest start; each start overwrites it.
	 */
	private String action;
	private SharePreferenceClass sharePreferenceClass;
	PhoneDB phoneDB;
	/**
	 * Every branch works on the main thread and finishes before stopSelf, so each start handles
	 * exactly one command.
	 */
	@SuppressWarnings("deprecation")
	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		// A new database helper and preference wrapper are made on every start rather than once
		// per service.
		phoneDB = new PhoneDB(this);
		System.out.println("starteddddddddddddddddddddd");
		sharePreferenceClass=new SharePreferenceClass(this);
		this.ctx = this;
		// With a null intent no branch runs and the service only stops.
		if (intent != null){
			action = intent.getExtras().getString("DO");
			System.out.println("action   "+action);
			
			if(action.equals("radio"))
			{
                closeNotificationBar();
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
                // Service context, not from an activity.
                startActivity(new Intent(this, DialogFavorite.class).addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
			}
			else if(action.equals("volume"))
			{
                closeNotificationBar();
                startActivity(new Intent(this, SplashScreenHandalerActivity.class).addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
			}
			else if(action.equals("top"))
			{
				System.out.println("SponserOnOff    action     "+sharePreferenceClass.getValue_string("fav_contact_setting"));
				// Turning the setting off and then cancelling all notifications removes the
				// placeholder (id 10) and every slot notification (ids 1 to 5) together; the
				// "UpdateNotification" broadcast lets receivers react to the change.
				sharePreferenceClass.setValue_string("fav_contact_setting","off");
				
				dismissNotification();
				Intent i=new Intent();
				i.setAction("UpdateNotification");
				sendBroadcast(i);
			}
			else if(action.equals("top1"))
			{
				closeNotificationBar();
				// Notification id and slot number are the same value, because
				// LanguageChangeReceiver posts each favourite under id fav_count and tags its
				// remove button "top"+fav_count.
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				mNotificationManager.cancel(1);
				ContentValues values = new ContentValues();
				values.put("fav_name","");
				values.put("fav_number","");
				values.put("fav_img","");
				System.out.println("count action"+sharePreferenceClass.getValue_int("FavouriteCount"));
				// Blanking fav_name makes LanguageChangeReceiver skip this row, so slot 1 is not
				// posted again on the next rebuild.
				phoneDB.updateFavContact(values,1);
				Toast.makeText(this,"Removed ", Toast.LENGTH_LONG).show();
			}
			else if(action.equals("top2"))
			{
				closeNotificationBar();
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				mNotificationManager.cancel(2);
				ContentValues values = new ContentValues();
				values.put("fav_name","");
				values.put("fav_number","");
				values.put("fav_img","");
				System.out.println("count action"+sharePreferenceClass.getValue_int("FavouriteCount"));
				phoneDB.updateFavContact(values,2);
				Toast.makeText(this,"Removed ", Toast.LENGTH_LONG).show();
			}
			else if(action.equals("top3"))
			{
				closeNotificationBar();
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				mNotificationManager.cancel(3);
				System.out.println("count action"+sharePreferenceClass.getValue_int("FavouriteCount"));
				ContentValues values = new ContentValues();
				values.put("fav_name","");
				values.put("fav_number","");
				values.put("fav_img","");
				phoneDB.updateFavContact(values,3);
				Toast.makeText(this,"Removed ", Toast.LENGTH_LONG).show();
			}
			else if(action.equals("top4"))
			{
				closeNotificationBar();
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				mNotificationManager.cancel(4);
				System.out.println("count action"+sharePreferenceClass.getValue_int("FavouriteCount"));
				ContentValues values = new ContentValues();
				values.put("fav_name","");
				values.put("fav_number","");
				values.put("fav_img","");
				phoneDB.updateFavContact(values,4);
				Toast.makeText(this,"Removed ", Toast.LENGTH_LONG).show();
			}
			else if(action.equals("top5"))
			{
				closeNotificationBar();
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				mNotificationManager.cancel(5);
				System.out.println("count action"+sharePreferenceClass.getValue_int("FavouriteCount"));
				ContentValues values = new ContentValues();
				values.put("fav_name","");
				values.put("fav_number","");
				values.put("fav_img","");
				phoneDB.updateFavContact(values,5);
				Toast.makeText(this,"Removed ", Toast.LENGTH_LONG).show();
			}
			else if(action.equals("Favourite1"))
			{
				closeNotificationBar();
				System.out.println("action    "+sharePreferenceClass.getValue_string("FavouriteNUMBER1"));
				// The chosen slot's number string is copied to "FavouriteCall" so the activity
				// started next can read it from preferences.
				sharePreferenceClass.setValue_string("FavouriteCall",sharePreferenceClass.getValue_string("FavouriteNUMBER1"));
				// Several numbers are stored comma-separated, e.g. "111,222" splits into 2 parts
				// and opens NotificationAdsActivity; a single number, or an empty string (which
				// splits into one part), opens DialogFavouriteCall.
				String[] allNum = sharePreferenceClass.getValue_string("FavouriteCall").split(",");
				if(allNum.length>1)
				{
					startActivity(new Intent(this, NotificationAdsActivity.class).addFlags(
							Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
				}
				else
				{
					startActivity(new Intent(this, DialogFavouriteCall.class).addFlags(
							Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
				}
			}
			else if(action.equals("Favourite2"))
			{
				closeNotificationBar();
				System.out.println("action    "+sharePreferenceClass.getValue_string("FavouriteNUMBER2"));
				sharePreferenceClass.setValue_string("FavouriteCall",sharePreferenceClass.getValue_string("FavouriteNUMBER2"));
				String[] allNum = sharePreferenceClass.getValue_string("FavouriteCall").split(",");
				if(allNum.length>1)
				{
					startActivity(new Intent(this, NotificationAdsActivity.class).addFlags(
							Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
				}
				else
				{
					startActivity(new Intent(this, DialogFavouriteCall.class).addFlags(
							Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
					System.out.println("Favourite     2");
				}
			}
			else if(action.equals("Favourite3"))
			{
				closeNotificationBar();
				System.out.println("action    "+sharePreferenceClass.getValue_string("FavouriteNUMBER3"));
				sharePreferenceClass.setValue_string("FavouriteCall",sharePreferenceClass.getValue_string("FavouriteNUMBER3"));
				String[] allNum = sharePreferenceClass.getValue_string("FavouriteCall").split(",");
				if(allNum.length>1)
				{
					startActivity(new Intent(this, NotificationAdsActivity.class).addFlags(
							Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
				}
				else
				{
					startActivity(new Intent(this, DialogFavouriteCall.class).addFlags(
							Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
					System.out.println("Favourite     0");
				}
			}
			else if(action.equals("Favourite4"))
			{
				closeNotificationBar();
				System.out.println("action    "+sharePreferenceClass.getValue_string("FavouriteNUMBER4"));
				sharePreferenceClass.setValue_string("FavouriteCall",sharePreferenceClass.getValue_string("FavouriteNUMBER4"));
				String[] allNum = sharePreferenceClass.getValue_string("FavouriteCall").split(",");
				if(allNum.length>1)
				{
					startActivity(new Intent(this, NotificationAdsActivity.class).addFlags(
							Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
				}
				else
				{
					startActivity(new Intent(this, DialogFavouriteCall.class).addFlags(
							Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
				}
			}
			else if(action.equals("Favourite5"))
			{
				closeNotificationBar();
				System.out.println("action    "+sharePreferenceClass.getValue_string("FavouriteNUMBER5"));
				sharePreferenceClass.setValue_string("FavouriteCall",sharePreferenceClass.getValue_string("FavouriteNUMBER5"));
				String[] allNum = sharePreferenceClass.getValue_string("FavouriteCall").split(",");
				if(allNum.length>1)
				{
					startActivity(new Intent(this, NotificationAdsActivity.class).addFlags(
							Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
				}
				else
				{
					startActivity(new Intent(this, DialogFavouriteCall.class).addFlags(
							Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
				}
			}
			else if(action.equals("image1"))
			{
				closeNotificationBar();
				// Name and number come from the preferences LanguageChangeReceiver wrote for slot
				// 1 when it built that notification.
				imageClick(sharePreferenceClass.getValue_string("FavouriteNUMBER1"),sharePreferenceClass.getValue_string("FavouriteNAME1"));
			}
			else if(action.equals("image2"))
			{
				closeNotificationBar();
				imageClick(sharePreferenceClass.getValue_string("FavouriteNUMBER2"),sharePreferenceClass.getValue_string("FavouriteNAME2"));
			}
			else if(action.equals("image3"))
			{
				closeNotificationBar();
				imageClick(sharePreferenceClass.getValue_string("FavouriteNUMBER3"),sharePreferenceClass.getValue_string("FavouriteNAME3"));
			}
			else if(action.equals("image4"))
			{
				closeNotificationBar();
				imageClick(sharePreferenceClass.getValue_string("FavouriteNUMBER4"),sharePreferenceClass.getValue_string("FavouriteNAME4"));
			}
			else if(action.equals("image5"))
			{
				closeNotificationBar();
				imageClick(sharePreferenceClass.getValue_string("FavouriteNUMBER5"),sharePreferenceClass.getValue_string("FavouriteNAME5"));
			}
		}
		// stopSelf(startId) stops the service only if no later start has arrived, so a command
		// queued behind this one still runs.
		stopSelf(startId);
	}
	
	

	
	/**
	 * Returning null means clients can only start this service, never bind to it.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	/**
	 * Broadcasting ACTION_CLOSE_SYSTEM_DIALOGS collapses the notification shade before the next
	 * activity is shown over it.
	 */
	private void closeNotificationBar()
	{
		Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		sendBroadcast(it);
	}
	/**
	 * Cancels every notification this app has posted, not only the favourite ones.
	 */
	private void dismissNotification() {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
	}
	/**
	 * Opens the contact profile. "pushprofile" gets the number with any "+", spaces, brackets,
	 * dashes and national "0" or "00" removed and the SIM's country code in front, then prefixed
	 * with "a". callNumber must be non-empty and at least as long as the country code, or charAt
	 * throws.
	 */
	private void imageClick(String callNumber,String UserName) 
	{
		Intent intent = new Intent(this,ContactList_profile.class);
		String countryCode="";
		String numberPrefix="";
		intent.putExtra("number",callNumber);
		intent.putExtra("name",UserName);
		intent.putExtra("super", "yes");
		// Only spaces, brackets, "+" and "-" are removed; other characters stay and take part in
		// the prefix comparison.
		String number=callNumber.replaceAll("[ ()+-]", "");
		// With code "91": "9876543210" becomes "919876543210", and "+919876543210" stays
		// "919876543210". If the SIM country is not found the code is "", numberPrefix stays "", and the
		// number is unchanged.
		if (!String.valueOf(number.charAt(0)).equals("0")) {

			countryCode=GetCountryZipCode();
			// prefix of the number as long as the SIM's country code
			for (int j = 0; j < countryCode.length(); j++) {
				numberPrefix = numberPrefix
						+ String.valueOf(number.charAt(j));
			}
			System.out.println("pushprofile==> temp1 " + numberPrefix);
			// A number that already starts with the SIM's country code is left as it is, so the
			// code is never added twice.
			if (countryCode.equals(numberPrefix)) {
				System.out.println("pushprofile==> ifffff");

			} else {
				number = countryCode + number;
				System.out.println("pushprofile==> else " + number);
			}
		}else {
			// A single leading "0" is dropped; if the next character is not "0", the same
			// country-code check as above is applied to the rest.
			number = number.substring(1, number.length());
			if (!String.valueOf(number.charAt(0)).equals("0")) {

				countryCode=GetCountryZipCode();
				for (int j = 0; j < countryCode.length(); j++) {
					numberPrefix = numberPrefix
							+ String.valueOf(number.charAt(j));
				}
				System.out.println("pushprofile==> temp1 " + numberPrefix);
				if (countryCode.equals(numberPrefix)) {
					System.out.println("pushprofile==> ifffff");

				} else {
					number = countryCode + number;
					System.out.println("pushprofile==> else " + number);
				}
			}else
			{
				// For an "00" prefix both zeros are dropped and no country code is added; the
				// remaining digits are kept as they stand.
				number = number.substring(1, number.length());
			}
		}
		intent.putExtra("pushprofile","a"+number);
		String CountryCode="";
		// Whatever is left after removing the national number (and spaces, brackets and dashes) is
		// taken as the dialled country code, e.g. "+91 98765-43210" leaves "+91" and gives "91". An empty, "0" or "00" remainder
		// falls back to the saved country code preference.
		if(callNumber.replaceAll("[ ()-]", "").replace(extractPhoneNumber(callNumber).trim(), "")==null)
		{
			CountryCode=sharePreferenceClass.getValue_string(otherStaticValue.countryCode);
		}else if(callNumber.replaceAll("[ ()-]", "").replace(extractPhoneNumber(callNumber).trim(), "").equals(""))
		{
			CountryCode=sharePreferenceClass.getValue_string(otherStaticValue.countryCode);	
		}else if(callNumber.replaceAll("[ ()-]", "").replace(extractPhoneNumber(callNumber).trim(), "").equals("0"))
		{
			CountryCode=sharePreferenceClass.getValue_string(otherStaticValue.countryCode);	
		}
		else if(callNumber.replaceAll("[ ()-]", "").replace(extractPhoneNumber(callNumber).trim(), "").equals("00"))
		{
			CountryCode=sharePreferenceClass.getValue_string(otherStaticValue.countryCode);
		}else
		{
			CountryCode=callNumber.replaceAll("[ ()-]", "").replace(extractPhoneNumber(callNumber).trim(), "").replace("+","");

		}
		
		
		System.out.println("action  CountryCode "+CountryCode);
		
		intent.putExtra("contryCode",CountryCode);
		// Both extras carry the raw, unnormalised number exactly as it was passed in.
		intent.putExtra("ContactTblNo",callNumber);
		intent.putExtra("callNumber",callNumber);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		startActivity(intent);
	}
	/**
	 * Reads the SIM's ISO country, uppercases it, and scans R.array.CountryCodes entries of the
	 * form "code,ISO" for the first whose trimmed second field matches; for example "91,IN" with
	 * SIM country "in" returns "91". Field 0 is returned untrimmed, and "" is returned when
	 * nothing matches.
	 */
	String GetCountryZipCode(){
		String CountryZipCode="";
		TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		String CountryID= manager.getSimCountryIso().toUpperCase();
		String[] rl=getResources().getStringArray(R.array.CountryCodes);
		for(int i=0;i<rl.length;i++){
			String[] g=rl[i].split(",");
			if(g[1].trim().equals(CountryID.trim())){
				CountryZipCode=g[0];
				break;
			}
		}
		System.out.println("CountryZipCode "+CountryZipCode);
		return CountryZipCode;
	}


	/**
	 * Returns "" for empty input. Otherwise brackets and dashes are removed and the number is
	 * parsed for the device locale's region; a valid number yields its national number as digits
	 * (e.g. "+91 98765-43210" gives "9876543210"). An invalid or unparsable number instead loses
	 * one leading "0" and its spaces.
	 */
	private String extractPhoneNumber(String phoneNumber) {
		String extraxtedPhoneNumber = "";
		if (phoneNumber.length() == 0) {
			extraxtedPhoneNumber = phoneNumber;
		} else {
			phoneNumber = phoneNumber.replaceAll("\\(", "");
			phoneNumber = phoneNumber.replaceAll("\\)", "");
			phoneNumber = phoneNumber.replaceAll("-", "");
			PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
			try {
				Phonenumber.PhoneNumber numberProto = phoneUtil.parse(phoneNumber,
						Locale.getDefault().getCountry());
				if (phoneUtil.isValidNumber(numberProto))
					return Long.toString(numberProto.getNationalNumber())
							.replaceAll(" ", "");
			} catch (NumberParseException e) {
				Log.d("TAGGG", "Unable to parse phoneNumber " + e.toString());
			}
			if (String.valueOf(phoneNumber.charAt(0)).equals("0")) {
				phoneNumber = phoneNumber.substring(1, phoneNumber.length());

			}
			extraxtedPhoneNumber = phoneNumber.replaceAll(" ", "");
		}
		return extraxtedPhoneNumber;
	}



}
