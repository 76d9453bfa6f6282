/*
 * Shows a splash screen, runs a chain of startup requests, then routes the user to the next
 * screen. onCreate stores defaults and the device language and, if online, sends the ad-rules
 * request. Each reply reaches onVolleyResponse, where the request code picks the step: disclaimers
 * are saved and the HitAsync task runs, its onPostExecute sends the ad-servers request, and that
 * reply saves each server state and schedules routing. The steps share sharePreferenceClass, whose
 * login, profile and registration flags choose the destination, and the static SPLASH_TIME_OUT,
 * which the visit step may raise before the delay is scheduled.
 */
package com.elrilin.suprcall.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.widget.ProgressBar;

import com.crashlytics.android.Crashlytics;
import com.elrilin.suprcall.AdUtils;
import com.elrilin.suprcall.ConnectionDetector;
import com.elrilin.suprcall.ContactActivity;
import com.elrilin.suprcall.R;
import com.elrilin.suprcall.SharePreferenceClass;
import com.elrilin.suprcall.UncaughtExceptionReporter;
import com.elrilin.suprcall.otherStaticValue;
import com.elrilin.utils.VolleyForAll;
import com.elrilin.utils.VolleyOnResponseListener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenHandalerActivity extends Activity implements
		VolleyOnResponseListener {

	/**
	 * Delay in milliseconds before routing, read when the final runnable is posted. Being static
	 * and assigned only by that raise to 4000, once raised it stays 4000 for later launches in the
	 * same process.
	 */
	private static int SPLASH_TIME_OUT = 1000;

	/**
	 * Kept so onPause and onResume can hide and reshow the no-connection dialog; null until that
	 * dialog is first built.
	 */
	AlertDialog alertDialog;

	ConnectionDetector connectionDetector;

	/**
	 * Read only by the log line in showPage.
	 */
	boolean registered;

	String registrationId;

	SharePreferenceClass sharePreferenceClass;

	VolleyForAll volleyForAll;

	ProgressBar splash_progressbar;

	/**
	 * Request codes given to VolleyForAll and handed back to onVolleyResponse to tell which step
	 * replied; the three must stay distinct.
	 */
	private int volley_AdrulesAsync = 1;

	private int volley_HitAsync = 2;

	private int volley_AdTypeToSelectAsync = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Crashlytics.start(this);

		setContentView(R.layout.splashscreen);

		// From here on, uncaught exceptions on any thread in the process go to
		// UncaughtExceptionReporter.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionReporter(
				this));

		splash_progressbar = (ProgressBar) findViewById(R.id.splash_progressbar);
		sharePreferenceClass = new SharePreferenceClass(this);

		volleyForAll = new VolleyForAll(this, this);

		// Every launch resets the favourite count to 0 and the push-dialog flag to "no".
		sharePreferenceClass.setValue_int("FavouriteCount", 0);

		sharePreferenceClass.setValue_string(otherStaticValue.pushDialogState,
				"no");

		Locale.getDefault().getDisplayLanguage();

		// Only Turkish maps to "tr"; any other device language falls back to "en", so the stored
		// language is always one of the two.
		if (Locale.getDefault().getLanguage().equals("tr")) {
			sharePreferenceClass.setValue_string(
					otherStaticValue.mobile_langues, "tr");
		} else {
			sharePreferenceClass.setValue_string(
					otherStaticValue.mobile_langues, "en");
		}

		connectionDetector = new ConnectionDetector(this);

		// Offline at launch: no request is sent, and the dialog's OK ends the activity.
		if (!connectionDetector.isConnectingToInternet()) {
			this.showAlertDialogForNet(this, "Internet Connection Error");
		} else {
			
			AdrulesAsync();

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public void showAlertDialogForNet(Context context, String message) {

		// Each call builds a new dialog and replaces the field, so onResume reshows only the
		// latest one.
		alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setMessage(message);
		// Back and outside taps cannot dismiss it, so OK, which finishes the activity, is the only
		// way out.
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);

		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.v("OK", "OK");

				finish();

			}
		});

		alertDialog.show();
	}

	/**
	 * Only logs the two registration fields; it has no other effect.
	 */
	private void showPage() {
		System.out.println("IS REG " + registered + "-->" + registrationId);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Dismissed whenever the activity pauses and shown again on resume.
		if (alertDialog != null) {
			alertDialog.dismiss();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (alertDialog != null) {
			// The field is never cleared, so once built the dialog is reshown on every resume
			// until the activity finishes.
			alertDialog.show();
		}
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while the splash screen is shown
	}

	@Override
	public void onVolleyResponse(JSONObject jObject, int requestCode) {

		// Step 1, ad rules: a null reply or malformed JSON only skips the save; the chain
		// continues either way.
		if (requestCode == volley_AdrulesAsync) {
			if (jObject != null) {
				try {
					JSONArray jsonArray = jObject.getJSONArray("text");

					// Both entries are read before either is saved, so a "text" array with one
					// entry throws at index 1 and saves neither.
					String disclaimerEnglish = jsonArray.getString(0);
					String disclaimerTurkish = jsonArray.getString(1);

					sharePreferenceClass.setValue_string("disclaimer_en",
							disclaimerEnglish);
					sharePreferenceClass.setValue_string("disclaimer_tr",
							disclaimerTurkish);

					System.out.println(disclaimerEnglish + ","
							+ disclaimerTurkish);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			// Starts the inner HitAsync task, not the private method of the same name; the next
			// step runs from its onPostExecute.
			new HitAsync().execute((Void) null);
		} else if (requestCode == volley_HitAsync) {

			// Visit reply: the body is ignored; a Base64 SHA digest of each signature of the named
			// package is logged, then the ad-servers request is sent.
			try {
				PackageInfo info = getPackageManager().getPackageInfo(
						"com.example.c", PackageManager.GET_SIGNATURES);
				for (Signature signature : info.signatures) {
					MessageDigest md = MessageDigest.getInstance("SHA");
					md.update(signature.toByteArray());
					Log.i("Digest: ", Base64.encodeToString(md.digest(), Base64.DEFAULT));
				}
			} catch (PackageManager.NameNotFoundException e1) {
				// A missing package or digest algorithm is only logged, so the chain still reaches
				// AdTypeToSelectAsync.
				Log.e("Test", e1.getMessage());
			} catch (NoSuchAlgorithmException e) {
				Log.e("Test", e.getMessage());
			}

			AdTypeToSelectAsync();

		} else if (requestCode == volley_AdTypeToSelectAsync) {

			// Step 3: "name" and "state" are parallel arrays; each trimmed name becomes the key
			// "ADServer-<name>" holding the matching trimmed state. For example name " banner "
			// with state "1" stores ADServer-banner = "1".
			if (jObject != null) {
				try {
					JSONArray jsonArrayName = jObject.getJSONArray("name");
					// A reply without a "priority" array throws here, before the loop, so no state
					// at all is saved.
					jObject.getJSONArray("priority");
					JSONArray jsonArrayState = jObject.getJSONArray("state");
					// The loop runs to the length of "name"; if "state" is shorter, getString
					// throws at the first missing index, and states saved before it remain.
					for (int i = 0; i < jsonArrayName.length(); i++) {

						System.out.println("ADServer "
								+ jsonArrayName.getString(i).trim() + "       "
								+ jsonArrayState.getString(i).trim());
						sharePreferenceClass.setValue_string("ADServer-"
								+ jsonArrayName.getString(i).trim(),
								jsonArrayState.getString(i).trim());
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Routing waits SPLASH_TIME_OUT, read at this moment: 1000 by default, or 4000 when
			// the visit step found the stored mobile value "no".
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {

					// The connection is checked again after the delay; if it is lost, the dialog
					// appears and the activity is not finished here, leaving OK as the only exit.
					if (!connectionDetector.isConnectingToInternet()) {
						try {
							showAlertDialogForNet(
									SplashScreenHandalerActivity.this,
									"Internet Connection Error");
						} catch (Exception e) {

						}
					} else {

						// The OS release is saved with an "android " prefix; release "9" is stored
						// as "android 9".
						String version = android.os.Build.VERSION.RELEASE;
						String versio = "android " + version;

						sharePreferenceClass.setValue_string(
								otherStaticValue.verersion, versio);

						// Flags are compared ignoring case. Logged in with a saved profile goes to
						// ContactActivity and starts RecentCallService; logged in and registered
						// without a saved profile goes to profile setup; logged in with neither
						// goes to BuildProfileOption; not logged in goes to IntroTips.
						if (sharePreferenceClass.getValue_string(
								otherStaticValue.loginstate)
								.equalsIgnoreCase("yes")) {
							if (sharePreferenceClass.getValue_string(
									otherStaticValue.saveprofile)
									.equalsIgnoreCase("yes")) {

								startService(new Intent(
										SplashScreenHandalerActivity.this,
										RecentCallService.class));

								Intent intent = new Intent(
										SplashScreenHandalerActivity.this,

										ContactActivity.class);

								startActivity(intent);
							} else if (sharePreferenceClass.getValue_string(
									otherStaticValue.alreadyRegister)
									.equalsIgnoreCase("yes")
									&& !sharePreferenceClass.getValue_string(
											otherStaticValue.saveprofile)
											.equalsIgnoreCase("yes")) {

								Intent intent = new Intent(
										SplashScreenHandalerActivity.this,
										profileSetuptoServerActivity.class);
								startActivity(intent);
							} else if (!sharePreferenceClass.getValue_string(
									otherStaticValue.alreadyRegister)
									.equalsIgnoreCase("yes")
									&& !sharePreferenceClass.getValue_string(
											otherStaticValue.saveprofile)
											.equalsIgnoreCase("yes")) {
								Intent intent = new Intent(
										SplashScreenHandalerActivity.this,
										BuildProfileOption.class);
								startActivity(intent);
							}
						} else {

							Intent intent = new Intent(
									SplashScreenHandalerActivity.this,
									IntroTips.class);

							// These first-run defaults are written only on the not-logged-in path,
							// before IntroTips opens.
							sharePreferenceClass.setValue_string(
									"do_refresh", "true");

							sharePreferenceClass.setValue_string(
									"sponser_call", "on");
							sharePreferenceClass.setValue_string(
									"fav_contact_setting", "on");

							System.out.println("to main activity");

							startActivity(intent);
						}
						// Back from the next screen leaves the app, not this one.
						finish();

					}

				}
			}, SPLASH_TIME_OUT);
		}

	}

	/**
	 * Step 1 request: POSTs data=adrules to the base URL with spaces replaced by %20; the reply
	 * returns under volley_AdrulesAsync.
	 */
	private void AdrulesAsync() {

		HashMap<String, String> namevaluepair = new HashMap<String, String>();
		namevaluepair.put("data", "adrules");
		new VolleyForAll(this, this).volleyToNetwork(getResources()
				.getString(R.string.suprcall_base_url).replaceAll(" ", "%20"),
				VolleyForAll.HttpRequestType.HTTP_POST, namevaluepair,
				volley_AdrulesAsync);
	}

	/**
	 * POSTs the same visit fields as the HitAsync task and replies under volley_HitAsync. When the
	 * stored mobile value is "no", in any case, nothing is sent and the splash delay becomes 4000
	 * ms.
	 */
	private void HitAsync() {
		if (!sharePreferenceClass.getValue_string(otherStaticValue.mobile).equalsIgnoreCase(
				"no")) {
			PackageInfo pinfo = null;
			// Stays empty if the package lookup fails, so buildVer is then sent as an empty
			// string.
			String appVersion = "";
			try {
				pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}
			if (pinfo != null) {
				appVersion = pinfo.versionName;
			}

			HashMap<String, String> namevaluepair = new HashMap<String, String>();
			namevaluepair.put("data", "visithit");
			namevaluepair.put("userNum", sharePreferenceClass.getValue_string(otherStaticValue.mobile));
			namevaluepair.put("type", "1");
			namevaluepair.put("buildVer", appVersion);
			namevaluepair.put("deviceVer", "android "
					+ new AdUtils(this, this).getOSVersion());

			new VolleyForAll(this, this).volleyToNetwork(getResources()
					.getString(R.string.suprcall_base_url).replaceAll(" ",
							"%20"), VolleyForAll.HttpRequestType.HTTP_POST,
					namevaluepair, volley_HitAsync);
		} else {
			// No registered number: keep the splash screen longer
			SPLASH_TIME_OUT = 4000;
		}

	}

	/**
	 * Step 3 request: POSTs data=adservers, replying under code 3; unlike the other requests, the
	 * base URL is used without replacing spaces.
	 */
	private void AdTypeToSelectAsync() {

		HashMap<String, String> namevaluepair = new HashMap<String, String>();
		namevaluepair.put("data", "adservers");

		new VolleyForAll(this, this).volleyToNetwork(getResources()
				.getString(R.string.suprcall_base_url),
				VolleyForAll.HttpRequestType.HTTP_POST, namevaluepair,
				volley_AdTypeToSelectAsync);
	}

	/**
	 * Step 2 as a background task: a GET visit hit whose reply is only printed; onPostExecute then
	 * moves on to the ad-servers request.
	 */
	class HitAsync extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			if (!sharePreferenceClass.getValue_string(otherStaticValue.mobile).equalsIgnoreCase(
					"no")) {

				PackageInfo pinfo = null;
				String appVersion = "";
				try {
					pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e1) {
					e1.printStackTrace();
				}
				if (pinfo != null) {
					appVersion = pinfo.versionName;
				}

				// The query is appended straight to the base URL; only userNum is URI-encoded, so
				// "a b" becomes "a%20b", and the replaceAll below turns remaining spaces, such as
				// in "android 9", into %20.
				String url = getResources()
						.getString(R.string.suprcall_base_url)
						+ "data=visithit&userNum="
						+ Uri.encode(sharePreferenceClass
								.getValue_string(otherStaticValue.mobile))
						+ "&type=1&buildVer="
						+ appVersion
						+ "&deviceVer="
						+ "android "
						+ new AdUtils(SplashScreenHandalerActivity.this,
								SplashScreenHandalerActivity.this)
								.getOSVersion();
				url = url.replaceAll(" ", "%20");

				System.out.println("js url" + url);
				// Runs on the worker thread; the JSON reply is only printed.
				JSONObject jsonObject = new JSONParser().getJSONFromUrl(url);
				System.out.println("jsonObject" + jsonObject);
			} else {
				// No registered number: keep the splash screen longer
				SPLASH_TIME_OUT = 4000;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			try {
				PackageInfo info = getPackageManager().getPackageInfo(
						"com.example.c", PackageManager.GET_SIGNATURES);
				for (Signature signature : info.signatures) {
					MessageDigest md = MessageDigest.getInstance("SHA");
					md.update(signature.toByteArray());
					Log.i("Digest: ", Base64.encodeToString(md.digest(), Base64.DEFAULT));
				}
			} catch (PackageManager.NameNotFoundException e1) {
				Log.e("Test", e1.getMessage());
			} catch (NoSuchAlgorithmException e) {
				Log.e("Test", e.getMessage());
			}

			// Calls the private method, not the inner task class of the same name, so the
			// ad-servers reply comes back through onVolleyResponse under code 3.
			AdTypeToSelectAsync();
		}
	}

	/**
	 * Background form of step 3: GETs data=adservers appended to the base URL, saves each
	 * ADServer-<name> state the same way as onVolleyResponse, then onPostExecute runs the same
	 * delayed routing.
	 */
	class AdTypeToSelectAsync extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {

			JSONObject jsonObject = new JSONParser()
					.getJSONFromUrl(getResources().getString(
							R.string.suprcall_base_url)
							+ "data=adservers");
			// A null reply skips saving; routing still follows in onPostExecute.
			if (jsonObject != null) {
				try {
					JSONArray jsonArrayName = jsonObject.getJSONArray("name");
					jsonObject.getJSONArray("priority");
					JSONArray jsonArrayState = jsonObject.getJSONArray("state");
					for (int i = 0; i < jsonArrayName.length(); i++) {

						System.out.println("ADServer "
								+ jsonArrayName.getString(i).trim() + "       "
								+ jsonArrayState.getString(i).trim());
						sharePreferenceClass.setValue_string("ADServer-"
								+ jsonArrayName.getString(i).trim(),
								jsonArrayState.getString(i).trim());
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				System.out.println(" jsonObject Add Response    " + jsonObject);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// result is always null, since doInBackground returns null.
			System.out.println("Volley Add Response  :" + result);

			// Same delayed check and routing as the code 3 branch of onVolleyResponse; a change to
			// one has to be repeated in the other to keep them alike.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {

					if (!connectionDetector.isConnectingToInternet()) {
						try {
							showAlertDialogForNet(
									SplashScreenHandalerActivity.this,
									"Internet Connection Error");
						} catch (Exception e) {

						}
					} else {

						String version = android.os.Build.VERSION.RELEASE;
						String versio = "android " + version;

						sharePreferenceClass.setValue_string(
								otherStaticValue.verersion, versio);

						if (sharePreferenceClass.getValue_string(
								otherStaticValue.loginstate)
								.equalsIgnoreCase("yes")) {
							if (sharePreferenceClass.getValue_string(
									otherStaticValue.saveprofile)
									.equalsIgnoreCase("yes")) {

								startService(new Intent(
										SplashScreenHandalerActivity.this,
										RecentCallService.class));

								Intent intent = new Intent(
										SplashScreenHandalerActivity.this,

										ContactActivity.class);

								startActivity(intent);
							} else if (sharePreferenceClass.getValue_string(
									otherStaticValue.alreadyRegister)
									.equalsIgnoreCase("yes")
									&& !sharePreferenceClass.getValue_string(
											otherStaticValue.saveprofile)
											.equalsIgnoreCase("yes")) {

								Intent intent = new Intent(
										SplashScreenHandalerActivity.this,
										profileSetuptoServerActivity.class);
								startActivity(intent);
							} else if (!sharePreferenceClass.getValue_string(
									otherStaticValue.alreadyRegister)
									.equalsIgnoreCase("yes")
									&& !sharePreferenceClass.getValue_string(
											otherStaticValue.saveprofile)
											.equalsIgnoreCase("yes")) {
								Intent intent = new Intent(
										SplashScreenHandalerActivity.this,
										BuildProfileOption.class);
								startActivity(intent);
							}
						} else {

							Intent intent = new Intent(
									SplashScreenHandalerActivity.this,
									IntroTips.class);

							sharePreferenceClass.setValue_string(
									"do_refresh", "true");

							sharePreferenceClass.setValue_string(
									"sponser_call", "on");
							sharePreferenceClass.setValue_string(
									"fav_contact_setting", "on");

							System.out.println("to main activity");

							startActivity(intent);
						}
						// Back from the next screen leaves the app, not this one.
						finish();

					}

				}
			}, SPLASH_TIME_OUT);
		}

	}

}
