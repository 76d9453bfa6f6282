/*
 * Checks where the app goes at launch. launch builds the splash screen, takes the activity it
 * started and asserts that the splash finished. Tests vary the stored login and profile flags to
 * reach each destination, cut connectivity to see the error dialog, and follow the intro tips and
 * licence screens. Prefs written in one step stay set for the next within a test, so each flag
 * added below builds on those before it.
 */
package com.elrilin.suprcall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.elrilin.suprcall.AppTestBase;
import com.elrilin.suprcall.ContactActivity;
import com.elrilin.suprcall.R;
import com.elrilin.suprcall.otherStaticValue;

import stubs.StubServer;

public class LaunchTest extends AppTestBase {

	private Intent launch() {
		SplashScreenHandalerActivity splash = Robolectric.buildActivity(SplashScreenHandalerActivity.class).setup().get();
		Intent next = nextStarted();
		// Checking isFinishing catches a splash screen left on the back stack behind its
		// destination.
		assertTrue(splash.isFinishing());
		return next;
	}

	@Test
	public void firstLaunchStoresServerSettingsAndOpensIntro() {
		assertEquals(IntroTips.class.getName(), launch().getComponent().getClassName());
		// On a first launch the settings from the stub server are stored in prefs, and no visit is
		// reported while no one is logged in.
		assertTrue(prefs.getValue_string("disclaimer_en").startsWith("With sponsored calls on"));
		assertTrue(prefs.getValue_string("disclaimer_tr").startsWith("Sponsorlu"));
		assertEquals("OFF", prefs.getValue_string("ADServer-DFP"));
		assertEquals("OFF", prefs.getValue_string("ADServer-ADMOB"));
		assertEquals(0, StubServer.received("visithit"));
		// The key is the assertion message, so a failure names the flag that was left at "no".
		for (String key : new String[] { "do_refresh", "sponser_call", "fav_contact_setting" })
			assertTrue(key, !prefs.getValue_string(key).equals("no"));
	}

	@Test
	public void loggedInLaunchRoutesByProfileState() {
		// A mobile number and login state alone route to building a profile and report one visit.
		prefs.setValue_string(otherStaticValue.mobile, "5551234567");
		prefs.setValue_string(otherStaticValue.loginstate, "yes");
		assertEquals(BuildProfileOption.class.getName(), launch().getComponent().getClassName());
		assertEquals(1, StubServer.received("visithit"));

		// Each flag added moves the destination one step further. Registered goes to profile
		// setup. A saved profile goes to the contact list, which also starts the recent-calls
		// service.
		prefs.setValue_string(otherStaticValue.alreadyRegister, "yes");
		assertEquals(profileSetuptoServerActivity.class.getName(), launch().getComponent().getClassName());

		prefs.setValue_string(otherStaticValue.saveprofile, "yes");
		assertEquals(ContactActivity.class.getName(), launch().getComponent().getClassName());
		assertEquals(RecentCallService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void offlineLaunchShowsErrorWhoseOkClosesTheApp() {
		// With no active network the splash shows the error and never asks the server for ad
		// rules.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ActivityController<SplashScreenHandalerActivity> screen = Robolectric.buildActivity(SplashScreenHandalerActivity.class).setup();
		SplashScreenHandalerActivity splash = screen.get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Internet Connection Error", shadowOf(dialog).getMessage().toString());
		assertEquals(0, StubServer.received("adrules"));
		// A full pause-to-resume cycle must leave the dialog showing.
		screen.pause().stop().restart().start().resume();
		assertTrue(dialog.isShowing());
		// OK finishes the splash and starts nothing, which closes the app.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void oldSplashRoutesByLoginState() {
		// The older splash routes on login state only: none goes to MainActivity, logged in goes
		// to profile setup, and a saved profile goes to contacts.
		Robolectric.buildActivity(SplashScreenActivity.class).setup();
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		prefs.setValue_string(otherStaticValue.loginstate, "yes");
		Robolectric.buildActivity(SplashScreenActivity.class).setup();
		assertEquals(profileSetuptoServerActivity.class.getName(), nextStarted().getComponent().getClassName());
		prefs.setValue_string(otherStaticValue.saveprofile, "yes");
		Robolectric.buildActivity(SplashScreenActivity.class).setup();
		assertEquals(ContactActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	/**
	 * Asserts that the pager holds eight tips and returns the resource id of the first page's
	 * drawable, which tells which language the tips are in.
	 */
	private static int firstTip(IntroTips tips) {
		ViewPager pager = (ViewPager) tips.findViewById(R.id.myfivepanelpager);
		assertEquals(8, pager.getAdapter().getCount());
		return shadowOf(((ImageView) pager.getChildAt(0)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void introTipsSkipLeadsToLicenceOnlyOnFirstRun() {
		IntroTips tips = Robolectric.buildActivity(IntroTips.class).setup().get();
		assertEquals(R.drawable.en_1, firstTip(tips));
		tips.findViewById(R.id.skip_btn).performClick();
		assertEquals(LicenseAgreementActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(tips.isFinishing());

		// With Turkish chosen and the tutorial extra, the pages switch language, and skip only
		// closes the tips without starting anything.
		prefs.setValue_string(otherStaticValue.mobile_langues, "tr");
		tips = Robolectric.buildActivity(IntroTips.class, new Intent(app, IntroTips.class).putExtra("decide", "tutorial"))
				.setup().get();
		assertEquals(R.drawable.tr_1, firstTip(tips));
		tips.findViewById(R.id.skip_btn).performClick();
		assertTrue(tips.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void licenceAcceptedOnceOpensPhoneNumberScreen() {
		prefs.setValue_string(otherStaticValue.mobile_langues, "tr");
		LicenseAgreementActivity licence = Robolectric.buildActivity(LicenseAgreementActivity.class).setup().get();
		WebView page = (WebView) licence.findViewById(R.id.license_webview);
		// The terms page is loaded from assets in the chosen language.
		assertEquals("file:///android_asset/termscondition_tr.html", shadowOf(page).getLastLoadedUrl());
		licence.findViewById(R.id.agree_btn).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(licence.isFinishing());

		// Once accepted, a new licence screen forwards straight to MainActivity and finishes.
		licence = Robolectric.buildActivity(LicenseAgreementActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(licence.isFinishing());
	}
}
