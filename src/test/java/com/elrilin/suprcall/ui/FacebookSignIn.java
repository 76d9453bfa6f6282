/*
 * Drives the Facebook SDK's sign-in inside Robolectric tests. signedOut clears any cached session
 * and grants internet. signIn builds the SDK's LoginActivity with the caller's intent,
 * facebookRedirects finds the WebView in the latest dialog and feeds the redirect address to its
 * WebViewClient, and returnResult hands the activity's result back to the caller. Call signedOut
 * before signIn so a token kept from an earlier test cannot take the place of the dialog. Each
 * step idles the main looper so queued callbacks run before the next step.
 */
package com.elrilin.suprcall.ui;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.LoginActivity;
import com.facebook.Session;

/**
 * The Facebook SDK runs for real; where Facebook's page would answer, its dialog's WebView is
 * handed the address Facebook redirects to.
 */
final class FacebookSignIn {

	/**
	 * The address a successful sign-in ends on, with an access token in its fragment; tests pass
	 * it to signIn as the answer.
	 */
	static final String SIGNED_IN = "fbconnect://success#access_token=TOKEN123&expires_in=5183999";

	/** No one signed in, and the app may go online. */
	static void signedOut(Application app) {
		// The SDK keeps its first context, and so its token cache, across tests (others' too).
		Session cached = Session.openActiveSessionFromCache(app);
		// With no session in the cache there is nothing to close, and the active session is still
		// reset below.
		if (cached != null)
			cached.closeAndClearTokenInformation();
		Session.setActiveSession(null);
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
	}

	/**
	 * Depth-first search that checks a view itself before its children and returns the first
	 * WebView found; it returns null when the tree holds none, for example a leaf that is not a
	 * WebView.
	 */
	private static WebView webView(View view) {
		if (view instanceof WebView)
			return (WebView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = webView(((ViewGroup) view).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}

	/** Facebook's page in the SDK's latest dialog finishes by redirecting to this address. */
	static void facebookRedirects(String url) {
		WebView page = webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hands the result of from to to, which had started it with request. */
	static void returnResult(Activity from, Activity to, Intent request) {
		// The result code and intent that from set are delivered to to as the answer to request,
		// as if its startActivityForResult had returned.
		shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the SDK's LoginActivity that caller started with login; Facebook's page ends with answer. */
	static void signIn(Activity caller, Intent login, String answer) {
		ActivityController<LoginActivity> facebook = Robolectric.buildActivity(LoginActivity.class, login);
		shadowOf(facebook.get()).setCallingActivity(caller.getComponentName());
		facebook.setup();
		facebookRedirects(answer);
		returnResult(facebook.get(), caller, login);
	}
}
