/*
 * The number stored under "FavouriteCall" is read once and handed to CustomizeDialogForCall along
 * with this activity, which answers its PushCallResponce callbacks. The activity never sets a
 * layout of its own, and a dismissal, a call answer or a cancel each finish it.
 */
package com.elrilin.suprcall.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.elrilin.suprcall.SharePreferenceClass;
import com.elrilin.suprcall.widget.CustomizeDialogForCall;

/**
 * Confirms and places a call to the favourite number stored under "FavouriteCall", then closes.
 */
public class DialogFavouriteCall extends Activity implements CustomizeDialogForCall.PushCallResponce {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String number = new SharePreferenceClass(this).getValue_string("FavouriteCall");
		CustomizeDialogForCall dialog = new CustomizeDialogForCall(this, number);
		dialog.setTitle(number);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				finish();
			}
		});
		dialog.show();
	}

	@Override
	public void returnDiaCall(String action, String sender) {
		// ACTION_CALL dials straight away, so the dialog is the only confirmation the user sees.
		startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + sender)));
		finish();
	}

	@Override
	public void returnDiaCancel(String action) {
		finish();
	}
}
