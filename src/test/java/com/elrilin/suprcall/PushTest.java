/*
 * Tests for the push broadcast that announces a caller: the payload is stored in super_prefs, the
 * caller's profile is fetched from the stub server, and an alert screen opens only when the
 * payload names the push action.
 */
package com.elrilin.suprcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.widget.TextView;

import com.elrilin.suprcall.profile.popup.AppPreferences;
import com.elrilin.suprcall.profile.popup.IncomingCallAlert;

public class PushTest extends AppTestBase {

	/**
	 * The JSON has no closing brace, so each test finishes it with either the action field and a
	 * brace or a brace alone.
	 */
	static final String PUSH = "{\"alert\":\"Bob Stone is calling you\",\"name\":\"Bob Stone\",\"Mesage\":\"+905552220000\",\"country_code\":\"90\"";
	AppPreferences caller;

	@Before
	public void bob() throws Exception {
		registerUser("90", "5552220000", "firstName", "Bob", "lastName", "Stone", "company", "Acme", "occupation", "Pilot");
		prefs.setValue_string(otherStaticValue.mobile, "5551110000");
		caller = new AppPreferences(app, "super_prefs");
	}

	private void push(String payload) {
		app.sendBroadcast(new Intent("com.elrilin.suprcall.PUSH").putExtra("com.parse.Data", payload));
	}

	@Test
	public void pushStoresTheCallerShowsTheAlertAndFetchesTheProfile() {
		push(PUSH + ",\"action\":\"com.elrilin.suprcall.PUSH\"}");
		Intent shown = nextStarted();
		assertEquals(IncomingCallAlert.class.getName(), shown.getComponent().getClassName());
		assertEquals("+905552220000", caller.getData("supr_phone"));
		assertEquals("90", caller.getData("country_code_push"));
		IncomingCallAlert alert = Robolectric.buildActivity(IncomingCallAlert.class, shown).setup().get();
		assertEquals("Bob Stone is calling you", ((TextView) alert.findViewById(R.id.textViewmess)).getText().toString());
		// Opening the alert stores "Today" as the caller's last call date.
		assertEquals("Today", caller.getData("lastcalldateofthisnumber"));
		idleUntil("the caller's profile", () -> caller.getData("company").equals("Acme"));
		assertEquals("Bob Stone Pilot", caller.getData("supr_name") + " " + caller.getData("occupation"));
	}

	@Test
	public void pushWithoutActionStopsAfterTheFetch() {
		push(PUSH + "}");
		idleUntil("the caller's profile", () -> caller.getData("company").equals("Acme"));
		assertNull(shadowOf(app).getNextStartedActivity());
		// Without the action no alert screen starts and alert_push stays empty, while the profile
		// fetch still runs.
		assertEquals("", caller.getData("alert_push"));
	}
}
