/*
 * Shows one app user's profile and offers a call. onCreate fills the name and number from the
 * extras. It then shows the profile stored under the national form of "number", or runs
 * ProfileAsync when none is stored. ProfileAsync posts usercontacts, stores every subscriber in
 * the answer, and calls showProfile back on the main thread. showProfile reads the table again, so
 * if the request fails or nothing matches, the profile fields stay empty. The call button opens
 * CustomizeDialogForCall while clickCount is 0, and returnDiaCall stores the confirmed number and
 * dials it.
 */
package com.elrilin.suprcall.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrilin.suprcall.ContactActivity;
import com.elrilin.suprcall.ImageDownloader;
import com.elrilin.suprcall.LanguesCheckClass;
import com.elrilin.suprcall.R;
import com.elrilin.suprcall.SharePreferenceClass;
import com.elrilin.suprcall.WebserviceLink;
import com.elrilin.suprcall.base.BaseActivity;
import com.elrilin.suprcall.db.databasehandler;
import com.elrilin.suprcall.otherStaticValue;
import com.elrilin.suprcall.otherstaticfunction;
import com.elrilin.suprcall.widget.CustomizeDialogForCall;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One app user's profile (extras "number", "name", "callNumber"), from the stored profile or, when
 * none is stored, from the server's usercontacts answer, stored first as CustomDialogView does.
 */
public class ContactList_profile extends BaseActivity implements CustomizeDialogForCall.PushCallResponce {

	/** Guards against opening the call dialog twice; the dialog's buttons set it back to 0. */
	public static int clickCount = 0;

	/**
	 * number is the national form used as the profile key; callNumber is the form shown and
	 * dialled.
	 */
	String number, callNumber;
	databasehandler databasehandler;
	SharePreferenceClass sharePreferenceClass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_profile);
		databasehandler = new databasehandler(this);
		sharePreferenceClass = new SharePreferenceClass(this);
		callNumber = getIntent().getStringExtra("callNumber");
		// For example, "+90 555 123 4567" gives "5551234567", the same form as the server's "Phone
		// Number" stored in mobileNo.
		number = ContactActivity.nationalNumber(getIntent().getStringExtra("number"));
		((TextView) findViewById(R.id.popoff_name_txt)).setText(getIntent().getStringExtra("name"));
		((TextView) findViewById(R.id.popoff_phone_txt)).setText(callNumber);

		Button callButton = (Button) findViewById(R.id.profile_call_btn);
		if (new LanguesCheckClass(this).GetCurrentLangues().equals("tr"))
			callButton.setText(R.string.call_tr);
		callButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// clickCount is static, so this guard is shared by every instance of the screen.
				if (clickCount == 0) {
					clickCount++;
					CustomizeDialogForCall dialog = new CustomizeDialogForCall(ContactList_profile.this, callNumber);
					dialog.setTitle(callNumber);
					dialog.show();
				}
			}
		});

		// An empty map means nothing is stored under this key, so the server is asked.
		if (databasehandler.getContactProfile(number).size() > 0) {
			showProfile();
		} else {
			// params[0] is the user's own stored mobile, which reads "no" when unset; params[1] is
			// the national number, sent as "list".
			new ProfileAsync().execute(sharePreferenceClass.getValue_string(otherStaticValue.mobile), number);
		}
	}

	void showProfile() {
		HashMap<String, String> profile = databasehandler.getContactProfile(number);
		// Checked again because after ProfileAsync the server may have returned no match, and the
		// views are then left untouched.
		if (profile.size() > 0) {
			ImageView image = (ImageView) findViewById(R.id.popoff_image_view);
			// "photo" holds a local path from ImageDownloader or "no"; returnBitmap falls back to
			// the default picture.
			image.setImageBitmap(otherstaticfunction.returnBitmap(profile.get("photo"), image));
			((TextView) findViewById(R.id.popoff_occu_txt)).setText(profile.get("occupation"));
			((TextView) findViewById(R.id.popoff_company_txt)).setText(profile.get("company"));
			// The location follows the user's own option, as in the profile popup.
			if ("yes".equals(databasehandler.returnUserOptionField().get("locationOptions")))
				((TextView) findViewById(R.id.popoff_location_txt)).setText(profile.get("location"));
		}
	}

	/** usercontacts for (userNum, list); each subscriber is stored in the row form CustomDialogView writes. */
	class ProfileAsync extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			try {
				List<NameValuePair> namevaluepair = new ArrayList<NameValuePair>();
				namevaluepair.add(new BasicNameValuePair("data", "usercontacts"));
				namevaluepair.add(new BasicNameValuePair("userNum", params[0]));
				namevaluepair.add(new BasicNameValuePair("list", params[1]));
				namevaluepair.add(new BasicNameValuePair("name", "superCall"));
				HttpPost httpPost = new HttpPost(WebserviceLink.baseURL);
				httpPost.setEntity(new UrlEncodedFormEntity(namevaluepair));
				String page = new DefaultHttpClient().execute(httpPost, new BasicResponseHandler());
				// The value is read as a string and parsed again as an array. A missing key or
				// another shape throws JSONException, which ends the loop; rows written before
				// that stay stored.
				JSONArray jsArr = new JSONArray(new JSONObject(page).getString("Registered Subscriber"));
				for (int i = 0; i < jsArr.length(); i++) {
					JSONObject subscriber = jsArr.getJSONObject(i);
					String numberServer = subscriber.optString("Phone Number");
					String countryCode = subscriber.optString("Country Code");
					String name = subscriber.optString("Name");
					// For example, the name "a b c" gives firstName "A-a b c" and lastName "c". A
					// one-word name gives an empty lastName.
					String[] names = name.split(" ");
					// A missing photo defaults to "no" and is not fetched. A failed download also
					// yields "no".
					String photo = subscriber.optString("Photo", "no");
					if (!photo.equalsIgnoreCase("no"))
						photo = new ImageDownloader(ContactList_profile.this).loadimage(photo);
					// For example, code "90" and number "5551234567" give "+905551234567". trim
					// removes only outer spaces.
					String contactTblNo = ("+" + countryCode + numberServer).trim();
					ContentValues contentvalue = new ContentValues();
					contentvalue.put("mobileNo", numberServer);
					contentvalue.put("ContactTblNo", contactTblNo);
					contentvalue.put("CountryCode", countryCode);
					contentvalue.put("firstName", names[0].toUpperCase(Locale.ENGLISH) + "-" + name);
					contentvalue.put("lastName", names.length > 1 ? names[names.length - 1] : "");
					// The profile key is "sup" plus the number with every space removed.
					contentvalue.put("KEY_pushprofile", ("sup" + numberServer).replace(" ", ""));
					contentvalue.put("photo", photo);
					contentvalue.put("occupation", subscriber.optString("Occupation"));
					contentvalue.put("company", subscriber.optString("Company"));
					contentvalue.put("education", subscriber.optString("Education"));
					contentvalue.put("gender", subscriber.optString("Gender"));
					contentvalue.put("age", subscriber.optString("Age"));
					contentvalue.put("location", subscriber.optString("Location"));
					contentvalue.put("aboutMe", subscriber.optString("About Me"));
					contentvalue.put("supercall_user", "yes");
					// contactTblNo is passed alongside the values as the row's number. Each
					// subscriber is written as soon as it is read.
					databasehandler.insertContacttable(contentvalue, contactTblNo);
				}
			} catch (IOException | JSONException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread, where the views may be changed.
			showProfile();
		}
	}

	@Override
	public void returnDiaCall(String action, String sender) {
		// Stored under its own key, separate from the one ContactActivity writes.
		sharePreferenceClass.setValue_string(otherStaticValue.dialPhone_id_incontactprofile, sender);
		startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + sender)));
	}

	@Override
	public void returnDiaCancel(String action) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks this screen as in front while it is resumed; onPause clears the mark.
		sharePreferenceClass.setValue_string(otherStaticValue.ActivityStateConDetail, "yes");
	}

	@Override
	protected void onPause() {
		super.onPause();
		sharePreferenceClass.setValue_string(otherStaticValue.ActivityStateConDetail, "no");
	}
}
