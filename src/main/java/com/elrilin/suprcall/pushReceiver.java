/*
 * Turns a push message into an incoming-call alert for a caller's number. onReceive parses the
 * JSON string held in the com.parse.Data extra and starts ProgressTask to fetch the caller's
 * profile from the server. It then stores the caller's name, number, country code, location and
 * alert text in the super_prefs AppPreferences store and launches IncomingCallAlert in a new task.
 * ProgressTask runs the HTTP GET off the main thread and, in onPostExecute, writes the fetched
 * profile fields into the same preferences, overwriting supr_name. Both steps share prefs and
 * preferenceClass, which onReceive must set before the task starts.
 */
package com.elrilin.suprcall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.elrilin.suprcall.profile.popup.AppPreferences;
import com.elrilin.suprcall.profile.popup.CheckSuprUser;
import com.elrilin.suprcall.profile.popup.IncomingCallAlert;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class pushReceiver extends BroadcastReceiver
{
	AppPreferences prefs;
	Context cntxt;
	/**
	 * Static, so the last caller number is shared by every receiver instance and kept between
	 * broadcasts in the same process.
	 */
	static String phone = "";
	String firstname,lastname,company,occupation,location,photo="",aboutMe;
	String age,gender,eductaion;
	public static String name = "";
	String url,page="";
	String Profile_Details,First_Name,Last_Name,Gender,Education,About_Me,Age,Occupation,Company,Location;
	String countrycode = "";
	String userLocation = "";
	/**
	 * Static like phone; each push overwrites these values.
	 */
	static String lastcalldateofthisnumber="";
	static String incommingUsername="";
	SharePreferenceClass preferenceClass;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Bundle extras = intent.getExtras();
		String messaj="";
		cntxt = context;
		prefs = new AppPreferences(context, "super_prefs");
		phone = prefs.getData("phone");
		preferenceClass = new SharePreferenceClass(context);
		System.out.println("phone------"+phone);
		// With no extras, messaj stays empty, the JSONObject constructor throws, and the catch
		// ends the broadcast with nothing saved or shown.
		if(extras !=null)
			 messaj =extras.getString("com.parse.Data");
		
		
		SharePreferenceClass mSharePreferenceClass;
		
		
		mSharePreferenceClass = new SharePreferenceClass(context);
		String serversavevalue = mSharePreferenceClass.getValue_string(otherStaticValue.saveprofile);
		Log.v("pushReceiver", "onReceive");
		// Set before parsing, so it is written even when the message is not valid JSON.
		mSharePreferenceClass.setValue_string("recent_first", "true");
		try 
		{
			JSONObject json= new JSONObject(messaj);
			System.out.println("EXTRA JSON "+json);
			name = json.optString("name", "");
			// Replaces the number loaded from preferences. The fetch started below is handed this
			// number, so a later push cannot change it.
			phone = json.optString("Mesage");
			String alert = json.optString("alert");
			countrycode = json.optString("country_code","");
			userLocation = json.optString("location","");
			// The fetch starts before the action check below. A push without an action still
			// triggers the profile request and its preference writes, but shows no alert.
			new ProgressTask().execute(phone);
			// throws when the push carries no action
			json.getString("action");
			lastcalldateofthisnumber = json.optString("lastcalldateofthisnumber","NA");
			incommingUsername = json.optString("incommingUsername");
			Bundle  bundle = new Bundle();
			bundle.putString("alert", alert);
			bundle.putString("phone", phone);
			prefs.SaveData("phone", phone);
			prefs.SaveData("country_code_push", json.optString("country_code",""));
			System.out.println("EXTRA COUN 2"+Integer.toString(new CheckSuprUser(cntxt).extractCountryCode(phone)));
			extractCountryCode(phone);
			// An empty or missing country_code falls back to the code CheckSuprUser derives from
			// the number, and that value replaces the empty one saved above.
			if(countrycode.equals(""))
			{
				countrycode = Integer.toString(new CheckSuprUser(cntxt).extractCountryCode(phone));
				prefs.SaveData("country_code_push", countrycode);
			}
			System.out.println("EXTRA coun "+ json.optString("country_code"));
			prefs.SaveData("alert_push", alert);
			bundle.putString("lastcalldateofthisnumber", lastcalldateofthisnumber);
			bundle.putString("incommingUsername", incommingUsername);
			prefs.SaveData("supr_name", name);
			prefs.SaveData("supr_phone", phone);
			prefs.SaveData("supr_location", userLocation);
			prefs.SaveData("lastcalldateofthisnumber", "Today");
			prefs.SaveData("incommingUsername", incommingUsername);
			Intent intentIncmign = new Intent(context, IncomingCallAlert.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's context.
			// The activity starts after the push values are saved, but possibly before
			// ProgressTask finishes.
			context.startActivity(intentIncmign);
			if(serversavevalue.equalsIgnoreCase("yes"))
			{
				String ConList= mSharePreferenceClass.getValue_string(otherStaticValue.ActivityStateConList);
				String push1State= mSharePreferenceClass.getValue_string(otherStaticValue.pushDialogState);
				String ConDetail= mSharePreferenceClass.getValue_string(otherStaticValue.ActivityStateConDetail);
				Log.v(ConList, ConDetail);
				if(ConList.equalsIgnoreCase("no") && ConDetail.equalsIgnoreCase("no"))
				{
					
				}
				
				else if(push1State.equalsIgnoreCase("no"))
				{
					
				}
			}
			

		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Parses the number against the device's default region and returns its country calling code
	 * as text, whether or not the number passes validation. For example, a number written with +44
	 * gives "44". If parsing fails, the input is returned unchanged.
	 */
	private String extractCountryCode(String phoneNumber){
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

        try {
            Phonenumber.PhoneNumber numberProto = phoneUtil.parse(phoneNumber, Locale.getDefault().getCountry());
            if (phoneUtil.isValidNumber(numberProto)) {
                System.out.println("EXTRACT "+numberProto.getCountryCode()+","+numberProto.getNationalNumber());
               phoneNumber=Long.toString(numberProto.getCountryCode());
               
                
            } else {
                Log.d("TAG", "Invalid number format: " + phoneNumber);
                System.out.println("EXTRACT "+numberProto.getCountryCode()+","+numberProto.getNationalNumber());
                phoneNumber=Long.toString(numberProto.getCountryCode());
            }
        } catch (NumberParseException e) {
            Log.d("TAGGG", "Unable to parse phoneNumber " + e.toString());
        }
        return phoneNumber;
    }
	
	

	// Fetches the caller's profile details and stores them in the preferences
	private class ProgressTask extends AsyncTask<String, Void, JSONObject> 
	{
		public ProgressTask() 
		{
			super();
		}

		@Override
		protected void onPreExecute() 
		{
		}

		protected JSONObject doInBackground(String... args)
		{
			// Starts from baseURL, which ends in "?", so the encoded parameters append directly.
			// The label strings set here are the keys that onPostExecute reads.
			url = WebserviceLink.baseURL;
			Profile_Details = "Profile Details";
			First_Name = "First Name";
			Last_Name = "Last Name";
			Occupation = "Occupation";
			Company = "Company";
			Education = "Education";
			Gender = "Gender";
			Age = "Age";
			Location = "Location";
			About_Me = "About Me";
			prefs.SaveData("url", url);
			List<NameValuePair> namevaluepair = new ArrayList<NameValuePair>();
			namevaluepair.add(new BasicNameValuePair("data", "viewerdetails"));
			namevaluepair.add(new BasicNameValuePair("phnNum", args[0]));
			// toPhnNum is this device's own number from the mobile preference, so the request
			// pairs the caller with the receiver.
			namevaluepair.add(new BasicNameValuePair("toPhnNum", preferenceClass.getValue_string(otherStaticValue.mobile)));
			ResponseHandler<String> resHandler = new BasicResponseHandler();
			// Produces data=viewerdetails&phnNum=...&toPhnNum=..., escaping characters such as +
			// in the numbers.
			String paramString = URLEncodedUtils.format(namevaluepair, "utf-8");
			url = url + paramString;
			Log.v("PushCallTablUrl", url);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			System.out.println("SUPERCALL 2 "+url);
			try 
			{
				// Any failure is swallowed, and page keeps its earlier contents, which are empty
				// on first use.
				page = httpClient.execute(httpGet, resHandler);
				System.out.println("PAGE  "+page);
			} catch (Exception e) 
			{
			}

			JSONObject json = null;
			try 
			{
				// An empty or non-JSON page makes this throw, so null is returned and
				// onPostExecute does nothing.
				json = new JSONObject(page);

				
			} catch (JSONException e) 
			{
				e.printStackTrace();
			}
			return json;
		}

		protected void onPostExecute(JSONObject json)
		{
			// Runs on the main thread once doInBackground returns.
			if(json != null)
			{	
				JSONObject js = json;
				try {
					// If Viewer Details is missing, the catch leaves the profile fields at earlier
					// values, and js is still the outer object, from which Last Talk is then read.
					js = json.getJSONObject("Viewer Details");
					firstname = js.optString(First_Name);
					lastname = js.optString(Last_Name);
					company = js.optString(Company);
					occupation = js.optString(Occupation);
					location = js.optString(Location);
					photo = js.optString("Photo");
					aboutMe = js.optString("aboutMe");
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
				System.out.println("POST EXC "+firstname+","+lastname+","+company+","+occupation+","+location+","+aboutMe);
				// optString returns empty strings for absent names, so supr_name becomes a single
				// space; with F and L it becomes "F L". This replaces the name saved from the
				// push.
				prefs.SaveData("supr_name", firstname +" "+lastname);
				prefs.SaveData("firstname", firstname);
				prefs.SaveData("lastname", lastname);
				prefs.SaveData("company", company);
				prefs.SaveData("occupation", occupation);
				prefs.SaveData("location", location);
				prefs.SaveData("Photo", photo);
				prefs.SaveData("aboutMe", aboutMe);
				
				// A missing Last Talk is stored as "NA".
				String lastTalk = js.optString("Last Talk","NA");
				System.out.println("lastTalk "+lastTalk);
				prefs.SaveData("last_talk", lastTalk);
			
			}
			
		}

	}
}
