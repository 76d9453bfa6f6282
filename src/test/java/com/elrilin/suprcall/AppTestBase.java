/*
 * Base class for Robolectric tests of the app. Before each test it starts and clears StubServer,
 * creates prefs over the application, and installs in-memory call log and contacts providers under
 * the real authorities. Subclasses feed phone state through logCall and addContact, and prepare
 * other users on the server with registerUser and serverPost. They drive the paused main looper
 * with idleUntil and nextStarted. The after hook clears any default uncaught-exception handler.
 */
package com.elrilin.suprcall;

import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;

import org.json.JSONObject;

import stubs.StubServer;

/**
 * Shared ground for the tests: the stand-in server runs in this JVM and starts empty for
 * each test; waits run the main looper (where Volley and AsyncTask answers arrive) until a
 * condition holds, in bounded steps.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {

	protected Application app;
	protected SharePreferenceClass prefs;
	private PhoneContacts contacts;

	@Before
	public void startServer() {
		StubServer.start();
		// Cleared for every test, so no test sees users or data that another one created.
		StubServer.reset();
		app = RuntimeEnvironment.getApplication();
		prefs = new SharePreferenceClass(app);
		// Registered under the real authorities, so the app's queries on CallLog and
		// ContactsContract URIs reach these classes.
		Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
		contacts = Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
	}

	/** The phone's call log (CallLog.Calls): newest call first, in the columns asked for. */
	public static class CallLogProvider extends PhoneProvider {
		/**
		 * Kept newest first because insert always adds at index 0.
		 */
		private final List<ContentValues> calls = new ArrayList<>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Columns follow the caller's projection. A column the call never had comes back null,
			// and selection, args and order are ignored.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (ContentValues call : calls) {
				Object[] row = new Object[projection.length];
				for (int i = 0; i < row.length; i++)
					row[i] = call.get(projection[i]);
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			calls.add(0, values);
			return uri;
		}
	}

	/** The phone's contacts: display names and numbers by name, PhoneLookup by trailing digits. */
	public static class PhoneContacts extends PhoneProvider {
		/**
		 * Each row is {display name, number}, in the order of the cursor's two columns.
		 */
		final List<String[]> rows = new ArrayList<>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Contacts.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Phone.NUMBER });
			// For a phone_lookup URI the last segment is the digits sought, and any other URI
			// returns every contact. Example: a stored "+1 (555) 123-4567" strips to
			// "15551234567", which ends with "1234567" and matches.
			String lookup = uri.getPathSegments().get(0).equals("phone_lookup") ? uri.getLastPathSegment() : null;
			// Sorting in place returns contacts by display name whatever order they were added in.
			rows.sort(Comparator.comparing((String[] r) -> r[0]));
			for (String[] r : rows)
				if (lookup == null || r[1].replaceAll("\\D", "").endsWith(lookup))
					c.addRow(r);
			return c;
		}
	}

	/** A provider of the phone's; each subclass answers queries (and inserts) its own way. */
	public abstract static class PhoneProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The phone's user adds a contact: name and number as typed. */
	protected void addContact(String name, String number) {
		contacts.rows.add(new String[] { name, number });
	}

	/** The phone logs a call: number, seconds talked, start (ms) and CallLog.Calls type. */
	protected void logCall(String number, int seconds, long start, int type) {
		ContentValues call = new ContentValues();
		call.put(CallLog.Calls.NUMBER, number);
		call.put(CallLog.Calls.DURATION, String.valueOf(seconds));
		call.put(CallLog.Calls.DATE, String.valueOf(start));
		call.put(CallLog.Calls.TYPE, String.valueOf(type));
		// Going through the resolver reaches CallLogProvider.insert, which puts this call at the
		// head of the log.
		app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
	}

	/** Registers a user as that user's phone would: number, passcode, then the profile fields given. */
	protected static void registerUser(String countryCode, String number, String... profile) throws Exception {
		serverPost("data", "registration", "countryCode", countryCode, "phnNum", number);
		// Uses the passcode StubServer reports for this number, so registration must come first.
		serverPost("data", "entersupercall", "passcode", StubServer.sentPasscode(countryCode, number), "phnNum", number);
		List<String> fields = new ArrayList<>(List.of("data", "profilesave", "countryCode", countryCode, "phnNum", number));
		// Profile entries are appended as further name, value pairs after the fixed fields.
		fields.addAll(List.of(profile));
		serverPost(fields.toArray(new String[0]));
	}

	@After
	public void restoreCrashHandler() {
		// Drops any handler a test installed so it does not carry into later tests.
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	/**
	 * Sends one request to the app's server as another phone would: form fields given as
	 * name, value pairs (data first); returns the answer.
	 */
	protected static JSONObject serverPost(String... fields) throws Exception {
		StringBuilder body = new StringBuilder();
		// Fields are read two at a time, so an odd count throws. Example: ("data", "registration",
		// "phnNum", "5551234") becomes data=registration&phnNum=5551234.
		for (int i = 0; i < fields.length; i += 2)
			body.append(i == 0 ? "" : "&").append(URLEncoder.encode(fields[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		HttpURLConnection connection = (HttpURLConnection) new URL(WebserviceLink.baseURL).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
		// An error status makes getInputStream throw, so a failed request surfaces in the test as
		// an exception.
		try (InputStream in = connection.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	/** Runs the main looper in 50 ms steps until the condition holds; fails after thirty seconds (a busy machine runs it slowly). */
	protected static void idleUntil(String what, Callable<Boolean> condition) {
		// The deadline uses wall time, because each idle step only advances the looper's own clock
		// by 50 ms.
		long end = System.currentTimeMillis() + 30000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end)
					throw new AssertionError("timed out waiting for " + what);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				// The real sleep gives background threads, such as Volley's network threads, time
				// to post their answers before the next check.
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until some screen starts an activity and returns that intent. */
	protected Intent nextStarted() {
		// A one-slot array lets the anonymous Callable hand back the intent it found.
		final Intent[] next = new Intent[1];
		idleUntil("a started activity", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// getNextStartedActivity removes the intent it returns, so the found one is kept
				// here rather than asked for again.
				next[0] = shadowOf(app).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}
}
