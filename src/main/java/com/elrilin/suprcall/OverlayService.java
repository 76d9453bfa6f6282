/*
 * Shows a full-screen system overlay with details about a phone number while the service runs.
 * onCreate reads the number, id, caller name and last call date from the static
 * ContactActivity.contact_instance. It looks up a stored profile for that number in the local
 * database, fills the about_us layout and adds it to the WindowManager. onDestroy removes that
 * view and clears contact_instance.m_newMessage, so a new number must be set before the next start
 * shows anything. Nothing visible happens unless contact_instance and its m_newMessage are both
 * non-null when the service is created.
 */
package com.elrilin.suprcall;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrilin.suprcall.db.databasehandler;

import java.util.HashMap;

public class OverlayService extends Service
{
	/**
	 * Root of the inflated layout. It stays null when onCreate skips the overlay, which is how
	 * onDestroy knows whether a view was added.
	 */
	RelativeLayout overlay;
	/**
	 * Replaced in onCreate by contact_instance.m_optHashMap; its locationOptions entry decides
	 * whether location text is shown.
	 */
	HashMap<String, String> optHashMap = new HashMap<String, String>();
	ImageView popoff_image_view;
	String phone_number,phone_id,incommingUsername,lastcalldateofthisnumber;
	String userNumber;
	TextView popoff_name_txt,popoff_phone_txt,popoff_date_txt,popoff_occu_txt,popoff_company_txt;
	TextView popoff_location_txt;
	ImageDownloader imageDownloader;
	databasehandler databasehandler;
	Button popof_cross_btn;
	SharePreferenceClass sharePreferenceClass;
	
    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null means clients cannot bind; the service is only started and stopped.
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Both checks guard the reads below. Without a pending number there is nothing to show and
        // no view is added.
        if(ContactActivity.contact_instance != null && ContactActivity.contact_instance.m_newMessage != null)
        {
	        overlay = (RelativeLayout) ((LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.about_us, null);
	        
	        if(ContactActivity.contact_instance != null)
	        {
	        	phone_number= ContactActivity.contact_instance.m_newMessage;
		        phone_id= ContactActivity.contact_instance.m_id;
		        incommingUsername= ContactActivity.contact_instance.m_incommingUsername;
		        lastcalldateofthisnumber= ContactActivity.contact_instance.m_lastcalldateofthisnumber;
		        Log.e("lastcalldateofthisnumber", lastcalldateofthisnumber);
		        
		        sharePreferenceClass = new SharePreferenceClass(getApplicationContext());
		        databasehandler = new databasehandler(getApplicationContext());
		        imageDownloader = new ImageDownloader(getApplicationContext());
		    	userNumber = sharePreferenceClass.getValue_string(otherStaticValue.mobile);
		    	
		    	optHashMap = ContactActivity.contact_instance.m_optHashMap;
	        }
	    	
	    	popof_cross_btn =(Button) overlay.findViewById(R.id.popof_cross_btn);
	    	popof_cross_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
				}
			});
	    	
	    	popoff_name_txt =(TextView) overlay.findViewById(R.id.popoff_name_txt);
	    	popoff_phone_txt =(TextView) overlay.findViewById(R.id.popoff_phone_txt);
	    	popoff_date_txt =(TextView) overlay.findViewById(R.id.popoff_date_txt);
	    	// The date and phone number are set from the activity's values whether or not a
	    	// profile row exists.
	    	popoff_date_txt.setText(lastcalldateofthisnumber);
	    	popoff_occu_txt =(TextView) overlay.findViewById(R.id.popoff_occu_txt);
	    	popoff_company_txt =(TextView) overlay.findViewById(R.id.popoff_company_txt);
	    	
	    	popoff_location_txt =(TextView) overlay.findViewById(R.id.popoff_location_txt);
	    	popoff_image_view =(ImageView) overlay.findViewById(R.id.popoff_image_view);
	    	
	    	popoff_phone_txt.setText(phone_number);
	    	
	    	
	    	String fname="",lname="",location="",occupation="",company="",photo="";
	    	 HashMap<String,String> contactProfDetail ;
			 contactProfDetail=	databasehandler.getContactProfile(phone_number);
			 String KEY_locationOptions = optHashMap.get("locationOptions");
			 // An empty profile map leaves the name, company, occupation, location and photo at
			 // their layout defaults.
			 if(contactProfDetail.size()>0)
			 {
				 photo= contactProfDetail.get("photo");
				 Log.v("CustDiallogPhoto", photo);
				 Bitmap bitmap = otherstaticfunction.returnBitmap(photo, popoff_image_view);
				 popoff_image_view.setImageBitmap(bitmap);
				  fname = contactProfDetail.get("firstName");
				  lname= contactProfDetail.get("lastName");
				  location = contactProfDetail.get("location");
    			  occupation = contactProfDetail.get("occupation");
    			  company = contactProfDetail.get("company");
    			  
    
    				popoff_name_txt.setText(fname);
    				popoff_company_txt.setText(company);
    				popoff_occu_txt.setText(occupation);
    				// location is shown only when the contact allows it
    				if(KEY_locationOptions.equals("yes"))
    					popoff_location_txt.setText(location);
    				else
    					popoff_location_txt.setText("");
    				
			 }
			 
	        // MATCH_PARENT in both directions, and FLAG_NOT_FOCUSABLE so key input stays with the
	        // app below.
	        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
	        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
	        // Adding the view makes it visible at once, and it stays until onDestroy removes it.
	        wm.addView(overlay, params);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if(overlay != null)
        {
            WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
            wm.removeView(overlay);
            // Clearing the pending number makes a later onCreate skip the overlay until
            // ContactActivity sets a new one.
            ContactActivity.contact_instance.m_newMessage = null;
            
        }
    }   
}
