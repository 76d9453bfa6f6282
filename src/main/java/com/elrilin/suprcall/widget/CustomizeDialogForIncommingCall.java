/*
 * Shows a notice about an incoming call with one button that dismisses it. The message is built
 * once in the constructor as username, a space, a localized phrase, a space and the number. The
 * phrase is chosen by whether the device default language is "tr".
 */
package com.elrilin.suprcall.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.elrilin.suprcall.R;
import com.elrilin.suprcall.SharePreferenceClass;

import java.util.Locale;

public class CustomizeDialogForIncommingCall extends Dialog implements
		View.OnClickListener {
	TextView mTitle = null;
	Button OkButton_call;
	View decorView = null;
	String sender;
	Context activity;
	SharePreferenceClass sharePreferenceClass;
	String textformessage;
	Context mContext;

	public CustomizeDialogForIncommingCall(
			Context context, String dialnumber, String username) {
		super(context);
		activity = context;
		mContext = context;
		sender = dialnumber;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.idialogfor_incommingcall);
		decorView = getWindow().getDecorView();
		decorView.setBackgroundResource(android.R.color.transparent);

		// mTitle holds the message text, so setTitle below replaces the built message rather than
		// adding a heading.
		mTitle = (TextView) findViewById(R.id.dialogMessageincomming);

		OkButton_call = (Button) findViewById(R.id.OkButton_call);
		
		String langues = Locale.getDefault().getLanguage();
		if (langues.equals("tr")) {
			OkButton_call.setText(R.string.ok);
			// For example, username "Ali" and number "555" give "Ali", the phrase, then "555". The
			// Turkish branch also relabels the button with R.string.ok.
			textformessage = username+" "+mContext.getResources().getString(R.string.incommingcalldialogtext_tr)+ " " +dialnumber;
			mTitle.setText(textformessage);
		}else{
			textformessage = username+" "+mContext.getResources().getString(R.string.incommingcalldialogtext)+ " " +dialnumber;
			mTitle.setText(textformessage);
		}
		OkButton_call.setOnClickListener(this);

		sharePreferenceClass = new SharePreferenceClass(mContext);
	}

	@Override
	public void onClick(View v) {
		// The single button only dismisses the dialog; no result goes back to the caller.
		if (v == OkButton_call) {
			dismiss();
		}
	}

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
