/*
 * Shows a titleless notice on the same idialog_message layout. Its OK button only dismisses it,
 * and nothing is reported back. The caller sets the text from a string resource through setMessage
 * before showing it.
 */
package com.elrilin.suprcall.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elrilin.suprcall.R;

/**
 * Notice about invalid input, with only an OK button that closes it.
 */
public class CustomizeDialogForEditField extends Dialog
{
	TextView mMessage;

	public CustomizeDialogForEditField(Activity context)
	{
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.idialog_message);
		// Clears the window's default frame so only the layout's own background is drawn.
		getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
		mMessage = (TextView) findViewById(R.id.dialogMessage);
		findViewById(R.id.OkButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setMessage(int resId) {
		mMessage.setText(resId);
	}
}
