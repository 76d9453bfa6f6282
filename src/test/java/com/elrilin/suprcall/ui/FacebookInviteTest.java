package com.elrilin.suprcall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.elrilin.suprcall.AppTestBase;
import com.elrilin.suprcall.R;
import com.elrilin.suprcall.otherStaticValue;
import com.elrilin.suprcall.profile.popup.AppPreferences;
import com.elrilin.utils.LoginWithFb;
import com.facebook.LoginActivity;
import com.facebook.Session;

import stubs.StubServer;

/**
 * The Facebook SDK runs for real; where Facebook's page would answer, its dialog's WebView is
 * handed the address Facebook redirects to.
 */
public class FacebookInviteTest extends AppTestBase {

	@Before
	@After
	public void signedOut() {
		// The SDK keeps its first context, and so its token cache, across tests (others' too).
		Session cached = Session.openActiveSessionFromCache(app);
		if (cached != null)
			cached.closeAndClearTokenInformation();
		Session.setActiveSession(null);
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
	}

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
	private static void facebookRedirects(String url) {
		WebView page = webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void returnResult(Activity from, Activity to, IntentForResult request) {
		shadowOf(to).receiveResult(request.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs LoginWithFb; Facebook's login page ends with the given address. */
	private static LoginWithFb logIn(Intent start, String answer) {
		LoginWithFb login = Robolectric.buildActivity(LoginWithFb.class, start).setup().get();
		IntentForResult fb = shadowOf(login).getNextStartedActivityForResult();
		ActivityController<LoginActivity> facebook = Robolectric.buildActivity(LoginActivity.class, fb.intent);
		shadowOf(facebook.get()).setCallingActivity(login.getComponentName());
		facebook.setup();
		facebookRedirects(answer);
		returnResult(facebook.get(), login, fb);
		return login;
	}

	private static final String SIGNED_IN = "fbconnect://success#access_token=TOKEN123&expires_in=5183999";

	@Test
	public void settingsInviteLogsInWhenNeededThenSendsTheRequest() {
		prefs.setValue_string(otherStaticValue.mobile, "5551234567");
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.fb_invite_lay).performClick();
		IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(LoginWithFb.class.getName(), request.intent.getComponent().getClassName());
		assertEquals(1, request.requestCode);
		LoginWithFb login = logIn(request.intent, SIGNED_IN);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		returnResult(login, settings, request);

		facebookRedirects("fbconnect://success?request=777&to%5B0%5D=1001&to%5B1%5D=1002");
		assertEquals("1002,1001", new AppPreferences(app, "FB_PREFS").getData("invitedFBIds"));
		idleUntil("the invite stored", () -> StubServer.received("invite") == 1);

		Dialog sent = ShadowDialog.getLatestDialog();
		settings.findViewById(R.id.fb_invite_lay).performClick();
		assertNull(shadowOf(settings).getNextStartedActivityForResult());
		assertNotSame(sent, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void fbInviteTestStoresTheInvitedIds() {
		logIn(new Intent(app, LoginWithFb.class), SIGNED_IN);
		Session.setActiveSession(null); // the app starts anew; the session stays cached
		Robolectric.buildActivity(FbInviteTest.class).setup();
		facebookRedirects("fbconnect://success?request=888&to%5B0%5D=2001");
		assertEquals("2001", new AppPreferences(app, "FB_PREFS").getData("invitedFBIds"));
	}

	@Test
	public void cancelledLoginOpensNoRequest() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.fb_invite_lay).performClick();
		IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
		LoginWithFb login = logIn(request.intent, "fbconnect://cancel");
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
		Dialog loginPage = ShadowDialog.getLatestDialog();
		returnResult(login, settings, request);
		assertSame(loginPage, ShadowDialog.getLatestDialog());
	}
}
