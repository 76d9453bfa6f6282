/*
 * Tests for what phone-state broadcasts do: ringing from a registered number opens
 * IncomingCallActivity with that caller's profile, going idle posts the logged call to the server
 * and closes the popup, an unknown number opens nothing, and every state releases the wake lock
 * taken for it. The Before method stores this phone's country code and number, which the ringing
 * check and the call post use as the viewer's identity. The popup also closes on its own after ten
 * seconds.
 */
package com.elrilin.suprcall.profile.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPowerManager;

import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.elrilin.suprcall.AppTestBase;
import com.elrilin.suprcall.R;
import com.elrilin.suprcall.otherStaticValue;

import stubs.StubServer;

public class IncomingCallTest extends AppTestBase {

	static final String ME = "5551110000", BOB = "5552220000";

	@Before
	public void me() {
		prefs.setValue_string(otherStaticValue.countryCode, "90");
		prefs.setValue_string(otherStaticValue.mobile, ME);
	}

	/** The phone's PHONE_STATE broadcast. */
	private void phone(String state, String number) {
		// This is the broadcast the phone sends, with the state and, for ringing, the caller's
		// number in international form.
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
	}

	private static String text(IncomingCallActivity popup, int id) {
		return ((TextView) popup.findViewById(id)).getText().toString();
	}

	@Test
	public void registeredCallerShowsProfileAndIdlePostsTheCallAndClosesIt() throws Exception {
		registerUser("90", ME, "firstName", "Ayla");
		registerUser("90", BOB, "firstName", "Bob", "lastName", "Stone", "company", "Acme", "occupation", "Pilot",
				"location", "Izmir", "aboutMe", "Flying high");
		phone(TelephonyManager.EXTRA_STATE_RINGING, "+90" + BOB);
		Intent shown = nextStarted();
		assertEquals(IncomingCallActivity.class.getName(), shown.getComponent().getClassName());
		IncomingCallActivity popup = Robolectric.buildActivity(IncomingCallActivity.class, shown).setup().get();
		assertEquals("Bob Stone", text(popup, R.id.popoff_name_txt));
		// The number is shown without +90.
		assertEquals(BOB, text(popup, R.id.popoff_phone_txt));
		assertEquals("Acme Pilot Izmir Flying high", text(popup, R.id.popoff_company_txt) + " " + text(popup, R.id.popoff_occu_txt)
				+ " " + text(popup, R.id.popoff_location_txt) + " " + text(popup, R.id.aboutme_txt));

		// Parsed in the default time zone; the server's Last Talk must return this start in the
		// same pattern, so the two compare as equal strings.
		long start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-06-03 14:30:00").getTime();
		logCall("+90" + BOB, 42, start, CallLog.Calls.INCOMING_TYPE);
		// CheckSuprUser reads the latest call log entry and reports its type as INCOMING.
		assertEquals("INCOMING", new CheckSuprUser(app).getCallDetails().get(otherStaticValue.CallType));
		phone(TelephonyManager.EXTRA_STATE_IDLE, null);
		idleUntil("the call's post and the popup's close", () -> popup.isFinishing() && StubServer.received("calldetailscall") == 1);
		// The caller's stored name is cleared once the call ends.
		assertEquals("", new AppPreferences(app, "super_prefs").getData("supr_name"));
		assertEquals("2024-06-03 14:30:00", serverPost("data", "viewerdetails", "phnNum", ME, "toPhnNum", BOB)
				.getJSONObject("Viewer Details").getString("Last Talk"));
	}

	@Test
	public void unknownCallerShowsNothing() {
		phone(TelephonyManager.EXTRA_STATE_RINGING, "+905559990000");
		// The ringing handler's wake lock has been taken and let go once the check is over.
		idleUntil("the ringing check", () -> {
			PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
			return lock != null && !lock.isHeld();
		});
		// The unknown number is still checked with one viewerdetails request, yet no activity
		// starts.
		assertEquals(1, StubServer.received("viewerdetails"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void everyPhoneStateLetsTheWakeLockGo() {
		for (String state : new String[] { TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_IDLE,
				TelephonyManager.EXTRA_STATE_RINGING }) {
			phone(state, null);
			// Each state is sent with no number, and after each one the latest wake lock must end
			// up released.
			shadowOf(Looper.getMainLooper()).idle();
			idleUntil(state, () -> !ShadowPowerManager.getLatestWakeLock().isHeld());
		}
	}

	@Test
	public void popupClosesItselfAfterTenSeconds() {
		IncomingCallActivity popup = Robolectric.buildActivity(IncomingCallActivity.class).setup().get();
		// At 9.5 s the popup is still open and by 10.5 s it is finishing, so it closes ten seconds
		// after it opens.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9500));
		assertFalse(popup.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(popup.isFinishing());
	}
}
