/*
 * Tests for Facebook invites: opening the invite from settings without a session starts
 * LoginWithFb for a result, the login result returns to settings, and the redirect that ends the
 * request dialog stores the invited ids and sends them to the stub server. The Before and After
 * methods both sign out, so a cached session never carries over between tests. logIn finishes the
 * login page that LoginWithFb opens with the address given as its answer.
 */
package com.elrilin.suprcall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.elrilin.suprcall.ui.FacebookSignIn.SIGNED_IN;
import static com.elrilin.suprcall.ui.FacebookSignIn.facebookRedirects;
import static com.elrilin.suprcall.ui.FacebookSignIn.returnResult;
import static com.elrilin.suprcall.ui.FacebookSignIn.signIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.elrilin.suprcall.AppTestBase;
import com.elrilin.suprcall.R;
import com.elrilin.suprcall.otherStaticValue;
import com.elrilin.suprcall.profile.popup.AppPreferences;
import com.elrilin.utils.LoginWithFb;
import com.facebook.Session;

import stubs.StubServer;

public class FacebookInviteTest extends AppTestBase {

	@Before
	@After
	public void signedOut() {
		// Running this both before and after each test leaves no session for the next one.
		FacebookSignIn.signedOut(app);
	}

	/** Runs LoginWithFb; Facebook's login page ends with the given address. */
	private static LoginWithFb logIn(Intent start, String answer) {
		LoginWithFb login = Robolectric.buildActivity(LoginWithFb.class, start).setup().get();
		// The intent LoginWithFb starts for a result is Facebook's login; signIn ends it with the
		// given answer.
		signIn(login, shadowOf(login).getNextStartedActivityForResult().intent, answer);
		return login;
	}

	@Test
	public void settingsInviteLogsInWhenNeededThenSendsTheRequest() {
		prefs.setValue_string(otherStaticValue.mobile, "5551234567");
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.fb_invite_lay).performClick();
		IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(LoginWithFb.class.getName(), request.intent.getComponent().getClassName());
		// Request code 1 is the invite's login request, which returnResult hands back to settings.
		assertEquals(1, request.requestCode);
		LoginWithFb login = logIn(request.intent, SIGNED_IN);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		returnResult(login, settings, request.intent);

		facebookRedirects("fbconnect://success?request=777&to%5B0%5D=1001&to%5B1%5D=1002");
		// The redirect lists ids 1001 then 1002, and they are stored as 1002,1001.
		assertEquals("1002,1001", new AppPreferences(app, "FB_PREFS").getData("invitedFBIds"));
		idleUntil("the invite stored", () -> StubServer.received("invite") == 1);

		Dialog sent = ShadowDialog.getLatestDialog();
		settings.findViewById(R.id.fb_invite_lay).performClick();
		// With a session in place, the second tap starts no login and shows a new dialog instead.
		assertNull(shadowOf(settings).getNextStartedActivityForResult());
		assertNotSame(sent, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void fbInviteTestStoresTheInvitedIds() {
		logIn(new Intent(app, LoginWithFb.class), SIGNED_IN);
		// Only the active session is cleared; FbInviteTest must reopen from the cached session
		// without a new login.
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
		// A cancelled login finishes with RESULT_CANCELED.
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
		Dialog loginPage = ShadowDialog.getLatestDialog();
		returnResult(login, settings, request.intent);
		// Handing that result to settings opens no request dialog, so the login page is still the
		// latest dialog.
		assertSame(loginPage, ShadowDialog.getLatestDialog());
	}
}
