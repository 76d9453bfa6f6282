/*
 * Shows the installed package's version name as "Version <name>" in a single text view.
 */
package com.elrilin.suprcall.ui;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.elrilin.suprcall.R;

public class AboutUs extends Activity {
    TextView versionTextView;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       setContentView(R.layout.about_us);
       versionTextView = (TextView) findViewById(R.id.version_txt);
       PackageInfo pinfo = null;
       String appVersion=""; 
	try {
		// Flags 0 asks for basic package info, which already includes versionName.
		pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
	} catch (PackageManager.NameNotFoundException e1) {
		e1.printStackTrace();
	}
      // When the lookup throws, pinfo stays null and appVersion keeps its initial value, so only
      // the prefix shows.
      if(pinfo !=null){
       appVersion = pinfo.versionName;}
       versionTextView.setText("Version "+appVersion);
    }
}
