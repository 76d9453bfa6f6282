/*
 * Drives the phone-number screen, the passcode screen and the profile-option screen under
 * Robolectric against StubServer. Small helpers set the SIM country, type into fields, press
 * buttons, wait for the app's message dialog and dismiss it. register() chains them into a full
 * registration and builds AccessCodeActivity from the intent MainActivity started. Server-side
 * results are checked through StubServer's request counters and the passcode it keeps for each
 * number.
 */
package com.elrilin.suprcall.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elrilin.suprcall.AppTestBase;
import com.elrilin.suprcall.ContactActivity;
import com.elrilin.suprcall.R;
import com.elrilin.suprcall.db.databasehandler;
import com.elrilin.suprcall.otherStaticValue;

import stubs.StubServer;

public class RegistrationTest extends AppTestBase {

	/** The phone's geocoding service: every place is in India. */
	@Implements(Geocoder.class)
	public static class IndiaGeocoder {
		/**
		 * Any coordinates give one address with country code IN, which the first test expects to
		 * become country code 91.
		 */
		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) {
			Address address = new Address(Locale.US);
			address.setCountryCode("IN");
			return Collections.singletonList(address);
		}
	}

	/**
	 * With null the SIM is absent and no network country is set; otherwise the SIM is ready with
	 * that country, which register() expects to show as 90 for tr.
	 */
	private void simCountry(String iso) {
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setSimState(iso == null ? TelephonyManager.SIM_STATE_ABSENT : TelephonyManager.SIM_STATE_READY);
		shadowOf(phone).setNetworkCountryIso(iso);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits for the app's message dialog and returns its text. */
	private String message() {
		// Only a showing dialog with an OK button counts, so a progress dialog shown while a
		// request runs is not taken for the message.
		idleUntil("a message", () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(R.id.OkButton) != null;
		});
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogMessage)).getText().toString();
	}

	private static void ok() {
		ShadowDialog.getLatestDialog().findViewById(R.id.OkButton).performClick();
		// Idling after the click lets the dismissal and whatever it posts finish before the next
		// step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String check(MainActivity main, String code, String number) {
		((EditText) main.findViewById(R.id.countrycode)).setText(code);
		((EditText) main.findViewById(R.id.numbercode)).setText(number);
		// The message dialog is dismissed before returning, so the next call starts with none
		// open.
		main.findViewById(R.id.done).performClick();
		String shown = message();
		ok();
		return shown;
	}

	/** Registers the number on the phone number screen and returns the started passcode screen. */
	private AccessCodeActivity register(String number, int answer) {
		simCountry("tr");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("90", text(main, R.id.countrycode));
		// answer is the expected reply string: checkmobileforpasscode for a new number, or
		// useralreadyregister when a profile was already saved for it.
		assertEquals(app.getString(answer), check(main, "90", number));
		Intent next = nextStarted();
		assertEquals(AccessCodeActivity.class.getName(), next.getComponent().getClassName());
		// Built from the started intent so its extras reach the passcode screen.
		return Robolectric.buildActivity(AccessCodeActivity.class, next).setup().get();
	}

	private String code(AccessCodeActivity screen, String code) {
		((EditText) screen.findViewById(R.id.AccessCodeActivity_accesscose_edt)).setText(code);
		screen.findViewById(R.id.AccessCodeActivity_entersupercall_btn).performClick();
		return message();
	}

	@Test
	@Config(shadows = IndiaGeocoder.class)
	public void phoneNumberChecksEachShowTheirMessage() {
		// There is no SIM, but there is a location permission and a GPS fix, so the code has to
		// come from the location, which IndiaGeocoder places in India.
		simCountry(null);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(22.57);
		here.setLongitude(88.43);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The code arrives asynchronously, hence the wait instead of an assert right after setup.
		idleUntil("the country code", () -> text(main, R.id.countrycode).equals("91"));

		assertEquals(app.getString(R.string.enter_countrycode), check(main, "no", "5551234567"));
		assertEquals(app.getString(R.string.enterzeroalert), check(main, "44", "05551234"));
		assertEquals(app.getString(R.string.check_number_dialog), check(main, "91", "55512345"));
		assertEquals(app.getString(R.string.enterphonenumberandcode), check(main, "", ""));
		// None of the four rejected inputs may reach the backend.
		assertEquals(0, StubServer.received("registration"));
	}

	@Test
	public void leavingWhileRegisteringLeavesNoProgressDialog() {
		simCountry("tr");
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		((EditText) screen.get().findViewById(R.id.numbercode)).setText("5551234567");
		screen.get().findViewById(R.id.done).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		// Leaves and returns mid-request; the task must end FINISHED with its progress dialog
		// gone.
		screen.pause().stop().restart().start().resume();
		idleUntil("the cancelled request", () -> screen.get().asyncTaskHelper.getStatus() == AsyncTask.Status.FINISHED);
		assertFalse(progress.isShowing());
	}

	@Test
	public void passcodeScreenChecksCodeAndResendsUntilTheLimit() {
		AccessCodeActivity screen = register("5551234567", R.string.checkmobileforpasscode);
		// The two-digit code is refused locally: the final count of two entersupercall requests
		// leaves none for it.
		assertEquals(app.getString(R.string.enterperfectpasscode), code(screen, "12"));
		ok();
		String right = StubServer.sentPasscode("90", "5551234567");
		// The stored code is four random digits; choosing 1111 only when it is 9999 guarantees a
		// wrong one.
		assertEquals(app.getString(R.string.invaliduser), code(screen, right.equals("9999") ? "1111" : "9999"));
		ok();

		Button send = (Button) screen.findViewById(R.id.AccessCodeActivity_Nocode_btn);
		// With three resends allowed per number, clicks 1 to 3 get success_code and click 4 gets
		// exceed, yet every click starts the countdown.
		for (int i = 1; i <= 4; i++) {
			send.performClick();
			assertEquals(app.getString(i <= 3 ? R.string.success_code : R.string.exceed), message());
			ok();
			assertFalse(send.isEnabled());
			assertTrue(send.getText().toString().trim().matches("\\d+ s"));
			// 61 s on the main looper must be enough for the countdown to end and restore the
			// label.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
			assertTrue(send.isEnabled());
			assertEquals("Send Code", send.getText().toString());
		}
		// The refused fourth resend is counted too.
		assertEquals(4, StubServer.received("nocode"));

		assertEquals(app.getString(R.string.successfulllogin), code(screen, right));
		ok();
		// The right code leads to BuildProfileOption and stores loginstate yes.
		assertEquals(BuildProfileOption.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("yes", prefs.getValue_string(otherStaticValue.loginstate));
		// Two requests: the wrong code and the right one.
		assertEquals(2, StubServer.received("entersupercall"));
	}

	@Test
	public void registeredNumberGetsItsProfileBackAndOpensContacts() throws Exception {
		byte[] picture = "picture bytes".getBytes("UTF-8");
		// Registering and saving a profile first makes the app's own registration answer already
		// registered.
		serverPost("data", "registration", "countryCode", "90", "phnNum", "5559876543");
		serverPost("data", "profilesave", "countryCode", "90", "phnNum", "5559876543", "firstName", "Ayse",
				"lastName", "Kaya", "occupation", "Pilot", "company", "Air", "education", "no", "gender", "female",
				"age", "31", "location", "Izmir", "aboutMe", "no", "email", "a@k.example",
				"photo", Base64.getEncoder().encodeToString(picture));

		AccessCodeActivity screen = register("5559876543", R.string.useralreadyregister);
		assertEquals("yes", prefs.getValue_string(otherStaticValue.alreadyRegister));
		((EditText) screen.findViewById(R.id.AccessCodeActivity_accesscose_edt)).setText(StubServer.sentPasscode("90", "5559876543"));
		screen.findViewById(R.id.AccessCodeActivity_entersupercall_btn).performClick();
		// A returning user goes straight to ContactActivity, and RecentCallService starts.
		assertEquals(ContactActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(RecentCallService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		// The saved profile must have been copied into the local database, with photo a file path
		// whose bytes equal the uploaded picture.
		HashMap<String, String> stored = new databasehandler(app).getUserProfile();
		assertEquals("Ayse Kaya Pilot Air female 31 Izmir", String.join(" ", stored.get("firstName"),
				stored.get("lastName"), stored.get("occupation"), stored.get("company"), stored.get("gender"),
				stored.get("age"), stored.get("location")));
		assertArrayEquals(picture, Files.readAllBytes(Paths.get(stored.get("photo"))));
		assertEquals("yes", prefs.getValue_string(otherStaticValue.saveprofile));
	}

	@Test
	public void backReturnsToPhoneNumberAndProfileOptionsPassTheType() {
		// Built without an intent; back must open MainActivity and finish this screen.
		AccessCodeActivity screen = Robolectric.buildActivity(AccessCodeActivity.class).setup().get();
		screen.findViewById(R.id.AccessCodeActivity_back_btn).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(screen.isFinishing());

		// Each option must open profileSetuptoServerActivity with type fb or manual, store the
		// same value in login_type, and finish the options screen.
		for (int button : new int[] { R.id.reg_with_fb, R.id.reg_manually }) {
			BuildProfileOption options = Robolectric.buildActivity(BuildProfileOption.class).setup().get();
			options.findViewById(button).performClick();
			Intent next = nextStarted();
			assertEquals(profileSetuptoServerActivity.class.getName(), next.getComponent().getClassName());
			String type = button == R.id.reg_with_fb ? "fb" : "manual";
			assertEquals(type, next.getStringExtra("type"));
			assertEquals(type, prefs.getValue_string("login_type"));
			assertTrue(options.isFinishing());
		}
	}
}
