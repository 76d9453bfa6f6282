/*
 * Reads the profile map once in onCreate, loads the picture from its "photo" value and fills nine
 * TextViews from parallel arrays of view ids and map keys.
 */
package com.elrilin.suprcall.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrilin.suprcall.R;
import com.elrilin.suprcall.db.databasehandler;
import com.elrilin.suprcall.otherstaticfunction;

import java.util.HashMap;

/**
 * Settings → My profile: the user's own stored profile (the subscriber row) and picture.
 */
public class MyProfileActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_profile);
		HashMap<String, String> profile = new databasehandler(this).getUserProfile();
		ImageView image = (ImageView) findViewById(R.id.my_profile_image);
		// The "photo" column holds a local file path, as ExtraFildMyOrFbSetupActivity stores it.
		image.setImageBitmap(otherstaticfunction.returnBitmap(profile.get("photo"), image));

		int[] ids = { R.id.my_profile_firstname_txt, R.id.my_profile_lastname_txt, R.id.my_profile_occupation_txt,
				R.id.my_profile_company_txt, R.id.my_profile_education_txt, R.id.my_profile_gender_txt,
				R.id.my_profile_age_txt, R.id.my_profile_location_txt, R.id.my_profile_aboutme_txt };
		// Must stay in the same order as ids, because keys[i] fills the view ids[i].
		String[] keys = { "firstName", "lastName", "occupation", "company", "education", "gender", "age",
				"location", "aboutMe" };
		for (int i = 0; i < ids.length; i++) {
			String value = profile.get(keys[i]);
			// "no" marks a field never given.
			((TextView) findViewById(ids[i])).setText("no".equals(value) ? "" : value);
		}
	}
}
