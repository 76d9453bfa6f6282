/*
 * Builds a titleless message dialog over the idialog_message layout and reports back to its
 * activity when OK is pressed. The constructor wires the layout's views and blocks cancelling.
 * Callers fill the text through setTitle and setMessage. onClick closes the dialog, then passes
 * the message text and the functiontype given at construction to returnDialogCall.
 */
package com.elrilin.suprcall.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.elrilin.suprcall.R;

/**
 * Message with an OK button. OK closes it and hands the shown message and functiontype to the
 * activity, which must implement ReturnDialoResponce. Back and outside touches are disabled, so
 * only OK closes it.
 */
public class CustomizeDialog extends Dialog implements View.OnClickListener
{
	TextView mTitle;
	TextView mMessage;
	Button OkButton;
	Activity activity;
	/**
	 * Returned unchanged alongside the message, so an activity showing several of these dialogs
	 * can tell which one answered.
	 */
	String functiontype;

	public interface ReturnDialoResponce {
		void returnDialogCall(String result, String functiontype);
	}

	public CustomizeDialog(Activity context, String functiontype)
	{
		super(context);
		activity = context;
		this.functiontype = functiontype;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.idialog_message);
		getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
		mTitle = (TextView) findViewById(R.id.dialogTitle);
		mMessage = (TextView) findViewById(R.id.dialogMessage);
		OkButton = (Button) findViewById(R.id.OkButton);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		OkButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// The cast happens only at click time, so the activity must implement ReturnDialoResponce
		// or this call throws after the dialog has already closed.
		dismiss();
		((ReturnDialoResponce) activity).returnDialogCall(mMessage.getText().toString(), functiontype);
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		// The window title is hidden by FEATURE_NO_TITLE, so the title goes into the layout's own view.
		mTitle.setText(title);
	}

	public void setMessage(String message) {
		mMessage.setText(message);
	}
}
