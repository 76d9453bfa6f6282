/*
 * Decides whether a phone number belongs to a registered user and gathers call, SIM, network and
 * app data around that check. The constructor loads two lists of known numbers from PhoneDB, one
 * with country code and one without. checkIfSuprUser normalizes a number and hands it to
 * checkWithServer, which queries the server and, on a match, stores the viewer's profile in the
 * "super_prefs" preferences. countryCode treats the two lists as index-aligned pairs to recover a
 * number's country prefix. The other methods read the call log, telephony and package or activity
 * services directly and share no state with the check.
 */
package com.elrilin.suprcall.profile.popup;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.elrilin.suprcall.R;
import com.elrilin.suprcall.SharePreferenceClass;
import com.elrilin.suprcall.newdb.PhoneDB;
import com.elrilin.suprcall.otherStaticValue;
import com.elrilin.suprcall.ui.JSONParser;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckSuprUser {
	Context context;
	/**
	 * Numbers including their country code, filled from queryUsersCode.
	 */
	ArrayList<String> suprUsers = new ArrayList<String>();
	/**
	 * The same users' numbers without country code; countryCode assumes entry i here matches entry
	 * i of suprUsers.
	 */
	ArrayList<String> suprUsersNum = new ArrayList<String>();
	/**
	 * Rebuilt on each countryCode call, one prefix per entry of suprUsersNum.
	 */
	ArrayList<String> countrycodearray = new ArrayList<String>();
	PhoneDB phoneDB;
	SharePreferenceClass preferenceClass;
	AppPreferences prefs;

	public CheckSuprUser(Context context) {
		this.context = context;
		phoneDB = new PhoneDB(context);
		preferenceClass = new SharePreferenceClass(context);
		prefs = new AppPreferences(context, "super_prefs");
		fetchContacts();

		// Lifts StrictMode restrictions on the constructing thread so later calls such as
		// checkWithServer can do network I/O there without a policy violation.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

	}

	/**
	 * Both lists are cleared first, so calling this again reloads rather than appends.
	 */
	private void fetchContacts() {
		suprUsers.clear();
		suprUsersNum.clear();
		Cursor c = phoneDB.queryUsersCode();

		while (c.moveToNext()) {
			suprUsers.add(c.getString(c
					.getColumnIndex("number_with_code")));
		}
		Cursor c1 = phoneDB.queryUsers();

		while (c1.moveToNext()) {
			suprUsersNum.add(c1.getString(c1
					.getColumnIndex("number_without_code")));
		}
		System.out.println("size " + suprUsers.size());
	}

	/**
	 * Strips a prefix so the server receives a local or 375-prefixed form. For example,
	 * "+375291234567" gives code 375 and drops four characters, leaving "291234567"; "0291234567"
	 * becomes "291234567"; "80291234567" becomes "291234567" and then "375291234567". Any
	 * exception, such as charAt on an empty or one-character string, is swallowed and the number
	 * goes on unchanged.
	 */
	public boolean checkIfSuprUser(String number) {
		try {
			if (String.valueOf(number.charAt(0)).equals("+")) {
				int code = extractCountryCode(number);
				// Skips the "+" plus as many characters as the code has digits; a code of 0 from
				// an unparsable number still drops two characters.
				number = number.substring(Integer.toString(code).length() + 1,
						number.length());
			} else
				if (String.valueOf(number.charAt(0)).equals("0")) {

				number = number.substring(1, number.length());
			} else
				if (String.valueOf(number.charAt(0)).equals("8") && String.valueOf(number.charAt(1)).equals("0")) {

				number = number.substring(2, number.length());
				number = "375" + number;
			}
		} catch (Exception e) {
		}

		return checkWithServer(number);

	}

	/**
	 * Reads only the first call-log row, which the default sort order makes the most recent call,
	 * and returns its number, start, end, duration and direction under the otherStaticValue keys.
	 */
	public HashMap<String, String> getCallDetails() {
		HashMap<String, String> returnCalldetails = new HashMap<String, String>();

		StringBuffer sb = new StringBuffer();

		String[] projection = new String[] { CallLog.Calls.NUMBER,
				CallLog.Calls.DURATION, CallLog.Calls.DATE,
				CallLog.Calls.TYPE };

		Cursor cur = context.getContentResolver().query(
				CallLog.Calls.CONTENT_URI, projection, null, null,
				CallLog.Calls.DEFAULT_SORT_ORDER);

		// Defaults used when the log is empty or unreadable: number "0", zero duration, start now
		// and type "0".
		String lastCallnumber = "0";
		String dur = "0";
		String da = String.valueOf(System.currentTimeMillis());
		String ty = "0";
		if (cur != null && cur.moveToFirst()) {
			cur.getColumnCount();
			lastCallnumber = cur.getString(0);
			dur = cur.getString(1);
			da = cur.getString(2);
			ty = cur.getString(3);
		}

		if (cur != null) {
			cur.close();
		}
		Long strt = Long.valueOf(da);
		// End time is start plus duration in seconds; a call logged at 1000000 ms lasting "30"
		// seconds ends at 1030000 ms.
		Long endt = strt + (Long.valueOf(dur) * 1000);
		Log.e("getCallDetails::", dur + " : " + da + " : " + strt + " : "
				+ endt);

		Date callDayTimeStart = new Date(strt.longValue());
		Date callDayTimeEnd = new Date(endt.longValue());

		TimeZone tz = TimeZone.getDefault();

		// Both times are formatted in the device's default time zone.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		df.setTimeZone(tz);

		String startAsISO = df.format(callDayTimeStart);
		String endAsISO = df.format(callDayTimeEnd);

		returnCalldetails.put(otherStaticValue.CallDailNumber, lastCallnumber);
		returnCalldetails.put(otherStaticValue.CallStart, startAsISO);
		returnCalldetails.put(otherStaticValue.CallEnd, endAsISO);
		returnCalldetails.put(otherStaticValue.CallDuration, dur);

		String lastcall = CallLog.Calls.getLastOutgoingCall(context);
		Log.e("CallDuration", dur + " : " + startAsISO + " : " + endAsISO
				+ " : " + lastCallnumber + " == " + lastcall);

		// Type "0" or any unlisted type matches no case, so the returned map then has no CallType
		// entry.
		int dircode = Integer.parseInt(ty);

		switch (dircode) {
		case CallLog.Calls.INCOMING_TYPE:
			returnCalldetails.put(otherStaticValue.CallType, "INCOMING");
			break;

		case CallLog.Calls.OUTGOING_TYPE:
			returnCalldetails.put(otherStaticValue.CallType, "OUTGOING");
			break;

		case CallLog.Calls.MISSED_TYPE:
			returnCalldetails.put(otherStaticValue.CallType, "MISSED");
			break;
		}

		return returnCalldetails;

	}

	/**
	 * Returns the country prefix stored for a number found in either list. The prefix is the
	 * leading part of the with-code number longer than its without-code twin: "375291234567" (12
	 * chars) and "291234567" (9 chars) give "375". A number in neither list falls back to index 0,
	 * and if both lists are empty get(0) throws.
	 */
	public String countryCode(String number) {
		countrycodearray.clear();
		int no_len = 0;
		System.out.println("IN COUNTRY CODE ");
		String Contrycode = "";
		int k = 0;
		for (int i = 0; i < suprUsersNum.size(); i++) {
			try {
				no_len = suprUsersNum.get(i).length();
				int no_cc_len = suprUsers.get(i).length();
				// If this throws, the previous iteration's prefix (or "" on the first) is added
				// for this index.
				Contrycode = suprUsers.get(i).substring(0, no_cc_len - no_len);
			} catch (Exception e) {
				System.out.println(e);
			}
			countrycodearray.add(Contrycode);
		}
		// The "+" is removed so the input can match the stored digit-only forms.
		String s = number.replace("+", "");
		System.out.println("IN COUNTRY CODE 1");

		if (suprUsers.contains(s)) {

			k = suprUsers.indexOf(s);

		} else if (suprUsersNum.contains(s)) {

			k = suprUsersNum.indexOf(s);

		}
		System.out.println("IN COUNTRY CODE 2 " + countrycodearray.get(k));
		return (countrycodearray.get(k));

	}

	/**
	 * Returns false when the server gives no JSON or reports the number unregistered, and true for
	 * any other reply. On true, the "Viewer Details" object, if present, is copied into
	 * "super_prefs" and the number is saved under "num_to_url"; a missing object raises
	 * JSONException, which is caught and still leaves the result true.
	 */
	private boolean checkWithServer(String number) {
		boolean flag = false;
		GetCountryZipCode();
		JSONParser jParser = new JSONParser();

		String url = null;

		url = context.getResources().getString(R.string.suprcall_base_url)
				+ "data=viewerdetails" + "&phnNum=" + number
				+"&toPhnNum=" + preferenceClass.getValue_string(otherStaticValue.mobile);
		// Spaces, for example from a stored mobile number, are percent-encoded so the URL stays
		// valid.
		url = url.replaceAll(" ", "%20");
		System.out.println("URL " + url);
		
		JSONObject jObject = jParser.getJSONFromUrl(url);
		System.out.println("jObject " + jObject);
		if (jObject != null) {
			// The match ignores case but otherwise needs this exact message text.
			if (jObject.optString("msg").equalsIgnoreCase(
					"User Mobile number is not registerd with us")) {
				System.out.println("with false");
				flag = false;
			} else {
				System.out.println("with true");

				try {
					JSONObject jobj = jObject.getJSONObject("Viewer Details");

					if (jobj != null) {
						prefs.SaveData("supr_name", jobj.optString("First Name")+" "+jobj.optString("Last Name"));
						prefs.SaveData("last_talk", jobj.optString("Last Talk"));
						prefs.SaveData("location", jobj.optString("Location"));
						prefs.SaveData("company", jobj.optString("Company"));
						prefs.SaveData("occupation", jobj.optString("Occupation"));
						prefs.SaveData("aboutMe", jobj.optString("aboutMe"));
						prefs.SaveData("Photo", jobj.optString("Photo"));
						prefs.SaveData("supr_phone", number);
						
						preferenceClass.setValue_string("num_to_url", number);
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				flag = true;
			}

		}

		return flag;

	}

	/**
	 * Each CountryCodes entry is read as "dialing code,ISO code"; the first entry whose second
	 * field equals the SIM's upper-cased ISO country wins, and "" is returned when none does.
	 */
	String GetCountryZipCode() {
		String CountryZipCode = "";
		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String CountryID = manager.getSimCountryIso().toUpperCase();
		String[] rl = context.getResources().getStringArray(
				R.array.CountryCodes);
		for (int i = 0; i < rl.length; i++) {
			String[] g = rl[i].split(",");
			if (g[1].trim().equals(CountryID.trim())) {
				CountryZipCode = g[0];
				break;
			}
		}
		System.out.println("CountryZipCode " + CountryZipCode);
		return CountryZipCode;
	}

	/**
	 * Parses with the device locale's region as the default, so numbers without "+" are read as
	 * local. Returns the calling code only for a number libphonenumber deems valid, and 0
	 * otherwise, including on parse failure.
	 */
	public int extractCountryCode(String number) {
		int j = 0;
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		try {
			Phonenumber.PhoneNumber numberProto = phoneUtil.parse(number, Locale.getDefault().getCountry());
			if (phoneUtil.isValidNumber(numberProto)) {
				j = numberProto.getCountryCode();
				return numberProto.getCountryCode();
			} else {
				Log.d("TAG", "Invalid number format: " + number);
			}
		} catch (NumberParseException e) {
			Log.d("TAGGG", "Unable to parse phoneNumber " + e.toString());
		}
		return j;
	}

	public String getNetworkOperator() {
		TelephonyManager telephonyManager = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE));
		// Reports the registered network's operator name, which can differ from the SIM's.
		String operatorName = telephonyManager.getNetworkOperatorName();
		telephonyManager.getSimOperatorName();

		return operatorName;
	}

	/**
	 * check app installed or not
	 */
	public boolean isAppInstalledForUrl(String url) {
		// Only enabled, non-system apps count; the display-name sort does not change the result of
		// contains.
		boolean flag = false;
		ArrayList<String> appList = new ArrayList<String>();
		final PackageManager pm = context.getPackageManager();
		List<ApplicationInfo> packages = pm
				.getInstalledApplications(0);
		Collections.sort(packages, new ApplicationInfo.DisplayNameComparator(pm));
		for (int i = 0; i < packages.size(); i++) {
			try {
				ApplicationInfo p = packages.get(i);
				if ((p.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					if (p.enabled)
						appList.add(p.packageName);
				}
			} catch (Exception e) {
			}
		}
		String packagename = getPackageNameFromUrl(url);
		if (!appList.contains(packagename)) {
			flag = false;
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * get package name from url
	 */
	private String getPackageNameFromUrl(String Url) {
		// Everything after the first "=" is taken as the package, so
		// ".../details?id=com.example.app" yields "com.example.app"; with no "=", indexOf gives -1
		// and the whole string is returned.
		int i = Url.indexOf("=");
		String s = Url.substring(i + 1, Url.length());
		System.out.println("package name!!! " + s);
		return s;
	}
	
	/**
	 * get running apps checking
	 */
	public ArrayList<String> getRunningApps() {
		ArrayList<String> check_running_app = new ArrayList<String>();
		// Lists process names, which for app processes usually equal their package names.
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfo = am
				.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo runningApp : runningAppProcessInfo) {
			check_running_app.add(runningApp.processName);
		}
		return check_running_app;
	}

	/**
	 * check app is installed or not, by app label
	 */
	public boolean ifAppInsalled(String pkg) {
		// Compares app labels rather than package names, upper-casing both sides so the match
		// ignores case.
		boolean flag = false;
		ArrayList<String> appList = new ArrayList<String>();
		final PackageManager pm = context.getPackageManager();
		List<ApplicationInfo> packages = pm
				.getInstalledApplications(0);
		Collections.sort(packages, new ApplicationInfo.DisplayNameComparator(pm));
		for (int i = 0; i < packages.size(); i++) {
			try {
				ApplicationInfo p = packages.get(i);
				if ((p.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					if (p.enabled)
						appList.add(p.loadLabel(pm).toString().toUpperCase());
				}
			} catch (Exception e) {
			}
		}
		if (!appList.contains(pkg.toUpperCase())) {
			flag = false;
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * get installed apps array list
	 */
	public ArrayList<String> getAllAppNames() {
		// Upper-cased labels of enabled, non-system apps, ordered by display name.
		ArrayList<String> appNameList = new ArrayList<String>();
		final PackageManager pm = context.getPackageManager();

		List<ApplicationInfo> packages = pm
				.getInstalledApplications(0);
		Collections.sort(packages, new ApplicationInfo.DisplayNameComparator(pm));
		for (int i = 0; i < packages.size(); i++) {
			try {
				ApplicationInfo p = packages.get(i);
				if ((p.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					if (p.enabled) {
						appNameList.add(p.loadLabel(pm).toString().toUpperCase());
					}
				}
			} catch (Exception e) {
			}
		}
		System.out.println("installed apps " + appNameList);
		return appNameList;
	}
	
	/**
	 * Runs checkWithServer off the main thread with the first argument; its boolean is discarded,
	 * so callers only get the preference side effects.
	 */
	class CheckWithServerAsync extends AsyncTask<String, Void, Void>{

		@Override
		protected Void doInBackground(String... params) {
			checkWithServer(params[0]);
			return null;
		}
		
	}
	
	
}
