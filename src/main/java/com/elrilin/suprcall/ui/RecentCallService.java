/*
 * Fetches the user's recent calls from the web service as soon as the service is created, then
 * rewrites the local call logs from the reply. onCreate reads the country code and number from
 * shared preferences and posts them through VolleyForAll, which reports back to onVolleyResponse.
 * That callback clears PhoneDB's logs, passes the reply to recentCallJsonParse for the
 * databasehandler tables, then inserts one PhoneDB row per outgoing and incoming entry. Whatever
 * the reply, the service then stops itself and broadcasts the "RecentCallService" action so
 * listeners know the refresh has finished.
 */
package com.elrilin.suprcall.ui;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.elrilin.suprcall.SharePreferenceClass;
import com.elrilin.suprcall.WebserviceLink;
import com.elrilin.suprcall.db.databasehandler;
import com.elrilin.suprcall.newdb.PhoneDB;
import com.elrilin.suprcall.otherStaticValue;
import com.elrilin.utils.VolleyForAll;
import com.elrilin.utils.VolleyOnResponseListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentCallService extends Service implements
		VolleyOnResponseListener {
	SharePreferenceClass sharePreferenceClass;
	PhoneDB phoneDB;
	/**
	 * Request code passed with the POST; onVolleyResponse ignores any callback that carries a
	 * different code.
	 */
	private int volley_RecentAsynk = 1;
	databasehandler databasehandler;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		super.onCreate();
		phoneDB = new PhoneDB(this);
		databasehandler = new databasehandler(this);
		sharePreferenceClass = new SharePreferenceClass(this);
		// The request is sent from onCreate, so starting the service again while it is still
		// running sends no second request.
		RecentAsynkVolley(this,
				sharePreferenceClass.getValue_string(otherStaticValue.countryCode),
				sharePreferenceClass.getValue_string(otherStaticValue.mobile));
	}

	private void RecentAsynkVolley(Context Cont, String conCod, String numb) {
		HashMap<String, String> namevaluepair = new HashMap<String, String>();
		namevaluepair.put("data", "recentCalls");
		namevaluepair.put("phnNum", numb);
		namevaluepair.put("countryCode", conCod);
		VolleyForAll voll = new VolleyForAll(RecentCallService.this, this);
		// Spaces in the base URL are escaped as %20 before the request is sent; the parameters go
		// in the POST body.
		voll.volleyToNetwork(
				WebserviceLink.baseURL.replaceAll(" ", "%20"),
				VolleyForAll.HttpRequestType.HTTP_POST, namevaluepair,
				volley_RecentAsynk);
	}

	@Override
	public void onVolleyResponse(JSONObject result, int requestCode) {

		if (requestCode == volley_RecentAsynk) {

			if (result != null) {

				// The old logs are deleted before any parsing, so the table ends up holding only
				// this reply's rows; a null reply leaves them untouched.
				phoneDB.deleteLogs();
				recentCallJsonParse(result);

			}

			if (result != null) {

				// Records in preferences that the stored call data now came from this service.
				sharePreferenceClass.setValue_string("call_db_type", "out");

				try {

					// getJSONArray throws if the key is missing or not an array. A JSONException
					// ends only the loop of its own section.
					JSONArray outgoingArray = result.getJSONArray("Outgoingcalls");
					for (int i = 0; i < outgoingArray.length(); i++) {
						JSONObject jobj = outgoingArray.getJSONObject(i);
						HashMap<String, String> rectcall_hashmap = new HashMap<String, String>();
						rectcall_hashmap.put("firstName", jobj.optString("Name"));
						rectcall_hashmap.put("supercall_user",
								jobj.optString("Suprcall User"));
						rectcall_hashmap.put("country_code",
								jobj.optString("Country Code"));
						rectcall_hashmap.put("mobileNo",
								jobj.optString("Receiver Number"));
						rectcall_hashmap.put("KEY_Start_Time",
								jobj.optString("Call Start Time"));
						rectcall_hashmap.put("pushed",
								jobj.optString("Call Status"));

						ContentValues cv = new ContentValues();
						cv.put("name", jobj.optString("Name"));
						cv.put("phone_number", jobj.optString("Receiver Number"));
						cv.put("status", jobj.optString("Call Status"));
						cv.put("is_super_user", jobj.optString("Suprcall User"));
						cv.put("Country_Code", jobj.optString("Country Code"));
						cv.put("start_time", jobj.optString("Call Start Time"));
						// Flag "1" marks outgoing rows here, while the incoming loop below writes
						// "0", so readers of the table can tell the two kinds apart.
						cv.put("flag", "1");
						cv.put("user_image", jobj.optString("Profile Photo"));
						phoneDB.insertLog(cv);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					// Array incomingArray
					JSONArray incomingArray = result.getJSONArray("Incomingcalls");
					for (int i = 0; i < incomingArray.length(); i++) {
						JSONObject jobj = incomingArray.getJSONObject(i);
						HashMap<String, String> rectcall_hashmap = new HashMap<String, String>();
						rectcall_hashmap.put("firstName", jobj.optString("Name"));
						rectcall_hashmap.put("supercall_user",
								jobj.optString("Suprcall User"));
						rectcall_hashmap.put("country_code",
								jobj.optString("Country Code"));
						String number = jobj.optString("Caller Number");
						number = number.replaceAll("/*/", "0");
						number = number.replaceAll("~", "+");
						number = jobj.optString("Country Code") + number;
						rectcall_hashmap.put("mobileNo", number);
						rectcall_hashmap.put("KEY_Start_Time",
								jobj.optString("Call Start Time"));
						rectcall_hashmap.put("pushed",
								jobj.optString("Call Status"));
						ContentValues cv = new ContentValues();
						cv.put("name", jobj.optString("Name"));
						cv.put("phone_number", number);
						cv.put("status", jobj.optString("Call Status"));
						cv.put("is_super_user", jobj.optString("Suprcall User"));
						cv.put("Country_Code", jobj.optString("Country Code"));
						cv.put("start_time", jobj.optString("Call Start Time"));
						cv.put("flag", "0");
						cv.put("user_image", jobj.optString("Profile Photo"));
						phoneDB.insertLog(cv);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			// Runs whether or not a reply came, so a failed request still stops the service and
			// still sends the broadcast.
			stopService(new Intent(this, RecentCallService.class));
			Intent intent = new Intent();
			intent.setAction("RecentCallService");
			sendBroadcast(intent);
		}
	}


	/**
	 * Numbers, start times, durations and statuses are matched by index. The other arrays must be
	 * at least as long as the number array. A JSONException silently stops parsing the part it
	 * occurs in; the incoming part is parsed even after an error in the outgoing part.
	 */
	public void recentCallJsonParse(JSONObject jsObj) {
		try {
			if (jsObj.has("Outgoingcalls")) {
				// Only an object under this key is parsed here; when the key holds an array or
				// some other value, optJSONObject returns null and this section writes nothing.
				JSONObject Outgoingcalls = jsObj.optJSONObject("Outgoingcalls");
				if (Outgoingcalls != null) {
					ArrayList<String> numbers = new ArrayList<String>();
					ArrayList<String> startTime = new ArrayList<String>();
					ArrayList<String> duration = new ArrayList<String>();
					ArrayList<String> CallStatus = new ArrayList<String>();
					JSONArray reciveNumber = Outgoingcalls.optJSONArray("Receiver Number");
					for (int i = 0; i < reciveNumber.length(); i++) {
						reciveNumber.getString(i);
						numbers.add(reciveNumber.getString(i));
					}
					JSONArray reciveStrtTime = Outgoingcalls.optJSONArray("Call Start Time");
					for (int i = 0; i < reciveStrtTime.length(); i++) {
						reciveStrtTime.getString(i);
						startTime.add(reciveStrtTime.getString(i));
					}
					JSONArray reciveDuration = Outgoingcalls.optJSONArray("Call Duration");
					for (int i = 0; i < reciveDuration.length(); i++) {
						String r = reciveDuration.getString(i);
						// An empty duration is replaced by the marker "no", and such entries are
						// skipped when rows are built, e.g. durations ["", "30"] keep only index
						// 1.
						if (r.length() == 0)
							r = "no";
						duration.add(r);
					}

					JSONArray CallStatusArray = Outgoingcalls.optJSONArray("Call Status");
					for (int i = 0; i < CallStatusArray.length(); i++) {
						CallStatusArray.optString(i);
					
						CallStatus.add(CallStatusArray.optString(i));
					}
					ArrayList<ContentValues> insertOutGoingArray = new ArrayList<ContentValues>();
					for (int i = 0; i < numbers.size(); i++) {
						String phonenumber = numbers.get(i);
						String Start_Time = startTime.get(i);
						String duration_ = duration.get(i);
						String callStatus=CallStatus.get(i);
						
						if (!duration_.equals("no")) {
							ContentValues contentValues = insertOutGoing(phonenumber, Start_Time, duration_,callStatus);
							// insertOutGoing returns empty values when the number has no known
							// name, so this size check keeps only calls whose number resolves to a
							// contact.
							if (contentValues.size() > 0) {

								insertOutGoingArray.add(contentValues);

							}
						}
					}
					if (insertOutGoingArray.size() > 0) {
						// Logs the result returned by the bulk insert; nothing is written to the
						// table when no entry survived the filters.
						Log.v("",
								String.valueOf(databasehandler
										.insertOutgoingTbl(insertOutGoingArray)));

					}

				}

			}
		} catch (JSONException e) {
		}
		try {
			if (jsObj.has("Incomingcalls")) {

				JSONObject Ingoingcalls = jsObj.optJSONObject("Incomingcalls");
				if (Ingoingcalls != null) {
					ArrayList<String> numbers = new ArrayList<String>();
					ArrayList<String> startTime = new ArrayList<String>();
					ArrayList<String> duration = new ArrayList<String>();
					ArrayList<String> CallStatus = new ArrayList<String>();
					// Unlike the outgoing part, these lookups use getJSONArray, so a missing array
					// throws and the catch below ends the incoming part.
					JSONArray reciveNumber = Ingoingcalls
							.getJSONArray("Caller Number");
					for (int i = 0; i < reciveNumber.length(); i++) {
						reciveNumber.getString(i);
						numbers.add(reciveNumber.getString(i));
					}
					JSONArray reciveStrtTime = Ingoingcalls
							.getJSONArray("Call Start Time");
					for (int i = 0; i < reciveStrtTime.length(); i++) {
						reciveStrtTime.getString(i);
						startTime.add(reciveStrtTime.getString(i));
					}
					JSONArray reciveDuration = Ingoingcalls
							.getJSONArray("Call Duration");
					for (int i = 0; i < reciveDuration.length(); i++) {
						String r = reciveDuration.getString(i);
						if (r.length() == 0)
							r = "no";
						duration.add(r);
					}
					JSONArray CallStatusArray = Ingoingcalls.optJSONArray("Call Status");
					for (int i = 0; i < CallStatusArray.length(); i++) {
						CallStatusArray.optString(i);
					
						CallStatus.add(CallStatusArray.optString(i));
					}
					

					ArrayList<ContentValues> insertIncomingArray = new ArrayList<ContentValues>();
					for (int i = 0; i < numbers.size(); i++) {
						String phonenumber = numbers.get(i);
						String Start_Time = startTime.get(i);
						String duration_ = duration.get(i);
						String call_status=CallStatus.get(i);
						if (!duration_.equals("no")) {
							ContentValues incommingContant = insertIncoming(
									phonenumber, Start_Time, duration_,call_status);
							// insertIncoming always puts five keys, so every incoming entry that
							// has a duration is kept, even when its name is "Unknown".
							if (incommingContant.size() > 0) {

								insertIncomingArray.add(incommingContant);
							}
						}
					}

					if (insertIncomingArray.size() > 0) {
						Log.v("",
								String.valueOf(databasehandler
										.insertIncommingTbl(insertIncomingArray)));
					}

				}

			}
		} catch (JSONException e) {
		}
	}

	/**
	 * Builds one outgoing row keyed for databasehandler's outgoing table, using the name that
	 * databasehandler.ReturnName finds for the number.
	 */
	public ContentValues insertOutGoing(String phonenumber, String Start_Time,
			String duration,String callStatus) {

		String name = databasehandler.ReturnName(phonenumber);
		ContentValues contentvalue = new ContentValues();
		// "Unknown" and "no" both count as no name found; in that case the values stay empty and
		// the caller drops the entry.
		if (!name.equals("Unknown") && !name.equals("no")) {

			contentvalue.put("mobileNo", phonenumber);
			contentvalue.put("firstName", name);
			contentvalue.put("KEY_Start_Time", Start_Time);
			contentvalue.put("duration", duration);
			contentvalue.put("pushed", callStatus);
		}
		return contentvalue;
	}

	/**
	 * Builds an incoming row with the same keys as insertOutGoing but never filters, so the name
	 * may be whatever ReturnName returns.
	 */
	public ContentValues insertIncoming(String phonenumber, String Start_Time,
			String duration,String callStatus) {

		String name = databasehandler.ReturnName(phonenumber);

		ContentValues contentvalue = new ContentValues();

		contentvalue.put("mobileNo", phonenumber);
		contentvalue.put("firstName", name);
		contentvalue.put("KEY_Start_Time", Start_Time);
		contentvalue.put("duration", duration);
		contentvalue.put("pushed", callStatus);
		return contentvalue;
	}

}
