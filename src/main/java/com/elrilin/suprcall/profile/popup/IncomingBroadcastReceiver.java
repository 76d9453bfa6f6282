/*
 * Turns phone-state broadcasts into a caller profile popup and, after some calls, a server report.
 * On a ringing state it stores the incoming number and starts a thread. After one second, that
 * thread decides whether to open IncomingCallActivity: it opens it at once if the number contains
 * the saved "phone" value, and otherwise asks CheckSuprUser. If CheckSuprUser finds the caller,
 * the thread also sets the "non_app_call" flag. On the idle state that flag decides whether the
 * last call's details are posted to the server, and the cached profile values are then cleared and
 * the popup is told to close.
 */
package com.elrilin.suprcall.profile.popup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.elrilin.suprcall.OverlayService;
import com.elrilin.suprcall.R;
import com.elrilin.suprcall.SharePreferenceClass;
import com.elrilin.suprcall.WakeLocker;
import com.elrilin.suprcall.otherStaticValue;
import com.elrilin.suprcall.ui.JSONParser;
import com.elrilin.utils.VolleyForAll;
import com.elrilin.utils.VolleyOnResponseListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives each phone-state change and also serves as the Volley callback for the call-details
 * post.
 */
public class IncomingBroadcastReceiver extends BroadcastReceiver implements VolleyOnResponseListener {
    PowerManager.WakeLock wl ;
	/**
	 * Written by onReceive and read by the popup thread, which reads it through the receiver
	 * instance rather than a captured local.
	 */
	String phoneNumber = "";

	Context con ;
	SharePreferenceClass sharePreferenceClass ;
    AppPreferences prefs;
    /**
     * Request code passed with the call-details post and handed back to onVolleyResponse.
     */
    private int volley_CallToServerAsync = 1;
    // One listener for every ringing call: listening again with it replaces its registration.
    static final PhoneStateListener callStateListener = new PhoneStateListener();

	@Override
	public void onReceive(final Context context, Intent intent) {
        System.out.println("ONRECEIVE ");
        try {

	    // The wake lock taken here is released by the popup thread below for a ringing call, after
	    // the popup decision has been made, and at the end of onReceive for any other state.
	    WakeLocker.acquire(context);
            sharePreferenceClass = new SharePreferenceClass(context);

            prefs = new AppPreferences(context, "super_prefs");

            con = context;

            Log.d("IncomingBroadcastReceiver: onReceive: ","flag1");

			// A missing state extra makes the equals calls below throw, which the outer catch
			// absorbs; the finally block still releases the wake lock.
			String state = intent
					.getStringExtra(TelephonyManager.EXTRA_STATE);

			Log.d("IncomingBroadcastReceiver: onReceive: ",state);

			// Result code from broadcast should indicate that call is ringing
			if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
				TelephonyManager telephony = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);

				telephony.listen(callStateListener,
						PhoneStateListener.LISTEN_CALL_STATE);

				// Get the incoming phone number
				Bundle bundle = intent.getExtras();
				// Null when the platform gives no number; the popup thread then skips all lookups.
				String phoneNr = bundle.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);

				Log.v("phone number?", "phoneNr: " + phoneNr);

				// Keep the incomming phone number globally
				phoneNumber = phoneNr;

				// Wait a second, then show the profile popup for a known or Supr caller
				Thread pageTimer = new Thread() {
					public void run() {
						try {
							// The one-second delay gives the ringing call time to settle before
							// the popup is considered. An interrupt only prints, and the finally
							// block still runs the decision.
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						} finally {
							try {
							if (phoneNumber != null) {
								Log.d("Ringing", "Phone is ringing"
										+ phoneNumber + ","
										+ prefs.getData("supr_phone")
										+ "   prefs.getData(phone)  "
										+ prefs.getData("phone"));



                                Intent i = new Intent(context, OverlayService.class);

                                System.out.println("TO START ACTIVITY "+prefs.getData("supr_name")+","+prefs
                                        .getData
                                        ("phone"));
                                System.out.println("ok start");

                                // Null and empty saved phones take the same path: the number is
                                // checked with CheckSuprUser only.
                                if(prefs.getData("phone")==null)
                                {
                                    System.out.println("elsee");
                                    CheckSuprUser checkSuprUser = new CheckSuprUser(context);
                                    boolean found = checkSuprUser.checkIfSuprUser(phoneNumber);
                                    if (found) {
                                        //make this as non app call flag true
                                        System.out.println("SUPR USER YESSSS");
                                        // Read back in the idle branch below to decide whether
                                        // this call is reported to the server.
                                        sharePreferenceClass.setValue_string("non_app_call", "yes");
                                        con.startActivity(new Intent(con, IncomingCallActivity
                                                .class).addFlags
                                                (Intent.FLAG_ACTIVITY_NEW_TASK));
                                    } else {
                                        System.out.println("SUPR USER NOOO");
                                    }
                                }

                                else
                                {
                                    if(prefs.getData("phone").equals(""))
                                    {
                                        System.out.println("elsee");
                                        CheckSuprUser checkSuprUser = new CheckSuprUser(context);
                                        boolean found = checkSuprUser.checkIfSuprUser(phoneNumber);
                                        if (found) {
                                            //make this as non app call flag true
                                            System.out.println("SUPR USER YESSSS");
                                            sharePreferenceClass.setValue_string("non_app_call", "yes");
                                            con.startActivity(new Intent(con, IncomingCallActivity
                                                    .class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                        } else {
                                            System.out.println("SUPR USER NOOO");
                                        }
                                    }

                                    else {
                                        // Substring match, so a saved "5551234567" matches an
                                        // incoming "+905551234567" without any normalisation.
                                        if (phoneNumber.contains(prefs.getData("phone"))) {
                                            System.out.println("IFFFFff " + prefs.getData("phone"));
                                            context.startActivity(new Intent(con, IncomingCallActivity.class)
                                                    .addFlags
                                                            (Intent.FLAG_ACTIVITY_NEW_TASK));
                                            System.out.println("ok started");
                                        } else {
                                            System.out.println("elsee of first ifff");
                                            CheckSuprUser checkSuprUser = new CheckSuprUser(context);
                                            boolean found = checkSuprUser.checkIfSuprUser
                                                    (phoneNumber);
                                            if (found) {
                                                //make this as non app call flag true
                                                System.out.println("SUPR USER YESSSS");
                                                sharePreferenceClass.setValue_string
                                                        ("non_app_call", "yes");
                                                con.startActivity(new Intent(con,
                                                                IncomingCallActivity
                                                                        .class)
                                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                            } else {
                                                System.out.println("SUPR USER NOOO");
                                            }
                                        }
                                    }

                                }
                            }
							} finally {
                                // Inside a finally so the lock is freed even when the Supr lookup
                                // or startActivity throws.
                                WakeLocker.release();
							}
                        }
                    }
                };
                pageTimer.start();
			}
			// Checked independently of the ringing test, so an idle broadcast always clears the
			// cached profile, whether or not a popup was shown.
			if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                System.out.println("IDLEEEEEE"+sharePreferenceClass.getValue_string("non_app_call"));
// Only calls flagged during ringing are posted; other idle states skip straight to clearing the
// profile data.
if ((sharePreferenceClass.getValue_string("non_app_call")).equalsIgnoreCase("yes"))
{

                HashMap<String, String> reqParamMap = new HashMap<String, String>();
                CheckSuprUser checkSuprUser = new CheckSuprUser(context);
                HashMap<String, String> map = checkSuprUser.getCallDetails();

                // extractCountryCode returns an int, so a number with no recognised code yields
                // the string "0", handled below.
                String countrycode = Integer.toString(checkSuprUser.extractCountryCode(map
                        .get("CallDailNumber")));


                String callerNumber = map.get("CallDailNumber");
                // size is taken before the "0" fallback, so it always counts the digits of the
                // extracted code, not of the stored one.
                int size = countrycode.length();
                String firstCharacter = callerNumber.isEmpty() ? "" : String.valueOf(callerNumber.charAt(0));

                // For example, "+905551234567" with code 90 gives size 2, so substring(3) leaves
                // "5551234567". A leading "0" drops one character: "05551234567" becomes
                // "5551234567". An empty number is sent as it is.
                if (firstCharacter.equals("+")) {
                    callerNumber = callerNumber.substring(size + 1, callerNumber.length());
                } else if (firstCharacter.equals("0")) {
                    callerNumber = callerNumber.substring(1, callerNumber.length());
                }

                System.out.println("MAP " + map);

                // With no code found in the caller number, the user's own stored country code is
                // sent instead.
                if (countrycode.equals("0")) {
                    countrycode = sharePreferenceClass.getValue_string(otherStaticValue
                            .countryCode);
                }

                HashMap<String, String> namevaluepair = new HashMap<String, String>();
                namevaluepair.put("data", "calldetailscall");
                namevaluepair.put("userNum", callerNumber);
                namevaluepair.put("userCountryCode", countrycode);
                // Built from the user's own stored code and mobile, for example "90" and
                // "5551234567" give "+905551234567".
                namevaluepair.put("dialledNum", "+" + sharePreferenceClass.getValue_string
                        (otherStaticValue
                                .countryCode) + sharePreferenceClass.getValue_string
                        (otherStaticValue
                                .mobile));
                namevaluepair.put("receiverCountryCode", sharePreferenceClass.getValue_string
                        (otherStaticValue
                                .countryCode));

                // Location and duration are sent as fixed values, not measured ones.
                namevaluepair.put("Lat", "0.0");
                namevaluepair.put("Long", "0.0");
                namevaluepair.put("Duration", "00s");

                // Start and end times come from the same call-details map as the caller number.
                namevaluepair.put("startTime", map.get("CallStart"));
                namevaluepair.put("endTime", map.get("CallEnd"));
                namevaluepair.put("callStatus", "push+startCall");

                // The response arrives in onVolleyResponse with request code 1.
                VolleyForAll volleyForAll = new VolleyForAll(context, this);
                volleyForAll.volleyToNetwork(con.getResources().getString(R.string
                                .suprcall_base_url),
                        VolleyForAll.HttpRequestType.HTTP_POST, namevaluepair,
                        volley_CallToServerAsync);
    // Reset after the post is queued, so the next idle state does not report the same call again.
    sharePreferenceClass.setValue_string("non_app_call", "no");
}
                // Clears the profile values that IncomingCallActivity reads, so the next caller's
                // popup cannot show this caller's details.
                prefs.SaveData("supr_name", "");
                prefs.SaveData("alert_push", "");
                prefs.SaveData("supr_phone", "");
                prefs.SaveData("lastcalldateofthisnumber", "");
                prefs.SaveData("incommingUsername", "");

                Intent i = new Intent();
                i.setClassName("com.example.c.ui", "com.example.c.ui.ContactActivity");
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Clearing the saved phone makes the next ringing call go through the Supr lookup
                // unless it is set again.
                prefs.SaveData("phone", "");


                // IncomingCallActivity listens for this action while resumed and finishes on it.
                Intent in = new Intent();
                in.setAction("close_profile");
                context.sendBroadcast(in);
			}
			// Log the call state
			System.out.println("STATE " + state);
            System.out.println("alert_push "+prefs.getData("alert_push")+",phone = "+prefs.getData("phone"));
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			// The state is read again here because the local variable is out of scope.
			// EXTRA_STATE_RINGING.equals(null) is false, so a missing state also releases the
			// lock.
			if (!TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE)))
				WakeLocker.release();
		}
	}

    /**
     * Only prints the server reply; a failed post has no further effect.
     */
    @Override
    public void onVolleyResponse(JSONObject jObject, int requestCode) {

        System.out.println("updted to server "+jObject);
    }

	/**
	 * Fetches a viewer's profile for the number in "num_to_url" off the main thread. It stores the
	 * profile fields in prefs and then opens the popup, which reads them.
	 */
	class ProfileAsync extends AsyncTask<Void, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			// The query pairs the caller number from "num_to_url" with the user's own mobile
			// number.
			String url = con.getResources().getString(R.string.suprcall_base_url)
					+ "data=viewerdetails&phnNum="
					+ sharePreferenceClass.getValue_string("num_to_url") + "&toPhnNum="
					+ sharePreferenceClass.getValue_string(otherStaticValue.mobile);
			System.out.println("URL " + url);

			// Only spaces are encoded; other characters in the numbers go into the URL as they
			// are.
			url = url.replaceAll(" ", "%20");

			System.out.println("url=== " + url);
			JSONParser jparser = new JSONParser();
			JSONObject jobj = jparser.getJSONFromUrl(url);

			System.out.println("SUPR " + jobj);


			return jobj;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			try {
				// A reply without a "Viewer Details" object throws JSONException here, so no
				// fields are saved and the popup is not started.
				JSONObject jobj = result.getJSONObject("Viewer Details");
				// First and last names are joined with one space; optString gives "" for a missing
				// part, so the name can start or end with a space.
				prefs.SaveData("supr_name",
						jobj.optString("First Name") + " "
								+ jobj.optString("Last Name"));
				prefs.SaveData("supr_phone", sharePreferenceClass.getValue_string("num_to_url"));
				prefs.SaveData("last_talk", jobj.optString("Last Talk"));
				prefs.SaveData("location", jobj.optString("Location"));
				prefs.SaveData("company", jobj.optString("Company"));
				prefs.SaveData("occupation", jobj.optString("Occupation"));
				prefs.SaveData("aboutMe", jobj.optString("aboutMe"));
				prefs.SaveData("Photo", jobj.optString("Photo"));

                System.out.println("now let's show the profile"+con);

               // NEW_TASK is needed because con is the receiver's context, not an activity.
               con.startActivity(new Intent(con, IncomingCallActivity.class).addFlags
                        (Intent.FLAG_ACTIVITY_NEW_TASK));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
