/*
 * Shows eight tutorial images in a swipeable pager with a dot indicator. It picks the Turkish set
 * when the current language is "tr" and the English set otherwise. An optional "decide" extra sets
 * what the skip button does. Without that extra, skip opens the license screen and closes this
 * one; with it, skip only closes this screen. Back presses are ignored.
 */
package com.elrilin.suprcall.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.elrilin.suprcall.LanguesCheckClass;
import com.elrilin.suprcall.R;
import com.viewpagerindicator.CirclePageIndicator;

public class IntroTips extends Activity{
	Button skipButton;
	Bundle extras;
	LanguesCheckClass languesCheckClass;
	/**
	 * Default language, used until onCreate reads the current one.
	 */
	String langues = "en";
	/**
	 * Stays empty unless the launching intent carries a "decide" extra; the skip button uses it to
	 * choose its target.
	 */
	String decidePage = "";
	
	 private int[] imageArray_en = new int[] { 
			R.drawable.en_1,
			R.drawable.en_2,
			R.drawable.en_3,
			R.drawable.en_4,
			R.drawable.en_5,
			R.drawable.en_6,
			R.drawable.en_7,
			R.drawable.en_8
		 };
	 private int[] imageArray_tr = new int[] { 
				R.drawable.tr_1,
				R.drawable.tr_2,
				R.drawable.tr_3,
				R.drawable.tr_4,
				R.drawable.tr_5,
				R.drawable.tr_6,
				R.drawable.tr_7,
				R.drawable.tr_8 
			 };
	 /**
	  * Replaced in onCreate by one of the two image sets, so its initial zeros are never shown.
	  */
	 private int[] imageArray = new int[8];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.introtips);
		
		skipButton = (Button) findViewById(R.id.skip_btn);
		
		languesCheckClass = new LanguesCheckClass(this);
		langues = languesCheckClass.GetCurrentLangues();
		// Any language other than "tr" falls back to the English images.
		if(langues.equals("tr")){
			imageArray = imageArray_tr;
		}else{
			imageArray = imageArray_en;
		}
		
		extras = getIntent().getExtras();
		if (extras != null) {
			decidePage = extras.getString("decide");
		}
		
		ViewPagerAdapter adapter = new ViewPagerAdapter(this, imageArray);
        ViewPager myPager = (ViewPager) findViewById(R.id.myfivepanelpager);
        myPager.setAdapter(adapter);
        // The tour always starts at the first image.
        myPager.setCurrentItem(0);
        
        CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(myPager);
        
        skipButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// first launch continues to the license screen
				if(decidePage.equals("")){
					Intent i = new Intent(IntroTips.this, LicenseAgreementActivity.class);
					startActivity(i);
					finish();
				}else{
					finish();
				}
				
			}
		});
		
	}
	@Override
    public void onBackPressed() {
    }
}
