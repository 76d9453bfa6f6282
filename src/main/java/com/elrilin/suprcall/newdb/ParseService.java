/*
 * Keeps a local table of phone contacts, each marked by whether its number belongs to a registered
 * user, and rebuilds it on every start. onStartCommand prepares the shared PhoneDB, preferences
 * and connection helper, schedules a one-time alarm, then launches FetchUsersAsync. Its background
 * step fills the registered and registeredWithCode lists, either from a server POST or from the
 * tables the last fetch stored. Its main-thread step reads the device's phone numbers, groups them
 * by normalised name and checks each group's first number against those lists. It then rewrites
 * the contacts table and broadcasts "refresh".
 */
package com.elrilin.suprcall.newdb;

import android.app.AlarmManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.util.Log;

import com.elrilin.suprcall.ConnectionDetector;
import com.elrilin.suprcall.SharePreferenceClass;
import com.elrilin.suprcall.WebserviceLink;
import com.elrilin.suprcall.otherStaticValue;

import java.io.IOException;
import java.net.UnknownHostException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseService extends Service {
	PhoneDB phoneDB;
	SharePreferenceClass sharePreferenceClass;
	int numberFlag = 0;
	/**
	 * Registered numbers without and with country code. Both are filled in doInBackground and read
	 * in onPostExecute, and lookups on them are linear.
	 */
	ArrayList<String> registeredWithCode = new ArrayList<String>();
	ArrayList<String> registered = new ArrayList<String>();
	HashMap<String, String> contactMap = new HashMap<String, String>();
	/**
	 * Parallel lists: index i of contactName, contactNumber and isSuprContact all describe one
	 * contact. The number entry may hold several numbers joined with ",", and the flag is "yes" or
	 * "no".
	 */
	ArrayList<String> contactName = new ArrayList<String>();
	ArrayList<String> contactNumber = new ArrayList<String>();
	ArrayList<String> isSuprContact = new ArrayList<String>();
	int refreshCount = 0;
	ConnectionDetector connectionDetector;

	AlarmManager am;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The server is only asked again when "do_refresh" reads "true"; every run sets it back to
		// "false" unless its fetch failed.
		sharePreferenceClass = new SharePreferenceClass(ParseService.this);
		String refresh = sharePreferenceClass.getValue_string("do_refresh");
		System.out.println("refreshhhh " + refresh);

		phoneDB = new PhoneDB(this);
		if (refresh.equalsIgnoreCase("true")) {
			phoneDB.deleteUsers();
			phoneDB.deleteUsersCode();
		}
		// The cursor is only counted for the log and then closed.
		Cursor count = phoneDB.queryContacts();
		System.out.println("count at service" + count.getCount());

		System.out.println("count at service 2" + count.getCount());
		count.close();

		// Fields outlive a single start on the same instance, so the lists are emptied here to
		// stop numbers piling up across starts.
		registered.clear();
		registeredWithCode.clear();
		connectionDetector = new ConnectionDetector(ParseService.this);
		System.out.println("service started");
		am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		TimeAlarm timeAlarm = new TimeAlarm();
		// The alarm helper receives this context and the AlarmManager before setOneTimeAlarm is
		// called.
		timeAlarm.contxt = this;
		timeAlarm.am = am;
		timeAlarm.setOneTimeAlarm();
		
		
		// The task runs asynchronously, so this method returns at once. START_STICKY asks the
		// system to recreate the service if it is killed.
		new FetchUsersAsync().execute();
		


		return START_STICKY;
	}

	/**
	 * NFD splits an accented letter into its base letter plus combining marks, and the regex
	 * removes the marks. For example, "José" becomes "Jose", and after upper-casing it matches
	 * "JOSE".
	 */
	public String deAccent(String str) {
		String nfdNormalizedString = Normalizer.normalize(str, Normalizer.Form.NFD);
		Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
		return pattern.matcher(nfdNormalizedString).replaceAll("");
	}

	class FetchUsersAsync extends AsyncTask<Void, Void, String> {

		/**
		 * Holds the server response body, or the failure marker that doInBackground returns.
		 */
		String page = "";

		public FetchUsersAsync() {

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// When offline, the lists are emptied, but doInBackground still runs and may try the
			// request.
			if (connectionDetector.isConnectingToInternet()) {

			} else {

				registered.clear();
				registeredWithCode.clear();

			}
		}

		@Override
		protected String doInBackground(Void... notUsed) {

			System.out.println("hey service DOIN " + sharePreferenceClass.getValue_string("do_refresh"));

			// Without the flag, the lists are read back from the tables the last fetch filled and
			// only the phone contacts are re-read.
			if (sharePreferenceClass.getValue_string("do_refresh").equalsIgnoreCase("true")) {

				System.out.println("SHARED TRUE");
				registered.clear();
				registeredWithCode.clear();
				contactName.clear();
				contactNumber.clear();
				isSuprContact.clear();

				phoneDB.deleteUsers();
				phoneDB.deleteUsersCode();
				// get all registered contact from server
				List<NameValuePair> namevaluepair = new ArrayList<NameValuePair>();
				// The request is a form-encoded POST with data=registerednumber.
				// BasicResponseHandler returns the body as a string and throws a
				// ClientProtocolException subclass for status codes of 300 or more.
				namevaluepair.add(new BasicNameValuePair("data", "registerednumber"));
				ResponseHandler<String> resHandler = new BasicResponseHandler();
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(WebserviceLink.baseURL);
				System.out.println("SUPRCALL LINK==>> " + WebserviceLink.baseURL);
				try {
					httpPost.setEntity(new UrlEncodedFormEntity(namevaluepair));
					page = httpClient.execute(httpPost, resHandler);

					System.out.println("PAGEEE " + page);
					Log.v("ContactResponsss", page);

					ContentValues regUser = new ContentValues();
					ContentValues regUserwithCode = new ContentValues();

					JSONObject jsonobj = new JSONObject(page);
					System.out.println("jsonobj " + jsonobj);
					// If this key is absent, the lists stay empty and the flag stays "true", so
					// the next start asks the server again.
					if (jsonobj.has("Registered Number")) {
						JSONArray jsArr = new JSONArray(jsonobj.getString("Registered Number"));
						int total = jsArr.length();
						for (int i = 0; i < jsArr.length(); i++) {

							registered.add(jsArr.getString(i));

						}
						// insert registered contacts to DB

						phoneDB.insertUsersNew(registered);

						// get all registered contact number with country code
						// from server
						jsArr = jsonobj.getJSONArray("Registered Number with country code");
						// getJSONArray throws JSONException when the with-code key is missing. By
						// then, the plain numbers are already inserted.
						for (int i = 0; i < jsArr.length(); i++) {

							registeredWithCode.add(jsArr.getString(i));

						}
						// insert registered contacts with country code to DB

						phoneDB.insertUsersCodeNew(registeredWithCode);
						System.out.println("registered user count " + registered.size() + "," + registeredWithCode.size());
						// Set only when the response carried "Registered Number"; onPostExecute
						// resets the flag too unless the fetch failed.
						sharePreferenceClass.setValue_string("do_refresh", "false");
					}

				} catch (ClientProtocolException e) {
					// Every failure returns the same non-null marker. onPostExecute tests only for
					// null, so the flag is left unchanged.
					page = "UnknownHostException";
					return page;
				} catch (UnknownHostException e) {
					page = "UnknownHostException";
					return page;
				} catch (IOException e) {
					page = "UnknownHostException";
					return page;
				} catch (JSONException e) {
					page = "UnknownHostException";
					return page;
				}

			} else {

				System.out.println("SHARE FALSE");
				// Rebuilds both lists from the stored columns instead of contacting the server.
				Cursor users = phoneDB.queryUsers();
				while (users.moveToNext())
					registered.add(users.getString(users.getColumnIndex("number_without_code")));
				users.close();
				users = phoneDB.queryUsersCode();
				while (users.moveToNext())
					registeredWithCode.add(users.getString(users.getColumnIndex("number_with_code")));
				users.close();

				sharePreferenceClass.setValue_string("do_refresh", "false");
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// This runs on the main thread and rebuilds the contacts table even after a failed
			// fetch, using whatever the lists hold.
			phoneDB.deleteContacts();// delete existing contacts in DB

			contactName.clear();
			contactNumber.clear();
			isSuprContact.clear();

			if (result == null)
				sharePreferenceClass.setValue_string("do_refresh", "false");
			Cursor phone = null;
			// The Phone data table yields one row per phone number, so a contact with two numbers
			// appears twice. Sorting by name keeps the stored order alphabetical.
			phone = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
			int totalContactInphone = phone.getCount();
			// Stores the current number count under otherStaticValue.totalContactprevious.
			sharePreferenceClass.setValue_int(otherStaticValue.totalContactprevious, totalContactInphone);

			ArrayList<HashMap<String, String>> contactlist = new ArrayList<HashMap<String, String>>();

			ContentValues values = new ContentValues();
			// Query and loop for every phone number of the contact

			while (phone.moveToNext()) {
				HashMap<String, String> individualcontactDetails = new HashMap<String, String>();
				String name = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
				name = deAccent(name);
				name = name.toUpperCase(Locale.ENGLISH);
				String phoneNumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

				// check if the phoneNumber contains '-'
				if (phoneNumber.contains("-")) {
					// Dashes are removed before the number is stored or grouped. Spaces and
					// parentheses are removed only when the number is grouped below.
					phoneNumber = phoneNumber.replace("-", "");
				}

				individualcontactDetails.put("firstName", name);
				individualcontactDetails.put("mobileNo", phoneNumber);
				individualcontactDetails.put("CountryCode", "");
				individualcontactDetails.put("ContactTblNo", "");

				values.put("contact_name", name);
				values.put("contact_number", phoneNumber);

				// avoid duplicate of same contact name with different phone
				// number
				if (contactName.contains(name)) {

					// Rows with the same normalised name are merged. For example, "JOHN" with
					// "555-1234" and then "(555) 987" gives "5551234,555987" at one index.
					int index = contactName.indexOf(name);
					String availableContacts = contactNumber.get(index);

					contactNumber.set(index,
							availableContacts + "," + phoneNumber.replaceAll(" ", "").replaceAll("\\(", "").replaceAll("\\)", ""));
				} else {
					contactName.add(name);
					contactNumber.add(phoneNumber.replaceAll(" ", "").replaceAll("\\(", "").replaceAll("\\)", ""));
				}

			}
			phone.close();

			System.out.println("END OF WHILE");
			for (int i = 0; i < contactNumber.size(); i++) {

				// A contact's numbers are joined with ","; the first, which calls and lookups use, decides.
				String sMobileNumber = contactNumber.get(i).split(",")[0];

				// The first character picks the lookup. For "+375291234567", the "+" is stripped
				// and "375291234567" is checked against the with-code list.
				if (String.valueOf(sMobileNumber.charAt(0)).equals("+")) {

					// remove "+" and process
					sMobileNumber = sMobileNumber.substring(1, sMobileNumber.length());
					if (registeredWithCode.contains(sMobileNumber)) {
						isSuprContact.add("yes");
					} else {
						isSuprContact.add("no");
					}

				} else if (String.valueOf(sMobileNumber.charAt(0)).equals("0")) {

					// For "0291234567", one zero is stripped and "291234567" is checked against
					// the plain list. For "00375291234567", both zeros go and "375291234567" is
					// checked against the with-code list.
					sMobileNumber = sMobileNumber.substring(1, sMobileNumber.length());

					if (sMobileNumber.startsWith("0")) {
						System.out.println("2 0s " + sMobileNumber);
						sMobileNumber = sMobileNumber.substring(1, sMobileNumber.length());
						if (registeredWithCode.contains(sMobileNumber)) {
							isSuprContact.add("yes");
						} else {
							isSuprContact.add("no");
						}

					} else {
						if (registered.contains(sMobileNumber)) {
							isSuprContact.add("yes");
						} else {
							isSuprContact.add("no");
						}

					}

				} else {
					// A number with no prefix is first checked as-is against the plain list.
					if (registered.contains(sMobileNumber)) {
						isSuprContact.add("yes");

					} else {

						// Fallback: drop the first two digits and prefix "375", e.g. "291234567"
						// is looked up as "3751234567". A single digit leaves "375" alone.
						String s = sMobileNumber.substring(Math.min(2, sMobileNumber.length()), sMobileNumber.length());
						String belarusNumber = "375" + s;

						if (registeredWithCode.contains(belarusNumber)) {

							isSuprContact.add("yes");

						} else {

							isSuprContact.add("no");
						}

					}

				}

			}

			System.out.println("END OF FOR LOOOP");

			// No picture or birthday is known here: null entries keep the five lists parallel.
			ArrayList<String> empty = new ArrayList<String>(Collections.nCopies(contactName.size(), (String) null));
			// One shared list serves as both picture and birthday input.
			phoneDB.insertContactsNew(contactName, contactNumber, isSuprContact, empty, empty);

			Intent i = new Intent();
			// Receivers listening for the "refresh" action learn that the contacts table has been
			// rewritten.
			i.setAction("refresh");
			sendBroadcast(i);

		}
	}

}
