/*
 * Shows the splash layout, then sends the user to the right first screen once an AsyncTask
 * finishes. The task does nothing in the background, so onPostExecute runs almost at once: it
 * stores fixed coordinates, then opens ContactActivity, the profile setup screen or MainActivity,
 * depending on the login and saved-profile flags in preferences.
 */
package com.elrilin.suprcall.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ProgressBar;

import com.elrilin.suprcall.ContactActivity;
import com.elrilin.suprcall.R;
import com.elrilin.suprcall.SharePreferenceClass;
import com.elrilin.suprcall.UncaughtExceptionReporter;
import com.elrilin.suprcall.base.BaseActivity;
import com.elrilin.suprcall.otherStaticValue;

public class SplashScreenActivity extends BaseActivity {
	ProgressBar splash_progressbar;
	SharePreferenceClass sharePreferenceClass;
	/**
	 * Public and static, so the value is shared across the whole process; onCreate sets it to true
	 * on every launch.
	 */
	public static boolean RecentCallLoading = true;
	asyncTaskHelper asyncTaskHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);
        // Installs the reporter as the default handler for uncaught exceptions on every thread in
        // the process, not only this screen.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionReporter(SplashScreenActivity.this)) ;
		splash_progressbar = (ProgressBar) findViewById(R.id.splash_progressbar);
		asyncTaskHelper=new asyncTaskHelper(SplashScreenActivity.this);
		asyncTaskHelper.execute();
		RecentCallLoading = true;

	}

	public class asyncTaskHelper extends AsyncTask<Void , Void , Void>{

		Context contex;
		public asyncTaskHelper(Context context) {
			super();
			contex=context;
			// Assigns the enclosing activity's field, which onPostExecute later reads.
			sharePreferenceClass = new SharePreferenceClass(contex);
		}


		@Override
		protected void onPreExecute() {


		}

		@Override
		protected void onPostExecute(Void result) {
			// Overwrites the stored longitude and latitude with the same constants on every
			// launch.
			sharePreferenceClass.setValue_string(otherStaticValue.Longitud,
					String.valueOf(88.4334248));
			sharePreferenceClass.setValue_string(otherStaticValue.Latitud,
					String.valueOf(22.5748514));
			Intent intent;
			// Only "yes", in any letter case, counts as logged in; any other stored value routes
			// to MainActivity.
			if(sharePreferenceClass.getValue_string(otherStaticValue.loginstate).equalsIgnoreCase("yes")){
				if (sharePreferenceClass.getValue_string(otherStaticValue.saveprofile)
						.equalsIgnoreCase("yes")) {
					intent = new Intent(SplashScreenActivity.this,
							ContactActivity.class);
					startActivity(intent);
				} else {
					intent = new Intent(SplashScreenActivity.this,
							profileSetuptoServerActivity.class);
					startActivity(intent);
				}
			}else{



				intent =new Intent(SplashScreenActivity.this, MainActivity.class);
				startActivity(intent);
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			return null;
		}

	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
