/*
 * Checks a code the user types against the server and then sends the user on to the next screen.
 * The "Enter" button runs a background task that posts the code. The "no code" button posts the
 * stored country code, mobile number and language value to request a code, and locks itself for a
 * 60-second countdown. On a "Successfull" reply, a user not marked as registered sees a dialog
 * whose "startactivity" answer comes back through returnDialogCall. A registered user instead gets
 * a Volley profile request; its reply fills preferences and the local user table, then
 * ImageAsyncTask stores the photo path and opens ContactActivity. A "close" broadcast finishes the
 * screen at any point.
 */
package com.elrilin.suprcall.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrilin.suprcall.ConnectionDetector;
import com.elrilin.suprcall.ContactActivity;
import com.elrilin.suprcall.ImageDownloader;
import com.elrilin.suprcall.LanguesCheckClass;
import com.elrilin.suprcall.R;
import com.elrilin.suprcall.SharePreferenceClass;
import com.elrilin.suprcall.UncaughtExceptionReporter;
import com.elrilin.suprcall.profile.popup.IncomingCallActivity;
import com.elrilin.suprcall.WebserviceLink;
import com.elrilin.suprcall.base.BaseActivity;
import com.elrilin.suprcall.db.databasehandler;
import com.elrilin.suprcall.otherStaticValue;
import com.elrilin.suprcall.widget.CustomizeDialog;
import com.elrilin.suprcall.widget.CustomizeDialogForEditField;
import com.elrilin.utils.VolleyForAll;
import com.elrilin.utils.VolleyOnResponseListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CustomizeDialog.ReturnDialoResponce so the dialogs it creates call back
 * returnDialogCall, and VolleyOnResponseListener so the profile request reports back to
 * onVolleyResponse.
 */
public class AccessCodeActivity extends BaseActivity implements
		View.OnClickListener, CustomizeDialog.ReturnDialoResponce, VolleyOnResponseListener {

	EditText AccessCodeActivity_accesscose_edt;
	Button AccessCodeActivity_back_btn, AccessCodeActivity_Nocode_btn,
			AccessCodeActivity_entersupercall_btn;
	TextView accesscode_prompt_txt, access_nocode_txt;
	SharePreferenceClass sharePreferenceClass;
	/**
	 * The request currently in flight, or null when there is none; onPostExecute clears it and
	 * onStop cancels it.
	 */
	asyncTaskHelper asyncTaskHelper1 = null;
	/**
	 * Starts as "en" and is replaced in onCreate; only "tr" selects the Turkish layout and
	 * strings, and any other value falls back to English.
	 */
	String langues = "en";
	LanguesCheckClass languesCheckClass;
	databasehandler databasehandler;
	Activity cntex;
	// for internet connection
	ConnectionDetector connectionDetector;
	/**
	 * Registered for the "close" action in onCreate and unregistered in onDestroy, so any
	 * broadcast of that action finishes this screen.
	 */
	BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			closeTHis();
		}
	};
	/**
	 * Activity-level dialog, separate from each task's own dialog; it is shown only while the
	 * profile is fetched and is dismissed in ImageAsyncTask.onPostExecute.
	 */
	public ProgressDialog pd;
	/**
	 * Request code 1 tags the profile request so onVolleyResponse can recognise its reply.
	 */
	private int volley_AccessCode = 1;
	/**
	 * Created anew on each no-code click; onDestroy cancels it so its callbacks stop touching the
	 * button once the screen is gone.
	 */
	CountDownTimer countDownTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		registerReceiver(closeReceiver, new IntentFilter("close"));
		// Sets the process-wide default handler, so it covers uncaught exceptions on every thread,
		// not just this screen's.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionReporter(
				this));
		cntex = this;
		pd = new ProgressDialog(this);

		languesCheckClass = new LanguesCheckClass(this);

		// The layout is chosen by language before any findViewById call, because both layouts must
		// supply the same view ids.
		langues = languesCheckClass.GetCurrentLangues();
		if (langues.equals("tr")) {
			setContentView(R.layout.accesscode_new_tr);
		} else {
			setContentView(R.layout.accesscode_new);
		}
		databasehandler = new databasehandler(this);
		connectionDetector = new ConnectionDetector(this);
		// Kept in a field because ImageAsyncTask uses it later on its background thread.
		imageDownloader_fc = new ImageDownloader(this);

		AccessCodeActivity_accesscose_edt = (EditText) findViewById(R.id.AccessCodeActivity_accesscose_edt);

		// focus access code
		AccessCodeActivity_accesscose_edt.requestFocus();
		// The 200 ms delay lets the field be attached and focused before the keyboard is
		// requested.
		AccessCodeActivity_accesscose_edt.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				keyboard.showSoftInput(AccessCodeActivity_accesscose_edt, 0);
			}
		}, 200);
		// focus end here

		AccessCodeActivity_back_btn = (Button) findViewById(R.id.AccessCodeActivity_back_btn);
		AccessCodeActivity_Nocode_btn = (Button) findViewById(R.id.AccessCodeActivity_Nocode_btn);
		AccessCodeActivity_entersupercall_btn = (Button) findViewById(R.id.AccessCodeActivity_entersupercall_btn);

		/**
		 * added for setalpha on button while focus
		 */

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			AccessCodeActivity_back_btn
					.setOnTouchListener(new PressedStateOnTouchListener(
							AccessCodeActivity_back_btn.getAlpha()));
			AccessCodeActivity_Nocode_btn
					.setOnTouchListener(new PressedStateOnTouchListener(
							AccessCodeActivity_Nocode_btn.getAlpha()));
			AccessCodeActivity_entersupercall_btn
					.setOnTouchListener(new PressedStateOnTouchListener(
							AccessCodeActivity_entersupercall_btn.getAlpha()));

		}

		accesscode_prompt_txt = (TextView) findViewById(R.id.accesscode_prompt_txt);
		access_nocode_txt = (TextView) findViewById(R.id.access_nocode_txt);

		AccessCodeActivity_back_btn.setOnClickListener(this);
		AccessCodeActivity_Nocode_btn.setOnClickListener(this);
		AccessCodeActivity_entersupercall_btn.setOnClickListener(this);

		sharePreferenceClass = new SharePreferenceClass(this);

		// Written on every creation of this screen, stored as the string "true".
		sharePreferenceClass.setValue_string("recent_first", "true");

		
		// A user not marked as registered always gets an enabled no-code button; otherwise the
		// button keeps the state the layout gives it.
		if (!sharePreferenceClass.getValue_string(otherStaticValue.alreadyRegister).equalsIgnoreCase("yes")) 
		      {
		          AccessCodeActivity_Nocode_btn.setEnabled(true);
		              
		    }
	}

	@Override
	protected void onStop() {
		// A cancelled task never reaches onPostExecute, so its dialog is dismissed here.
		if (asyncTaskHelper1 != null) {
			asyncTaskHelper1.cancel(true);
			asyncTaskHelper1.pd.dismiss();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate; leaving it out would leak the receiver.
		unregisterReceiver(closeReceiver);
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.AccessCodeActivity_entersupercall_btn: {
			// The text is trimmed before the length check, so " 12 " counts as two characters and
			// is rejected.
			String accessCode = AccessCodeActivity_accesscose_edt.getText()
					.toString().trim();
			if (editfieldCheck(accessCode)) {

				// Saved before the server confirms it; onVolleyResponse later reads it back as
				// passCode for the user table row.
				sharePreferenceClass
						.setValue_string(otherStaticValue.passcode, accessCode);

				// The server that sent the code by SMS checks it; onPostExecute goes on.
				asyncTaskHelper1 = new asyncTaskHelper(AccessCodeActivity.this, "entersupercall");
				// arg[0] only becomes the "data" form field; the phone number is read inside
				// doInBackground rather than passed here.
				asyncTaskHelper1.execute("entersupercall", accessCode);
			}

			break;
		}

		case R.id.AccessCodeActivity_back_btn: {
			// Finishing after starting MainActivity keeps this screen out of the back stack.
			Intent mainintent = new Intent(this, MainActivity.class);
			startActivity(mainintent);
			finish();
			break;
		}
		case R.id.AccessCodeActivity_Nocode_btn: {

			// Disabled at once, so repeated taps during the request and the countdown cannot queue
			// more requests.
			AccessCodeActivity_Nocode_btn.setEnabled(false);
			
			AccessCodeActivity_Nocode_btn.setBackgroundColor(getResources().getColor(R.color.grey1));
			
			// 60000 ms in total, ticking every 1000 ms; onTick shows whole seconds left, for
			// example 59400 ms gives "  59 s  ".
			countDownTimer = new CountDownTimer(60000, 1000) {
				public void onTick(long millisUntilFinished) {
					AccessCodeActivity_Nocode_btn.setText("  "
							+ millisUntilFinished / 1000 + " s  ");
				}

				// Restores the enabled state, the drawable and the label in the current language
				// when the minute is up.
				public void onFinish() {
					AccessCodeActivity_Nocode_btn.setEnabled(true);

					AccessCodeActivity_Nocode_btn.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.no_code_new));
					
					if (langues.equals("tr")) {
						AccessCodeActivity_Nocode_btn.setText("Kod Yolla");
					} else {
						AccessCodeActivity_Nocode_btn.setText("Send Code");

					}
				}
			};
			// The timer starts before the connectivity check, so the button stays locked for the
			// full minute even when the device is offline.
			countDownTimer.start();
			if (connectionDetector.isConnectingToInternet()) {
				// A cancelled task skips onPostExecute, so only the newest request's result is
				// handled.
				if (asyncTaskHelper1 != null) {
					asyncTaskHelper1.cancel(true);
				}

				asyncTaskHelper1 = new asyncTaskHelper(
						AccessCodeActivity.this, "nocode");
				
				String conCode=sharePreferenceClass.getValue_string(otherStaticValue.countryCode);
				String mobNum=sharePreferenceClass.getValue_string(otherStaticValue.mobile);
				// The value stored under mobile_langues is sent to the server as the "ver" field.
				String ver=sharePreferenceClass.getValue_string(otherStaticValue.mobile_langues);
				String data="nocode";
				
				// The argument order must match the indexes doInBackground reads for "nocode":
				// data, country code, number, ver.
				asyncTaskHelper1.execute(data,conCode,mobNum,ver);
			} else {
				// Offline case: no task is started, and only a toast in the current language is
				// shown.
				int result = R.string.internetproblem;
				if (langues.equals("tr")) {
					result = R.string.internetproblem_tr;
				}
				Toast.makeText(getApplicationContext(), result,
						Toast.LENGTH_LONG).show();

			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Returns false and shows an error dialog when the code is shorter than 4 characters; there is
	 * no upper bound and no digit check, so "123" fails and "abcd" passes.
	 */
	public boolean editfieldCheck(String accesscode) {
		boolean b = true;
		CustomizeDialogForEditField customizeDialogForEditField;
		// this is for access code
		if (accesscode.length() < 4) {
			int result = R.string.enterperfectpasscode;
			if (langues.equals("tr")) {
				result = R.string.enterperfectpasscode_tr;
			}

			customizeDialogForEditField = new CustomizeDialogForEditField(this);
			customizeDialogForEditField.setMessage(result);
			customizeDialogForEditField.show();
			b = false;
		}
		return b;
	}

	/**
	 * Shows a simple OK dialog; pressing OK closes it and asks for the soft keyboard on the given
	 * field again.
	 */
	public void alertShow1(String setMessage, final EditText ed) {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("SuperCall");
		alertDialog.setMessage(setMessage);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				InputMethodManager inputMethodManager = (InputMethodManager) AccessCodeActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(ed, InputMethodManager.SHOW_IMPLICIT);
			}
		});
		alertDialog.show();
	}

	@Override
	public void returnDialogCall(String result, String functiontype) {
		if (functiontype.equals("startactivity")) {
			// The login state is saved before navigating, so it persists even though this screen
			// finishes right after.
			sharePreferenceClass.setValue_string(otherStaticValue.loginstate, "yes");

			// Registered users go to profileSetuptoServerActivity and others go to
			// BuildProfileOption.
			if (sharePreferenceClass.getValue_string(otherStaticValue.alreadyRegister).equalsIgnoreCase("yes")) {
				  Intent profileIntent = new Intent(this,profileSetuptoServerActivity.class);
				 
					startActivity(profileIntent);
				
			} else {
				Intent profileIntent = new Intent(this,BuildProfileOption.class);
				startActivity(profileIntent);
				
			}
			
			finish();

			// Zero for both animations removes the transition between the two screens.
			overridePendingTransition(0,0);

			
		}

	}
	

	/**
	 * Called from closeReceiver when the "close" broadcast arrives.
	 */
	void closeTHis() {
		finish();
	}

	/**
	 * The functiontype passed here is what later comes back to returnDialogCall when the dialog
	 * answers.
	 */
	public void showAlerDialog(final Activity context, String result,
			String functiontype) {

		final CustomizeDialog customizeDialog = new CustomizeDialog(context,
				functiontype);
		customizeDialog.setTitle("SuprCall");
		customizeDialog.setMessage(result);

		customizeDialog.show();

	}

	/**
	 * Lines are joined with no separator; a FileNotFoundException or IOException is logged and
	 * leaves the result as the empty string.
	 */
	private String readFromFile() {

		String ret = "";

		try {
			InputStream inputStream = openFileInput(Environment.getExternalStorageDirectory()+
					"/suprCall"+"/"+"suprConfig.txt");
			if (inputStream != null) {
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				String receiveString = "";
				StringBuilder stringBuilder = new StringBuilder();

				while ((receiveString = bufferedReader.readLine()) != null) {
					stringBuilder.append(receiveString);
				}

				inputStream.close();
				ret = stringBuilder.toString();
			}
		} 
		catch (FileNotFoundException e) {
			Log.e("login activity", "File not found: " + e.toString());
		} catch (IOException e) {
			Log.e("login activity", "Can not read file: " + e.toString());
		}

		return ret;
	}
	
	/**
	 * One instance per request. Calltype picks both the server call in doInBackground and how
	 * onPostExecute reads the reply. retV starts as "no", so an unrecognised Calltype returns
	 * "no", which matches no branch.
	 */
	public class asyncTaskHelper extends AsyncTask<String, Void, String> {
		String load, retV = "no", Calltype;
		Activity contex;
		/**
		 * The task's own progress dialog, created per instance and distinct from the activity's
		 * pd.
		 */
		ProgressDialog pd;

		public asyncTaskHelper(Activity context, String Calltype) {
			contex = context;
			this.Calltype = Calltype;
			pd = new ProgressDialog(contex);
			load = getResources().getString(R.string.loading);
			if (langues.equals("tr")) {
				load = getResources().getString(R.string.loading_tr);

			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the background work starts.
			pd.show();
		}

		@Override
		protected String doInBackground(String... arg) {
			// Calltype, not arg[0], selects the branch; arg[0] is only forwarded as the "data"
			// form field.
			if (Calltype.equalsIgnoreCase("nocode")) {
				String data = arg[0];
				String concode = arg[1];
				String num = arg[2];
				String ver = arg[3];
				retV = serverComNocode(data, concode, num, ver);
			} else if (Calltype.equalsIgnoreCase("entersupercall")) {
				String data = arg[0];
				String accessCode = arg[1];
				String phonNumber = sharePreferenceClass
						.getValue_string(otherStaticValue.mobile);
				retV = serverComEnterSupercall(data, accessCode, phonNumber);

			}

			return retV;
		}

		@Override
		protected void onPostExecute(String result) {
			// Cleared first so onStop no longer treats this finished task as running.
			asyncTaskHelper1 = null;
			try {
				// Exceptions from dismissing are ignored so that the result below is still
				// handled.
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
			} catch (IllegalArgumentException e) {
			} catch (Exception e) {
			}

			// Both server methods return this sentinel for any protocol, I/O or JSON failure, so
			// it covers every failure, not only DNS errors.
			if (result.equals("UnknownHostException")) {
				String string = getResources().getString(R.string.serverproblem);

				if (langues.equals("tr")) {
					string = getResources().getString(R.string.serverproblem_tr);
				}
				showAlerDialog(contex, string, "not_startactivity");

			} else if (Calltype.equals("nocode")) {
				String string;
				// Only an exact "Exceed" shows the limit message; any other reply, including "no",
				// shows the success message.
				if (result.equals("Exceed")) {
					string = getResources().getString(R.string.exceed);

					if (langues.equals("tr")) {
						string = getResources().getString(R.string.exceed_tr);
					}

				}

				else {
					string = getResources().getString(R.string.success_code);

					if (langues.equals("tr")) {
						string = getResources().getString(
								R.string.success_code_tr);
					}

				}
				showAlerDialog(contex, string, "not_startactivity");

			} else if (Calltype.equals("entersupercall")) {
				// A substring match, so a reply such as "Login Successfull" also counts. A reply
				// containing neither "Successfull" nor "Invalid" shows nothing.
				if (result.contains("Successfull")) {
					// Registered users skip the dialog. The activity's non-cancellable dialog is
					// shown, the profile is requested with code volley_AccessCode, and the return
					// stops the login dialog below.
					if (sharePreferenceClass.getValue_string(otherStaticValue.alreadyRegister).equalsIgnoreCase("yes")) {
						AccessCodeActivity.this.pd.setMessage(getResources().getString(R.string.verifyingCredentials));
						AccessCodeActivity.this.pd.setCancelable(false);
						AccessCodeActivity.this.pd.setCanceledOnTouchOutside(false);
						AccessCodeActivity.this.pd.show();

						HashMap<String, String> namevaluepair = new HashMap<String, String>();

						// The profile request posts data=profileDetails plus the stored phone
						// number and country code.
						namevaluepair.put("data", "profileDetails");
						namevaluepair.put("phnNum", sharePreferenceClass.getValue_string(otherStaticValue.mobile));
						namevaluepair.put("countryCode", sharePreferenceClass.getValue_string(otherStaticValue.countryCode));

						new VolleyForAll(AccessCodeActivity.this, AccessCodeActivity.this).volleyToNetwork(
								getResources().getString(R.string.suprcall_base_url),
								VolleyForAll.HttpRequestType.HTTP_POST, namevaluepair,
								volley_AccessCode);
						return;
					}
					String string = getResources().getString(
							R.string.successfulllogin);
					if (langues.equals("tr")) {
						string = getResources().getString(
								R.string.successfulllogin_tr);
					}

					// "startactivity" makes returnDialogCall move on once the user answers the
					// dialog.
					showAlerDialog(contex, string, "startactivity");

				} else if (result.contains("Invalid")) {
					String string = getResources()
							.getString(R.string.invaliduser);
					if (langues.equals("tr")) {
						string = getResources().getString(
								R.string.invaliduser_tr);
					}
					showAlerDialog(contex, string, "not_startactivity");
				}
			} 
			
		}

		/**
		 * Same as the outer showAlerDialog, but uses the Activity this task was built with.
		 */
		public void showAlerDialog(Activity context, String result,
				String functiontype) {
			CustomizeDialog customizeDialog = new CustomizeDialog(context,
					functiontype);
			customizeDialog.setTitle("SuprCall");
			customizeDialog.setMessage(result);
			customizeDialog.show();
		}

		/**
		 * Posts data, passcode and phnNum as a form to WebserviceLink.baseURL, reads the whole
		 * body as UTF-8, parses it as JSON and returns its "msg". For example,
		 * {"msg":"Successfull"} returns "Successfull". Any caught failure returns the sentinel
		 * "UnknownHostException".
		 */
		public String serverComEnterSupercall(String data, String accessCode,
				String phonNumber) {
			HttpClient httpclient;
			List<NameValuePair> nameValuePairs;
			HttpPost httppost;
			String page = "UnknownHostException";

			try {
				httpclient = new DefaultHttpClient();

				httppost = new HttpPost(WebserviceLink.baseURL);
				nameValuePairs = new ArrayList<NameValuePair>(3);

				nameValuePairs.add(new BasicNameValuePair("data", data));
				nameValuePairs.add(new BasicNameValuePair("passcode", accessCode));
				nameValuePairs.add(new BasicNameValuePair("phnNum", phonNumber));
				
				new BasicResponseHandler();
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse response = httpclient.execute(httppost);
				InputStream ips = response.getEntity().getContent();
				BufferedReader buf = new BufferedReader(new InputStreamReader(
						ips, "UTF-8"));
				int status = response.getStatusLine().getStatusCode();
				StringBuilder sb = new StringBuilder();
				String s;
				// Lines are joined without separators, which still leaves valid JSON.
				while (true) {
					s = buf.readLine();
					if (s == null)
						break;
					sb.append(s);

				}
				buf.close();
				ips.close();
				String serverResponse = sb.toString();
				System.out.println("RESPONSE " + sb.toString());
				JSONObject jsonobj = new JSONObject(serverResponse);

				// getString throws JSONException when "msg" is missing, and the catch below turns
				// that into the sentinel.
				page = jsonobj.getString("msg");
				Log.e("response", page);

			} catch (ClientProtocolException e) {
				return "UnknownHostException";
			} catch (UnknownHostException e) {
				return "UnknownHostException";
			} catch (IOException e) {
				return "UnknownHostException";
			} catch (JSONException e) {
				return "UnknownHostException";
			}

			return page;
		}

		/**
		 * Posts data, countryCode, phnNum and ver as a form and returns the JSON "msg". The
		 * finally block shuts down the connection manager on every path, including the early
		 * returns in the catches.
		 */
		public String serverComNocode(String data, String conCode, String num,
				String ver) {
			HttpClient httpclient = null;
			List<NameValuePair> nameValuePairs;
			HttpPost httppost;
			String page = "UnknownHostException";

			try {
				httpclient = new DefaultHttpClient();

				httppost = new HttpPost(WebserviceLink.baseURL);
				nameValuePairs = new ArrayList<NameValuePair>(4);

				nameValuePairs.add(new BasicNameValuePair("data", data));
				nameValuePairs.add(new BasicNameValuePair("countryCode", conCode));
				nameValuePairs.add(new BasicNameValuePair("phnNum", num));
				nameValuePairs.add(new BasicNameValuePair("ver", ver));

				new BasicResponseHandler();
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse response = httpclient.execute(httppost);
				InputStream ips = response.getEntity().getContent();
				BufferedReader buf = new BufferedReader(new InputStreamReader(
						ips, "UTF-8"));
				int status = response.getStatusLine().getStatusCode();
				StringBuilder sb = new StringBuilder();
				String s;
				while (true) {
					s = buf.readLine();
					if (s == null)
						break;
					sb.append(s);

				}
				buf.close();
				ips.close();
				String serverResponse = sb.toString();
				System.out.println("RESPONSE " + sb.toString());
				JSONObject jsonobj = new JSONObject(serverResponse);
				System.out.println("jsonobj  jsonobj jsonobj" + jsonobj);
				// "module" is only logged, yet it must be present: a missing key throws
				// JSONException and gives the sentinel.
				String module = jsonobj.getString("module");
				String msg = jsonobj.getString("msg");

				Log.v("module ", module + " " + msg);
				page = msg;

			} catch (ClientProtocolException e) {
				return "UnknownHostException";

			} catch (UnknownHostException e) {
				return "UnknownHostException";
			} catch (IOException e) {
				return "UnknownHostException";
			} catch (JSONException e) {
				return "UnknownHostException";
			} finally {
				// Also runs after a catch block has returned, because finally runs on every exit.
				if (httpclient != null) {
					httpclient.getConnectionManager().shutdown();
				}
			}
			return page;
		}



	}
	
	/**
	 * Fades an image in only the first time its URI finishes loading with this listener; a second
	 * load of the same URI shows it without animation. The list is synchronized, so concurrent
	 * contains and add calls keep it consistent.
	 */
	private class AnimateFirstDisplayListener extends
	SimpleImageLoadingListener {

final List<String> displayedImages = Collections
.synchronizedList(new LinkedList<String>());

@Override
public void onLoadingComplete(String imageUri, View view,
		Bitmap loadedImage) {
	if (loadedImage != null) {
		ImageView imageView = (ImageView) view;
		boolean firstDisplay = !displayedImages.contains(imageUri);
		if (firstDisplay) {
			// 500 ms fade.
			FadeInBitmapDisplayer.animate(imageView, 500);
			displayedImages.add(imageUri);
		}
	}
}
}

	/**
	 * Dims a view while it is pressed and restores it on release; returning false leaves the event
	 * to the view, so its click listener still fires.
	 */
	public class PressedStateOnTouchListener implements View.OnTouchListener {

		private float mAlphaNormal;
		
		PressedStateOnTouchListener(float alphaNormal) {
			mAlphaNormal = alphaNormal;
		}

		public boolean onTouch(View theView, MotionEvent motionEvent) {

			switch (motionEvent.getAction()) {
			
			case MotionEvent.ACTION_DOWN:
				// The pressed alpha is half of the starting alpha, for example 1.0 becomes 0.5.
				theView.setAlpha(mAlphaNormal / 2);
				break;
				
			case MotionEvent.ACTION_UP:
				theView.setAlpha(mAlphaNormal);
				break;
				
			default:
				break;
			}
			return false;
		}
	}

	/**
	 * Handles only the volley_AccessCode reply. It reads the "Profile Details" object, passes text
	 * fields through IncomingCallActivity.latinString, writes preferences and inserts a user table
	 * row. Any exception skips the rest of the block silently, but ImageAsyncTask still runs.
	 */
	@Override
	public void onVolleyResponse(JSONObject response, int requestCode) {

		if (requestCode == volley_AccessCode) {
			try {
				// getJSONObject throws when the key is absent, which jumps straight to the catch;
				// optString below returns "" for missing fields instead.
				JSONObject postedProfileDetws = response
						.getJSONObject("Profile Details");

				String fname = IncomingCallActivity.latinString(postedProfileDetws
						.optString("First Name"));
				sharePreferenceClass.setValue_string("Guid",
						postedProfileDetws.optString("guid"));

				String lname = IncomingCallActivity.latinString(postedProfileDetws
						.optString("Last Name"));
				String occupation = IncomingCallActivity.latinString(postedProfileDetws
						.optString("Occupation"));
				String company = IncomingCallActivity.latinString(postedProfileDetws
						.optString("Company"));

				String education = IncomingCallActivity.latinString(postedProfileDetws
						.optString("Education"));

				String gender = postedProfileDetws.optString("Gender");
				gender = IncomingCallActivity.latinString(gender);
				System.out.println("genderrr" + gender);
				String photo = postedProfileDetws.optString("Photo");
				// This saved URL is what ImageAsyncTask later downloads.
				sharePreferenceClass.setValue_string("photo_path", photo);

				ImageLoader imageLoader = ImageLoader.getInstance();
				AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.cacheInMemory(true).cacheOnDisc(true)
						.considerExifParams(true).build();

				String age = postedProfileDetws.optString("Age");
				sharePreferenceClass.setValue_string("user_age", age);
				String aboutMe = IncomingCallActivity.latinString(postedProfileDetws
						.optString("About Me"));
				String location = IncomingCallActivity.latinString(postedProfileDetws
						.optString("Location"));
				String email = postedProfileDetws.optString("Email");

				String Longitud = sharePreferenceClass
						.getValue_string(otherStaticValue.Longitud);
				String Latitud = sharePreferenceClass
						.getValue_string(otherStaticValue.Latitud);
				String KEY_countryCode = sharePreferenceClass
						.getValue_string(otherStaticValue.countryCode);
				String KEY_passCode = sharePreferenceClass
						.getValue_string(otherStaticValue.passcode);
				
				String mobilenumber = sharePreferenceClass
						.getValue_string(otherStaticValue.mobile);

				sharePreferenceClass.setValue_string("name_new_push", fname
						+ " " + lname);
				sharePreferenceClass.setValue_string("phone_new",
						mobilenumber);
				sharePreferenceClass.setValue_string("location_new_push",
						location);

				ContentValues contentvalue = new ContentValues();
				contentvalue.put("mobileNo", mobilenumber);
				contentvalue.put("countryCode", KEY_countryCode);
				contentvalue.put("passCode", KEY_passCode);
				contentvalue.put("firstName", fname);
				contentvalue.put("lastName", lname);
				contentvalue.put("occupation", occupation);
				contentvalue.put("company", company);

				// The value "no" marks an unset optional field: its column and its "yes" flag are
				// both left out. Education "no" adds neither column; Gender "Male" adds gender and
				// genderOptions = "yes".
				if (!education.equals("no")) {
					contentvalue.put("education", education);
					contentvalue.put("educationOptions", "yes");
				}

				if (!gender.equals("no")) {
					contentvalue.put("gender", gender);
					contentvalue.put("genderOptions", "yes");
				}
				if (!age.equals("no")) {
					contentvalue.put("age", age);
					contentvalue.put("ageOptions", "yes");
				}
				if (!location.equals("no")) {
					contentvalue.put("location", location);
					contentvalue.put("locationOptions", "yes");
				}
				if (!aboutMe.equals("no")) {
					contentvalue.put("aboutMe", aboutMe);
					contentvalue.put("aboutOptions", "yes");

				}
				// Coordinates come from preferences, not from the reply, and the longitude is
				// stored under the column "langitude".
				contentvalue.put("langitude", Longitud);
				contentvalue.put("latitude", Latitud);
				contentvalue.put("status", "Active");

				Calendar c = Calendar.getInstance();
				// Creation and modification are stamped with the same epoch-millisecond string.
				String secondInstring = String.valueOf(c.getTimeInMillis());
				contentvalue.put("createdDate", secondInstring);
				contentvalue.put("modifiedDate", secondInstring);

				Boolean inserted = databasehandler.insertUsertable(contentvalue);// insert
																			// usertable
																			// data
				System.out.println("HAS INSERTED? " + inserted);
				// The saved-profile flags are written only when the insert reports success.
				// userName joins the trimmed names with no space, so "Ana " and "Lee" give
				// "AnaLee".
				if (inserted) {
					String username_push = fname.trim() + lname.trim();

					sharePreferenceClass.setValue_string(
							otherStaticValue.saveprofile, "yes");
					sharePreferenceClass.setValue_string(
							otherStaticValue.userName, username_push.trim());
					sharePreferenceClass.setValue_string(
							otherStaticValue.saveprofileTOLocal, "yes");

					sharePreferenceClass.setValue_string("email", email);

				}
			} catch (Exception e) {

			}

			// Started after the try block, so it runs whether or not parsing and insertion
			// succeeded.
			new ImageAsyncTask().execute();
		}
	}

	ImageDownloader imageDownloader_fc;

	/**
	 * Downloads the saved photo via ImageDownloader.loadimage off the UI thread and stores the
	 * returned path in the user table's photo column. Back on the UI thread it sets the login
	 * state, dismisses the activity's dialog, opens ContactActivity, hides the keyboard and starts
	 * RecentCallService.
	 */
	class ImageAsyncTask extends AsyncTask<Void, Void, Void> {

		

		protected Void doInBackground(Void... params) {
			String filePath = imageDownloader_fc
					.loadimage(sharePreferenceClass
							.getValue_string("photo_path"));
			System.out.println("filePath in passcode" + filePath);
			
			ImageLoader imageLoader = ImageLoader.getInstance();
			AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisc(true)
					.considerExifParams(true).build();


			File file = new File(filePath);
		
			ContentValues contentvalue = new ContentValues();
			contentvalue.put("photo", filePath);
			databasehandler.updateUsertable(contentvalue);// update
			return null;

		}
		protected void onPostExecute(Void par) {
			super.onPostExecute(par);
			// Set here as well, because the registered-user path never passes through
			// returnDialogCall.
			sharePreferenceClass.setValue_string(otherStaticValue.loginstate,"yes");
			
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			{

				Intent contactIntent = new Intent(AccessCodeActivity.this,ContactActivity.class);
				startActivity(contactIntent);
				finish();

				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(AccessCodeActivity_accesscose_edt
						.getWindowToken(), 0);

				Intent servIntent = new Intent(AccessCodeActivity.this,
						RecentCallService.class);
				// The service is started after ContactActivity is launched and this screen has
				// been asked to finish.
				startService(servIntent);
			}

		}

	}
}
