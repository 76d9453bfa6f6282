/*
 * save gathers the step-one extras, the five edits and stored preferences into the params field
 * and posts them. onVolleyResponse then reads the same params back into the local subscriber row,
 * so the row holds exactly what was sent. FIELDS, OPTIONS, fieldEdits and optionChecks are
 * parallel arrays: index i names one column, its edit, its option column and its checkbox. pd is
 * created in save and dismissed in onVolleyResponse, so a response must always follow a save.
 */
package com.elrilin.suprcall.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.elrilin.suprcall.ContactActivity;
import com.elrilin.suprcall.R;
import com.elrilin.suprcall.SharePreferenceClass;
import com.elrilin.suprcall.db.databasehandler;
import com.elrilin.suprcall.otherStaticValue;
import com.elrilin.utils.VolleyForAll;
import com.elrilin.utils.VolleyOnResponseListener;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Profile setup, step two: the subscriber fields step one (profileSetuptoServerActivity) does not
 * ask for, each with its show/hide option. Save sends the whole profile with its picture to the
 * server, stores it as the user's own profile row and opens the contact list.
 */
public class ExtraFildMyOrFbSetupActivity extends Activity implements VolleyOnResponseListener {
	/** The subscriber columns (and server fields) of this screen, in layout order, with their *Options columns. */
	static final String[] FIELDS = { "education", "gender", "age", "location", "aboutMe" };
	/**
	 * Must keep the length and order of FIELDS, because every loop walks both arrays with one
	 * index.
	 */
	static final String[] OPTIONS = { "educationOptions", "genderOptions", "ageOptions", "locationOptions", "aboutOptions" };

	EditText[] fieldEdits;
	CheckBox[] optionChecks;
	SharePreferenceClass sharePreferenceClass;
	ProgressDialog pd;
	/**
	 * A field rather than a local because the response handler needs the posted values. A later
	 * save overwrites the same keys.
	 */
	HashMap<String, String> params = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.extrafield_setup);
		sharePreferenceClass = new SharePreferenceClass(this);
		// Order must follow FIELDS: index 2 is the age edit and index 4 the about-me edit.
		fieldEdits = new EditText[] { (EditText) findViewById(R.id.extrafield_education_edt),
				(EditText) findViewById(R.id.extrafield_gender_edt), (EditText) findViewById(R.id.extrafield_age_edt),
				(EditText) findViewById(R.id.extrafield_location_edt), (EditText) findViewById(R.id.extrafield_aboutme_edt) };
		optionChecks = new CheckBox[] { (CheckBox) findViewById(R.id.extrafield_education_chk),
				(CheckBox) findViewById(R.id.extrafield_gender_chk), (CheckBox) findViewById(R.id.extrafield_age_chk),
				(CheckBox) findViewById(R.id.extrafield_location_chk), (CheckBox) findViewById(R.id.extrafield_aboutme_chk) };

		Intent intent = getIntent();
		// Step one adds these extras only after a Facebook load; otherwise the edits start empty.
		if ("yes".equals(intent.getStringExtra("fblogin"))) {
			// Facebook's values in FIELDS order; "no" marks one Facebook did not give.
			String[] fb = { intent.getStringExtra("education"), intent.getStringExtra("gender"),
					ageOf(intent.getStringExtra("birthday")), intent.getStringExtra("hometown"), intent.getStringExtra("bio") };
			for (int i = 0; i < fb.length; i++) {
				if (!"no".equals(fb[i])) {
					fieldEdits[i].setText(fb[i]);
				}
			}
		}
		findViewById(R.id.extrafield_save_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
	}

	/**
	 * Facebook's birthday ("MM/DD/YYYY", "MM/DD" or "YYYY") as an age in years, or "no" when it
	 * has no year.
	 */
	static String ageOf(String birthday) {
		// Example: "no", which step one sends when there is no birthday, has a two-character last
		// part, so the result is "no". The same happens for "MM/DD".
		String[] parts = birthday.split("/");
		String year = parts[parts.length - 1];
		if (year.length() != 4) {
			return "no";
		}
		Calendar now = Calendar.getInstance();
		// A bare "YYYY" gives just this difference, since the check below needs all three parts.
		int age = now.get(Calendar.YEAR) - Integer.parseInt(year);
		// One year less while this year's birthday is still to come.
		if (parts.length == 3 && (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH)
				< Integer.parseInt(parts[0]) * 100 + Integer.parseInt(parts[1])) {
			// Month and day compare as month * 100 + day. A birthday with 3 and 15 gives 315; on
			// the tenth of February today is 210, which is below it, so a year comes off.
			age--;
		}
		return String.valueOf(age);
	}

	/** Posts the profile with its picture (action "profilesave"); onVolleyResponse goes on. */
	void save() {
		Intent intent = getIntent();
		params.put("data", "profilesave");
		params.put("phnNum", sharePreferenceClass.getValue_string(otherStaticValue.mobile));
		params.put("countryCode", sharePreferenceClass.getValue_string(otherStaticValue.countryCode));
		params.put("firstName", intent.getStringExtra("firstName"));
		params.put("lastName", intent.getStringExtra("lastName"));
		// Step one's extra keys "ocupation" and "companyName" map to the server names occupation
		// and company.
		params.put("occupation", intent.getStringExtra("ocupation"));
		params.put("company", intent.getStringExtra("companyName"));
		for (int i = 0; i < FIELDS.length; i++) {
			// Trimmed first, so an edit holding only spaces is sent as "no".
			String value = fieldEdits[i].getText().toString().trim();
			// "no" marks a field never given, as the server's profileDetails answers it.
			params.put(FIELDS[i], value.length() > 0 ? value : "no");
		}
		params.put("email", sharePreferenceClass.getValue_string("email"));
		try {
			// The whole picture file is read into memory and sent as one Base64 value. NO_WRAP
			// keeps line breaks out of it.
			RandomAccessFile file = new RandomAccessFile(intent.getStringExtra("parent_image_path"), "r");
			byte[] bytes = new byte[(int) file.length()];
			file.readFully(bytes);
			file.close();
			params.put("photo", Base64.encodeToString(bytes, Base64.NO_WRAP));
		} catch (IOException e) {
			// On a read failure no photo key is added, but a photo from an earlier save stays in
			// params.
			e.printStackTrace();
		}
		// Indeterminate and not cancelable, so the screen is blocked until onVolleyResponse
		// dismisses it.
		pd = ProgressDialog.show(this, "Please Wait", "Loading on progress", true, false);
		new VolleyForAll(this, this).volleyToNetwork(getResources().getString(R.string.suprcall_base_url),
				VolleyForAll.HttpRequestType.HTTP_POST, params, 1);
	}

	/**
	 * Once the server has the profile, stores it as the user's own subscriber row the way
	 * AccessCodeActivity stores an imported one, closes the setup screens and opens the contacts.
	 * Without an answer the screen stays for another try.
	 */
	@Override
	public void onVolleyResponse(JSONObject response, int requestCode) {
		pd.dismiss();
		// Any non-null JSON counts as success; its content is not read.
		if (response == null) {
			Toast.makeText(this, "Internet Connection Problem", Toast.LENGTH_LONG).show();
			return;
		}
		ContentValues contentvalue = new ContentValues();
		// Values come from params, so blank fields are stored as "no" just as they were sent.
		contentvalue.put("mobileNo", params.get("phnNum"));
		contentvalue.put("countryCode", params.get("countryCode"));
		contentvalue.put("passCode", sharePreferenceClass.getValue_string(otherStaticValue.passcode));
		contentvalue.put("firstName", params.get("firstName"));
		contentvalue.put("lastName", params.get("lastName"));
		contentvalue.put("occupation", params.get("occupation"));
		contentvalue.put("company", params.get("company"));
		for (int i = 0; i < FIELDS.length; i++) {
			contentvalue.put(FIELDS[i], params.get(FIELDS[i]));
			// A checked box stores "yes" in the paired *Options column.
			contentvalue.put(OPTIONS[i], optionChecks[i].isChecked() ? "yes" : "no");
		}
		// The row keeps the local file path, not the Base64 sent to the server. MyProfileActivity
		// loads the picture from this column.
		contentvalue.put("photo", getIntent().getStringExtra("parent_image_path"));
		contentvalue.put("langitude", sharePreferenceClass.getValue_string(otherStaticValue.Longitud));
		contentvalue.put("latitude", sharePreferenceClass.getValue_string(otherStaticValue.Latitud));
		contentvalue.put("status", "Active");
		// Inserts the row, or replaces it if an earlier run stored one.
		new databasehandler(this).updateUsertable(contentvalue);

		sharePreferenceClass.setValue_string(otherStaticValue.saveprofile, "yes");
		sharePreferenceClass.setValue_string(otherStaticValue.saveprofileToServer, "yes");
		sharePreferenceClass.setValue_string(otherStaticValue.saveprofileTOLocal, "yes");
		// Example: first name " Ann " and last name "Lee" are trimmed and joined with no space,
		// giving "AnnLee".
		sharePreferenceClass.setValue_string(otherStaticValue.userName,
				(params.get("firstName").trim() + params.get("lastName").trim()).trim());
		// Finishes the setup screens still open (step one and any earlier one listening).
		sendBroadcast(new Intent("close"));
		// ContactActivity is started before this step finishes itself.
		startActivity(new Intent(this, ContactActivity.class));
		finish();
	}
}
