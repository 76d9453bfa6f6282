/*
 * Shows a two-button dialog that confirms calling a given number. The layout and listeners are set
 * up in the constructor. Back presses and outside taps are ignored, so only Call or Cancel closes
 * it. Call dismisses the dialog, resets ContactList_profile.clickCount, sets the recent_first
 * preference and hands the number to the activity through PushCallResponce. Cancel only dismisses
 * the dialog and resets the counter.
 */
package com.elrilin.suprcall.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.elrilin.suprcall.LazyAdapterOfRecent;
import com.elrilin.suprcall.R;
import com.elrilin.suprcall.SharePreferenceClass;
import com.elrilin.suprcall.ui.ContactList_profile;

import java.util.Locale;

public class CustomizeDialogForCall extends Dialog implements View.OnClickListener
{
	TextView mTitle = null;
	Button OkButton_call;
	Button OkButton_cancel_call;
    View decorView = null;
    String sender;
    Activity activity;
    SharePreferenceClass sharePreferenceClass;
    Context mContext;

    /**
     * Implemented by the activity passed in; returnDiaCall receives the action "call" and the
     * dialed number.
     */
    public interface PushCallResponce{
        void returnDiaCall(String action, String sender);
        void returnDiaCancel(String action);
    }

	public CustomizeDialogForCall(Activity context, String dialnumber)
	{
		super(context);
		activity = context;
		mContext = context;
		sender = dialnumber;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.idialog_forcall);
		decorView = getWindow().getDecorView();
		decorView.setBackgroundResource(android.R.color.transparent);

		mTitle = (TextView) findViewById(R.id.dialogTitle_call);
		
		OkButton_cancel_call = (Button)findViewById(R.id.OkButton_cancel_call);
		OkButton_call = (Button)findViewById(R.id.OkButton_call);

        // The language comes from the device default locale; for "tr" both button labels switch to
        // the Turkish strings.
        String langues = Locale.getDefault().getLanguage();
        setCancelable(false);
        setCanceledOnTouchOutside(false);

		if (langues.equals("tr")) {

			OkButton_call.setText(R.string.call_tr);
			OkButton_cancel_call.setText(R.string.cancel_tr);
		}
		
		OkButton_call.setOnClickListener(this);
		OkButton_cancel_call.setOnClickListener(this);
        sharePreferenceClass = new SharePreferenceClass(mContext);
	}
	
	@Override
	public void onClick(View v)
	{
		if(v==OkButton_call)
		{
			dismiss();
            ContactList_profile.clickCount = 0;
			String formCall = "call" ;
            // The preference is written before the activity callback, so it is already set when
            // returnDiaCall or the fallback runs.
            sharePreferenceClass.setValue_string("recent_first","true");
			// If the activity does not implement PushCallResponce, or returnDiaCall throws, the
			// call falls back to LazyAdapterOfRecent.callNow.
			try{
				((PushCallResponce) activity).returnDiaCall(formCall, sender);
			}catch(Exception e){
				LazyAdapterOfRecent.callNow(sender);
			}
		}
		
		if(v==OkButton_cancel_call)
		{
			dismiss();
            ContactList_profile.clickCount = 0;
		}
	}

    /**
     * Both setTitle overloads also write into the layout's own title view, because the window
     * title bar is removed.
     */
    @Override
    public void setTitle(CharSequence title) {

        super.setTitle(title);

        mTitle.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        mTitle.setText(mContext.getResources().getString(titleId));
    }
	
}
