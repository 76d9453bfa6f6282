/*
 * Checks SettingActivity's rows and its sponsored-call switch under Robolectric. click() presses a
 * row and returns the intent the app started next. Each assertion inspects that intent by target
 * class, extra, action or data, and some intents are also used to build the target screen and
 * check what it shows. The switch test stores the disclaimer text before the screen is built, then
 * answers the confirmation dialog both ways.
 */
package com.elrilin.suprcall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import com.elrilin.suprcall.AppTestBase;
import com.elrilin.suprcall.ContactActivity;
import com.elrilin.suprcall.R;

public class SettingsTest extends AppTestBase {

	private Intent click(SettingActivity settings, int id) {
		settings.findViewById(id).performClick();
		return nextStarted();
	}

	@Test
	public void rowsOpenTheirScreens() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		Intent about = click(settings, R.id.aboutus_lay);
		assertEquals(AboutUs.class.getName(), about.getComponent().getClassName());
		AboutUs aboutUs = Robolectric.buildActivity(AboutUs.class, about).setup().get();
		assertEquals("Version 1.0", ((TextView) aboutUs.findViewById(R.id.version_txt)).getText().toString());

		Intent like = click(settings, R.id.like_on_fb_txt_lay);
		assertEquals(Webview.class.getName(), like.getComponent().getClassName());
		Webview page = Robolectric.buildActivity(Webview.class, like).setup().get();
		// The Webview screen's content is expected to be a single WebView, and it must load
		// exactly the Url extra the settings row passed.
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(like.getStringExtra("Url"), shadowOf(web).getLastLoadedUrl());
		// The Twitter row uses the same Url extra; only its value is checked here.
		assertEquals("https://twitter.com/ExampleDialer", click(settings, R.id.follow_twitter_lay).getStringExtra("Url"));

		Intent rate = click(settings, R.id.rate_us_lay);
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		// Rating opens a plain ACTION_VIEW on the store URI for this package rather than a named
		// activity.
		assertEquals("market://details?id=com.elrilin.suprcall", rate.getDataString());
		Intent tutorial = click(settings, R.id.tutorial_lay);
		assertEquals(IntroTips.class.getName(), tutorial.getComponent().getClassName());
		assertEquals("tutorial", tutorial.getStringExtra("decide"));
		assertEquals(MyProfileActivity.class.getName(), click(settings, R.id.my_profile_rtl).getComponent().getClassName());
		assertEquals(RecentCallActivity.class.getName(), click(settings, R.id.recent).getComponent().getClassName());
		assertEquals(KeypadActivity.class.getName(), click(settings, R.id.keypad).getComponent().getClassName());
		assertEquals(ContactActivity.class.getName(), click(settings, R.id.contact).getComponent().getClassName());
	}

	@Test
	public void sponsoredCallsNeedTheDisclaimerAccepted() {
		prefs.setValue_string("disclaimer_en", "Ads after calls?"); // as the splash stores it (adrules)
		// Built after the pref is set, so the dialog must show that text.
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		Switch sponsored = (Switch) settings.findViewById(R.id.sponser_toggle);
		assertFalse(sponsored.isChecked());

		sponsored.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Ads after calls?", shadowOf(dialog).getMessage().toString());
		// Declining must leave the switch unchecked and sponser_call not on; the second click then
		// accepts.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(sponsored.isChecked());
		assertFalse(prefs.getValue_string("sponser_call").equals("on"));

		sponsored.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(sponsored.isChecked());
		assertEquals("on", prefs.getValue_string("sponser_call"));
		Intent ads = nextStarted();
		// The ad intent is matched through the package manager rather than by its component, so an
		// implicit intent that resolves to AdActivityListener passes too.
		assertEquals(com.elrilin.utils.AdActivityListener.class.getName(),
				app.getPackageManager().resolveActivity(ads, 0).activityInfo.name);
	}
}
