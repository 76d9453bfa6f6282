/*
 * Opens the active Facebook session as soon as the activity is created, allowing the login screen
 * to appear. The activity finishes once the session settles as opened or closed.
 */
package com.elrilin.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.Session;
import com.facebook.SessionState;

/**
 * Logs in with Facebook so that a cached, open session exists, then returns to the caller
 * (RESULT_OK when the session opened).
 */
public class LoginWithFb extends Activity implements Session.StatusCallback {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Session.openActiveSession(this, true, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the login screen's result to the session so it can move on to opened or closed,
		// which in turn triggers call.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void call(Session session, SessionState state, Exception exception) {
		// Intermediate states such as opening are ignored, so the activity stays until login ends
		// one way or the other.
		if (state.isOpened() || state.isClosed()) {
			setResult(state.isOpened() ? RESULT_OK : RESULT_CANCELED);
			finish();
		}
	}
}
