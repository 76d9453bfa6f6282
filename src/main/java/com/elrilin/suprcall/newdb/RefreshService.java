/*
 * Runs a delayed contact refresh. Each start command sets a six-hour CountDownTimer; when it
 * finishes, fetchPhoneContacts compares the device's phone numbers with those in the offline
 * contacts table. Numbers not stored yet are inserted as not registered, then sent in one
 * comma-separated request by FetchUserAsync. Its onPostExecute marks the numbers the server lists
 * as registered with is_super 'yes'. The list fields carry the new contacts from
 * fetchPhoneContacts to that callback, and do_refresh is set to 'true' once the request has been
 * started.
 */
package com.elrilin.suprcall.newdb;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.util.Log;

import com.elrilin.suprcall.SharePreferenceClass;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefreshService extends Service{

	SharePreferenceClass preferenceClass;
	/**
	 * Parallel lists in which index i describes one new contact, passed to insertContactsNew;
	 * newPhoneNumbers is read again when the server answers.
	 */
	ArrayList<String> newContactNames = new ArrayList<String>();
	ArrayList<String> newPhoneNumbers = new ArrayList<String>();
	ArrayList<String> isSuprUser = new ArrayList<String>();
	PhoneDB phoneDB;
	/**
	 * Numbers from the device after stripping, narrowed down to those not yet stored.
	 */
	ArrayList<String> phoneNumbers = new ArrayList<String>();
	/**
	 * contact_number values already present in the offline table.
	 */
	ArrayList<String> appNumbers = new ArrayList<String>();
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means no client can bind; the service is only started.
		return null;
	}

	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		preferenceClass = new SharePreferenceClass(this);
		phoneDB = new PhoneDB(this);
		
		// refresh contacts after six hours
		CountDownTimer yourCountDownTimer = new CountDownTimer(21600000, 1000) {
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				System.out.println("on finish");
				
				fetchPhoneContacts();
				
				preferenceClass.setValue_string("do_refresh", "true");
				
			}
		};
		// Every start command starts its own timer, so starting the service twice queues two
		// refreshes.
		yourCountDownTimer.start();
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	private Cursor fetchAppContacts()
	{
		return phoneDB.queryContacts();
	}
	
	private void fetchPhoneContacts()
	{
		// Cleared so that each pass works only with this run's data.
		phoneNumbers.clear();
		appNumbers.clear();
		newContactNames.clear();
		newPhoneNumbers.clear();
		
		Cursor appCursor=fetchAppContacts();
		
		// Phone.CONTENT_URI gives one row per phone number, so a contact with two numbers yields
		// two rows.
		Cursor phone = this.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
				null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");

		int totalContactInphone = phone.getCount();

		System.out.println("NUMBER " + totalContactInphone + ","
				+ appCursor.getCount());

		int totalContactsInDB = appCursor.getCount();

		ArrayList<HashMap<String, String>> mHash = new ArrayList<HashMap<String, String>>();

		ContentValues imgValue = new ContentValues();

		while (phone.moveToNext()) {

			HashMap<String, String> hashMap = new HashMap<String, String>();
			String name = phone.getString(phone
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

			name.toUpperCase(Locale.ENGLISH);

			String number = phone
					.getString(phone
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

			// With these four replacements, for example, '(012) 345-6789' becomes '0123456789',
			// the form later compared with the stored numbers.
			number = number.replaceAll(" ", "");// remove white spaces from
												// contact
			number = number.replaceAll("\\(", "");
			number = number.replaceAll("\\)", "");
			number = number.replaceAll("-", "");

			phoneNumbers.add(number);
		}
		phone.close();

		while (appCursor.moveToNext()) {

			appNumbers.add(appCursor.getString(appCursor
					.getColumnIndex("contact_number")));

		}
		appCursor.close();
		
		// Joined with a trailing comma and split again. split drops the trailing empty piece, so
		// ['a','b'] gives 'a,b,' and then ['a','b']; an empty list gives one empty string.
		String allNum="";
		
		for(int i=0;i<appNumbers.size();i++)
		{
			allNum=allNum+appNumbers.get(i)+",";
		}
		
		String[] appNewNumber=allNum.split(",");
		
		ArrayList<String> appNumberList=new ArrayList<String>(Arrays.asList(appNewNumber));

		// removeAll compares exact text, so a number stored in another form than the stripped
		// device form counts as new.
		// keep only the phone numbers that are not stored in the app yet
		this.phoneNumbers.removeAll(appNumberList);

		System.out.println("residue "+this.phoneNumbers);
		
		String allNumbers="";
		
		for(int i=0;i<this.phoneNumbers.size();i++)
		{
			// The name comes from a contact lookup on the extracted number and is null when no
			// contact matches.
			newContactNames.add(getContactName(this, extractPhoneNumber(this.phoneNumbers.get(i).replaceAll(" ", ""))));
			newPhoneNumbers.add(this.phoneNumbers.get(i).replaceAll(" ", ""));
			
			isSuprUser.add("no");
			
			// Builds a comma-separated list with no trailing comma, e.g. 'x,y' for two numbers; it
			// holds the extracted forms, not the stored ones.
			allNumbers=allNumbers+(i>0?",":"")+extractPhoneNumber(this.phoneNumbers.get(i).replaceAll(" ", ""));
		}

		// The new contacts are stored as not registered; the server's answer marks the registered.
		ArrayList<String> none = new ArrayList<String>(Collections.nCopies(newContactNames.size(), (String) null));
		phoneDB.insertContactsNew(newContactNames, newPhoneNumbers, isSuprUser, none, none);
		
		// No request is sent when every device number was already stored.
		if(newPhoneNumbers.size()>0)
		{
		new FetchUserAsync().execute(allNumbers.trim());
		}
		
	}
	
	/**
	 * Strips brackets and hyphens, then parses the number with the device locale's country as the
	 * default region. For a valid number it returns the national number's digits, which pass
	 * through a long and so lose any leading zero. An invalid or unparseable number comes back
	 * stripped of brackets, hyphens and spaces but otherwise unchanged.
	 */
	private String extractPhoneNumber(String number){

		number = number.replaceAll("\\(", "");
		number = number.replaceAll("\\)", "");
		number = number.replaceAll("-", "");

		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

		String newNumber = number;

		try {
			Phonenumber.PhoneNumber numberProto = phoneUtil.parse(number, Locale
					.getDefault().getCountry());

			if (phoneUtil.isValidNumber(numberProto)) {

				newNumber = Long.toString(numberProto.getNationalNumber());

				newNumber = newNumber.replaceAll(" ", "");

			} else {
				Log.d("TAG", "Invalid number format: " + number);
			}

		} catch (NumberParseException e) {
			Log.d("TAGGG", "Unable to parse phoneNumber " + e.toString());
		}

		return newNumber.replaceAll(" ", "");
	}
	
	/**
	 * Looks the number up through the contacts phone lookup and returns the first matching display
	 * name. It returns null when the query gives no cursor or no row.
	 */
	public static String getContactName(final Context context,
			final String phoneNumber) {
		ContentResolver cr = context.getContentResolver();
		Uri uri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(phoneNumber));
		Cursor cursor = cr.query(uri, new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME },
				null, null, null);
		if (cursor == null) {
			return null;
		}
		
		String contactName = null;
		if (cursor.moveToFirst()) {
			contactName = cursor.getString(cursor
					.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		
		System.out.println("res contact"+contactName);

		return contactName;
	}
	
	/**
	 * Posts the numbers in the background and hands the parsed JSON, or null after any exception,
	 * to onPostExecute.
	 */
	class FetchUserAsync extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {

			InputStream ips = null;
			JSONObject json = null;

			System.out.println("residue params "+params[0]);
			
			HttpClient httpclient = new DefaultHttpClient();

			HttpPost httppost = new HttpPost(
					"https://api.example/service/point.php");

			try {
				List<NameValuePair> namevaluepair = new ArrayList<NameValuePair>();

				// The form body has two fields: data, fixed to 'registerednumberpost', and
				// mobileNo, the comma-separated numbers.
				namevaluepair.add(new BasicNameValuePair("data",
						"registerednumberpost"));
				namevaluepair.add(new BasicNameValuePair("mobileNo", params[0]));
				
				httppost.setEntity(new UrlEncodedFormEntity(namevaluepair));

				HttpResponse response = httpclient.execute(httppost);

				ips = response.getEntity().getContent();
				
				BufferedReader buf = new BufferedReader(new InputStreamReader(
						ips, "UTF-8"));

				response.getStatusLine().getStatusCode();

				StringBuilder sb = new StringBuilder();

				String s;

				// read until the end of the stream or the first empty line
				while (true) {

					s = buf.readLine();

					if (s == null || s.length() == 0)
						break;

					sb.append(s);

				}

				buf.close();

				ips.close();

				String serverResponse = sb.toString();

				System.out.println("RESPONSE " + sb.toString());
				// A body that is not a single JSON object throws here and lands in the catch,
				// which leaves the result null.
				json = new JSONObject(serverResponse);
				
				return json;
				
			} catch (Exception e) {

			}

			// Reached only after an exception, while json is still null.
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// A null result means the request or the parsing failed; nothing is updated then.
			if (result != null) {

				// optString returns an empty string when msg is missing, so only this exact
				// message, in any letter case, skips the update.
				if (!result.optString("msg").equalsIgnoreCase(
						"No result found")) {
					ArrayList<String> registeredNumbers = new ArrayList<String>();

					try {
						JSONArray array = result
								.getJSONArray("Registered Number with country code");

						// For each registered entry, every new number is compared by suffix using
						// its extracted form without leading zeros. For example, '0123456789'
						// becomes '123456789', which matches an entry made of a country code
						// followed by '123456789'. The match is then set to 'yes' under its stored
						// form.
						for (int i = 0; i < array.length(); i++) {

							registeredNumbers.add(array.getString(i));
							
							// The answer carries the country code; the posted number was the national one.
							for (String number : newPhoneNumbers)
								if (array.getString(i).endsWith(extractPhoneNumber(number).replaceFirst("^0+", "")))
									phoneDB.updateContacts(number, "yes");
							
						}
						
					} catch (JSONException e) {
						// A missing or malformed array stops the loop here; rows already set to
						// 'yes' keep that value.
						e.printStackTrace();
					}

				}
				
			}

		}

	}

}
