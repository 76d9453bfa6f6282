/*
 * Robolectric tests that drive the contact list, call placement, the profile popup and profile
 * screen, keypad prediction, footer navigation, the timed refresh and the tab host against the
 * stub server and the fake contact store. A typical test registers other phones with register,
 * adds phone contacts with addContact, then calls openContacts, which sets the first-start refresh
 * flag, runs the ParseService the activity started and waits until the list has rows. Robolectric
 * does not run started services by itself, so runStarted takes intents from the shadow
 * application's queue and runs the matching one. Tests check results through prefs, PhoneDB
 * queries and StubServer request counts.
 */
package com.elrilin.suprcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elrilin.suprcall.db.databasehandler;
import com.elrilin.suprcall.newdb.ParseService;
import com.elrilin.suprcall.newdb.PhoneDB;
import com.elrilin.suprcall.newdb.RefreshService;
import com.elrilin.suprcall.newdb.TimeAlarm;
import com.elrilin.suprcall.ui.ContactList_profile;
import com.elrilin.suprcall.ui.KeypadActivity;
import com.elrilin.suprcall.ui.RecentCallActivity;
import com.elrilin.suprcall.ui.SettingActivity;
import com.elrilin.suprcall.ui.TabSupercallActivity;
import com.elrilin.suprcall.widget.CustomDialogView;
import com.elrilin.utils.HelperActivity;

import stubs.StubServer;

/** Contact list, calls, profile popup and screen, keypad, footers, refresh, tab host. */
public class ContactsTest extends AppTestBase {

	/**
	 * ANN is in international form and BOB in national form with spaces; the list expects BOB as
	 * 05329998877, so the spaces are dropped from the number that is shown and dialled.
	 */
	static final String ANN = "+905321112233", BOB = "0532 999 88 77";

	/** Another phone registers (cc 90) and saves its profile. */
	static void register(String nat, String first) throws Exception {
		// Every registration uses country code 90 and the same profile apart from number and first
		// name, so the popup and profile tests can expect occupation Engineer, the company value
		// and location Izmir for any registered contact.
		registerUser("90", nat, "firstName", first, "lastName", "Demir", "occupation", "Engineer", "company", "Acme",
				"education", "METU", "gender", "female", "age", "30", "location", "Izmir", "aboutMe", "Hi",
				"email", "a@b.example");
	}

	/** This user's own subscriber row, as AccessCodeActivity imports it (location shown). */
	void ownRow() {
		// The keys are the subscriber table's column names; databaseOfAnEarlierVersionOpens reads
		// location back from this row, which shows the column exists in a database first created
		// at version 2.
		ContentValues own = new ContentValues();
		own.put("mobileNo", "5320000000");
		own.put("countryCode", "90");
		own.put("location", "Ankara");
		own.put("locationOptions", "yes");
		new databasehandler(app).insertUsertable(own);
	}

	/** Runs the next started service of cls as the platform would. */
	<T extends Service> ServiceController<T> runStarted(Class<T> cls) {
		Intent i;
		// Each intent taken from the queue is gone, even one for a different service, so a later
		// call for another class cannot see it; the AssertionError is thrown only once the queue
		// is empty with no match.
		while ((i = shadowOf(app).getNextStartedService()) != null)
			if (i.getComponent().getClassName().equals(cls.getName()))
				return Robolectric.buildService(cls, i).create().startCommand(0, 1);
		throw new AssertionError(cls.getSimpleName() + " not started");
	}

	/** Opens the contact list on a first start and waits for ParseService's list. */
	ContactActivity openContacts() {
		// ParseService fetches the registered numbers while this flag is "true";
		// parseServiceKeepsMarksWithoutFetchAndFetchesAgainAfterAFailure shows that a successful
		// run clears it and a failed fetch leaves it set.
		prefs.setValue_string("do_refresh", "true"); // first start's value (SplashScreenHandalerActivity)
		final ContactActivity a = Robolectric.buildActivity(ContactActivity.class).setup().get();
		runStarted(ParseService.class);
		// The adapter is filled after ParseService's run, not by setup, so the row count must be
		// polled rather than read once.
		idleUntil("contact list", () -> list(a).getAdapter().getCount() > 0);
		return a;
	}

	/** Windows added outside activities: the call overlay. */
	List<View> overlays() {
		List<View> views = new ArrayList<>();
		// Views held by the shadow window manager are kept only if they contain popoff_phone_txt,
		// which leaves out every other window that was added.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews())
			if (v.findViewById(R.id.popoff_phone_txt) != null)
				views.add(v);
		return views;
	}

	static ListView list(ContactActivity a) {
		return (ListView) a.findViewById(R.id.contact_listview);
	}

	static View row(ContactActivity a, int position) {
		// No view is passed for reuse, so each call builds a separate row; clicks and reads act on
		// that row and not on one shown on screen.
		return list(a).getAdapter().getView(position, null, list(a));
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Confirms the latest call dialog and returns the ACTION_CALL the app placed. */
	Intent confirmCall() {
		// Only the OK button of the latest dialog places the call; nextStarted then yields the
		// intent it started.
		ShadowDialog.getLatestDialog().findViewById(R.id.OkButton_call).performClick();
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		return call;
	}

	@Test
	public void contactListMarksAppUsers() throws Exception {
		// Two registered numbers against seven phone contacts: the other five stay unmarked,
		// including the one-digit numbers 5 and 0.
		register("5321112233", "Ann");
		register("5324445566", "Cem");
		addContact("Bob", BOB);
		addContact("Ann Demir", "+90 532 111 22 33");
		addContact("Ann Demir", "+90 (212) 000 00 00");
		addContact("Cem", "0532-444-55-66");
		addContact("Zed", "5");
		addContact("Zoe", "0");
		ContactActivity a = openContacts();
		// Seven contacts give five rows, since the two entries with the same name merge into one
		// row.
		assertEquals(5, list(a).getAdapter().getCount());
		// Each row holds the upper-cased name, its numbers with separators dropped and joined by a
		// comma (+90 (212) 000 00 00 becomes +902120000000), and whether the app-user image shows.
		// Rows come in name order. The national 0532-444-55-66 becomes 05324445566 and is still
		// marked, so it matches the registration 5324445566 under country code 90.
		String[][] expected = { { "ANN DEMIR", ANN + ",+902120000000", "yes" }, { "BOB", "05329998877", "no" },
				{ "CEM", "05324445566", "yes" }, { "ZED", "5", "no" }, { "ZOE", "0", "no" } };
		for (int i = 0; i < expected.length; i++) {
			View row = row(a, i);
			assertEquals(expected[i][0], text(row, R.id.contact_row_name));
			assertEquals(expected[i][1], text(row, R.id.contact_row_number));
			assertEquals(expected[i][2].equals("yes") ? View.VISIBLE : View.INVISIBLE,
					row.findViewById(R.id.contact_row_image).getVisibility());
		}
		// The list records in prefs that it is the open screen.
		assertEquals("yes", prefs.getValue_string(otherStaticValue.ActivityStateConList));
	}

	@Test
	public void secondContactListKeepsTheMarks() throws Exception {
		register("5321112233", "Ann");
		addContact("Ann Demir", ANN);
		addContact("Bob", BOB);
		openContacts();
		ContactActivity again = Robolectric.buildActivity(ContactActivity.class).setup().get();
		// Unlike runStarted, this loop does not fail when no ParseService was started, and it runs
		// every ParseService start it finds.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;)
			if (i.getComponent().getClassName().equals(ParseService.class.getName()))
				Robolectric.buildService(ParseService.class, i).create().startCommand(0, 1);
		// A single idle and no polling: the marks must already hold for the second activity.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, row(again, 0).findViewById(R.id.contact_row_image).getVisibility());
		assertEquals(View.INVISIBLE, row(again, 1).findViewById(R.id.contact_row_image).getVisibility());
		// One marked contact and one user row after two runs, so the second run added no duplicate
		// rows.
		assertEquals(1, new PhoneDB(app).getSuperCallContacts().getCount());
		assertEquals(1, new PhoneDB(app).queryUsers().getCount());
	}

	@Test
	public void parseServiceKeepsMarksWithoutFetchAndFetchesAgainAfterAFailure() throws Exception {
		register("5321112233", "Ann");
		addContact("Ann Demir", ANN);
		openContacts();
		final PhoneDB db = new PhoneDB(app);
		// started again with the flag false (as a sticky service is): the stored numbers still mark Ann
		addContact("Bob", BOB);
		// This start has no intent from the queue and comes after the first run cleared the flag,
		// so it refreshes the contacts without fetching; the stored registered number alone must
		// keep the contact marked.
		Robolectric.buildService(ParseService.class).create().startCommand(0, 1);
		// Two stored contacts mean the run has also stored the newly added one.
		idleUntil("its run over", () -> db.queryContacts().getCount() == 2);
		assertEquals(1, db.getSuperCallContacts().getCount());

		// a fetch without network keeps the flag, so the next start fetches
		prefs.setValue_string("do_refresh", "true");
		addContact("Cem", "0532-444-55-66");
		String url = WebserviceLink.baseURL;
		// The host cannot resolve, so the fetch fails; the finally block restores the address so
		// later starts and tests reach the stub server again.
		WebserviceLink.baseURL = "https://offline.invalid/";
		try {
			Robolectric.buildService(ParseService.class).create().startCommand(0, 1);
			idleUntil("its run over", () -> db.queryContacts().getCount() == 3);
		} finally {
			WebserviceLink.baseURL = url;
		}
		// The failed fetch has left the flag at "true".
		assertEquals("true", prefs.getValue_string("do_refresh"));
		Robolectric.buildService(ParseService.class).create().startCommand(0, 1);
		idleUntil("Ann marked again", () -> db.getSuperCallContacts().getCount() == 1);
		// Two requests: the first run's and this one's, because the failed fetch never reached the
		// stub server.
		assertEquals(2, StubServer.received("registerednumber"));
	}

	@Test
	public void databaseOfAnEarlierVersionOpens() {
		// This creates SuperCalls.db at schema version 2 using the handler's own table creation
		// and an empty upgrade, and closes it, so the file already exists with that version when
		// databasehandler next opens it.
		new SQLiteOpenHelper(app, "SuperCalls.db", null, 2) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				new databasehandler(app).onCreate(db);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase().close();
		ownRow();
		// The insert and read go through databasehandler on that file, so the location column has
		// to be present there.
		assertEquals("Ankara", new databasehandler(app).getUserProfile().get("location"));
	}

	@Test
	public void callingContactShowsOverlayForAppUserUntilIdle() throws Exception {
		register("5321112233", "Ann");
		addContact("Ann Demir", ANN);
		addContact("Bob", BOB);
		ContactActivity a = openContacts();

		// Row 1 is BOB, since rows come in name order; his number is not registered.
		list(a).performItemClick(row(a, 1), 1, 1);
		assertEquals("tel:05329998877", confirmCall().getDataString());
		// Every queued service start is checked, so no OverlayService may have started for a
		// non-user.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;)
			assertTrue("no overlay for a non-user", !i.getComponent().getClassName().equals(OverlayService.class.getName()));

		list(a).performItemClick(row(a, 0), 0, 0);
		// The dialog title shows the number as stored on the contact, with its +90.
		assertEquals(ANN, text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialogTitle_call));
		assertEquals("tel:" + ANN, confirmCall().getDataString());
		assertEquals(ANN, prefs.getValue_string(otherStaticValue.dialPhone_id_incontactactivity));
		ServiceController<OverlayService> overlay = runStarted(OverlayService.class);
		List<View> shown = overlays();
		assertEquals(1, shown.size());
		// The overlay shows the number without the country code: +905321112233 becomes 5321112233.
		assertEquals("5321112233", text(shown.get(0), R.id.popoff_phone_txt));

		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		// Going off-hook stops nothing; only the return to idle stops the overlay service.
		assertNull(shadowOf(app).getNextStoppedService());
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(OverlayService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// The shadow only records the stop, so the service is destroyed by hand; its window must
		// then be gone.
		overlay.destroy();
		assertTrue(overlays().isEmpty());
	}

	@Test
	public void profilePopupFetchesStoresAndShows() throws Exception {
		register("5321112233", "Ann");
		addContact("Ann Demir", ANN);
		ownRow();
		ContactActivity a = openContacts();
		// The popup is opened twice; the server count stays at 1, so the second opening reads the
		// profile stored by the first.
		for (int open = 1; open <= 2; open++) {
			row(a, 0).findViewById(R.id.contact_row_image).performClick();
			Dialog popup = null;
			// Earlier popups stay in the shown-dialogs list, so the last CustomDialogView still
			// showing is taken.
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d instanceof CustomDialogView && d.isShowing())
					popup = d;
			final View v = popup.getWindow().getDecorView();
			idleUntil("profile shown", () -> text(v, R.id.popoff_occu_txt).equals("Engineer"));
			assertEquals("ANN-Ann Demir", text(v, R.id.popoff_name_txt));
			assertEquals("Acme", text(v, R.id.popoff_company_txt));
			assertEquals("Izmir", text(v, R.id.popoff_location_txt));
			assertEquals("5321112233", text(v, R.id.popoff_phone_txt));
			// one request in all: the second opening reads the stored profile
			assertEquals(1, StubServer.received("usercontacts"));
			v.findViewById(R.id.popof_cross_btn).performClick();
			// The cross button must close the dialog so that the next pass finds the new one.
			assertFalse(popup.isShowing());
		}
	}

	@Test
	public void contactProfileFromFavouriteOpensAndCalls() throws Exception {
		register("5321112233", "Ann");
		// Favourite slot 1 holds a registered number; the DO extra "image1" makes HelperActivity
		// open the profile screen for it.
		prefs.setValue_string("FavouriteNUMBER1", ANN);
		prefs.setValue_string("FavouriteNAME1", "Ann Demir");
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("tr");
		// HelperActivity is built as a service here, which matches how the app starts it; its
		// start queues the ContactList_profile intent.
		Robolectric.buildService(HelperActivity.class, new Intent(app, HelperActivity.class).putExtra("DO", "image1"))
				.create().startCommand(0, 1);
		Intent open = nextStarted();
		assertEquals(ContactList_profile.class.getName(), open.getComponent().getClassName());
		ActivityController<ContactList_profile> c = Robolectric.buildActivity(ContactList_profile.class, open).setup();
		final ContactList_profile p = c.get();
		// The profile screen sets this pref to "yes" while open and to "no" on pause.
		assertEquals("yes", prefs.getValue_string(otherStaticValue.ActivityStateConDetail));
		idleUntil("profile shown", () -> text(p.getWindow().getDecorView(), R.id.popoff_occu_txt).equals("Engineer"));
		assertEquals("Ann Demir", text(p.getWindow().getDecorView(), R.id.popoff_name_txt));
		assertEquals("Acme", text(p.getWindow().getDecorView(), R.id.popoff_company_txt));

		p.findViewById(R.id.profile_call_btn).performClick();
		Dialog first = ShadowDialog.getLatestDialog();
		p.findViewById(R.id.profile_call_btn).performClick();
		// A second tap while the call dialog is up must not create a new dialog.
		assertTrue("one dialog at a time", first == ShadowDialog.getLatestDialog());
		assertEquals("tel:" + ANN, confirmCall().getDataString());
		assertEquals(ANN, prefs.getValue_string(otherStaticValue.dialPhone_id_incontactprofile));
		c.pause();
		assertEquals("no", prefs.getValue_string(otherStaticValue.ActivityStateConDetail));
	}

	@Test
	public void keypadPredictsAndCalls() throws Exception {
		addContact("Ann Demir", ANN);
		addContact("Bob", BOB);
		openContacts();
		KeypadActivity k = Robolectric.buildActivity(KeypadActivity.class).setup().get();
		ListView predict = (ListView) k.findViewById(R.id.keypad_predict_listview);
		// The typed digits 5329 occur only in BOB's 05329998877, so one prediction; after the
		// delete, 532 is also in +905321112233, so two.
		for (int id : new int[] { R.id.keypad_5, R.id.keypad_3, R.id.keypad_2, R.id.keypad_9 })
			k.findViewById(id).performClick();
		assertEquals("5329", text(k.getWindow().getDecorView(), R.id.keypad_number_txt));
		assertEquals(1, predict.getAdapter().getCount());
		k.findViewById(R.id.keypad_delete).performClick();
		assertEquals(2, predict.getAdapter().getCount());
		// Index 1 is BOB because predictions keep the list's name order.
		View bob = predict.getAdapter().getView(1, null, predict);
		assertEquals("BOB", text(bob, R.id.predict_expand_name));
		bob.performClick();
		// Choosing the prediction fills the number field with that contact's full number.
		assertEquals("05329998877", text(k.getWindow().getDecorView(), R.id.keypad_number_txt));
		k.findViewById(R.id.keypad_call_btn).performClick();
		assertEquals("tel:05329998877", confirmCall().getDataString());
		assertEquals("05329998877", prefs.getValue_string(otherStaticValue.dialPhone_id_inkeypad));
	}

	@Test
	public void footersNavigate() {
		ContactActivity a = Robolectric.buildActivity(ContactActivity.class).setup().get();
		KeypadActivity k = Robolectric.buildActivity(KeypadActivity.class).setup().get();
		// Each entry is the activity, the footer button and the activity expected to start, or
		// null where the button is the current screen's own tab and must start nothing.
		Object[][] clicks = { { a, R.id.recent, RecentCallActivity.class }, { a, R.id.keypad, KeypadActivity.class },
				{ a, R.id.setting, SettingActivity.class }, { a, R.id.contact, null },
				{ k, R.id.contact, ContactActivity.class }, { k, R.id.recent, RecentCallActivity.class },
				{ k, R.id.setting, SettingActivity.class }, { k, R.id.keypad, null } };
		for (Object[] click : clicks) {
			((android.app.Activity) click[0]).findViewById((Integer) click[1]).performClick();
			// Reading the next started activity after every click consumes it, so each check sees
			// only the intent its own click started.
			Intent next = shadowOf(app).getNextStartedActivity();
			assertEquals(click[2] == null ? null : ((Class<?>) click[2]).getName(),
					next == null ? null : next.getComponent().getClassName());
		}
	}

	@Test
	public void sixHourRefreshMarksNewlyRegisteredContacts() throws Exception {
		register("5321112233", "Ann");
		addContact("Ann Demir", ANN);
		openContacts();
		// two contacts added to the phone later, both registering meanwhile
		addContact("Dan", "+90 532 777 66 55");
		addContact("Eda", "0532 888 99 00");
		register("5327776655", "Dan");
		register("5328889900", "Eda");
		runStarted(RefreshService.class);
		final PhoneDB db = new PhoneDB(app);
		// At five hours the refresh has not run yet; at six it posts the numbers once and the
		// three registered contacts are marked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(5));
		assertEquals(1, db.getSuperCallContacts().getCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
		idleUntil("new contacts marked", () -> db.getSuperCallContacts().getCount() == 3);
		assertEquals(1, StubServer.received("registerednumberpost"));

		// the six-hour mark makes the next ParseService run fetch the registered numbers again
		Robolectric.buildService(ParseService.class).create().startCommand(0, 1);
		idleUntil("second fetch", () -> StubServer.received("registerednumber") == 2);
	}

	@Test
	public void parseServiceSchedulesTimeAlarmEightHoursAhead() {
		addContact("Bob", BOB);
		long now = System.currentTimeMillis();
		Robolectric.buildService(ParseService.class).create().startCommand(0, 1);
		idleUntil("its run over", () -> new PhoneDB(app).queryContacts().getCount() == 1);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		assertEquals(TimeAlarm.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// Eight hours is 28,800,000 ms; the one-minute tolerance covers the time between reading
		// the clock and the alarm being set.
		assertEquals(now + 8 * 3600 * 1000, alarm.getTriggerAtMs(), 60000);
	}

	@Test
	public void timeAlarmStopsParseService() {
		new TimeAlarm().onReceive(app, new Intent(app, TimeAlarm.class));
		// The receiver stops ParseService and shows a toast.
		assertEquals(ParseService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals("Auto refresh test", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tabHostAndKeypadLayoutOpen() {
		TabSupercallActivity t = Robolectric.buildActivity(TabSupercallActivity.class).setup().get();
		ShadowTabHost host = Shadow.extract(t.getTabHost());
		// Each tab tag must open its activity, and the Contact tab is current after setup.
		Object[][] tabs = { { "Recentcall", RecentCallActivity.class }, { "Contact", ContactActivity.class },
				{ "Keypad", KeypadActivity.class }, { "Setting", SettingActivity.class } };
		for (Object[] tab : tabs) {
			ShadowTabHost.ShadowTabSpec spec = Shadow.extract(host.getSpecByTag((String) tab[0]));
			assertEquals(((Class<?>) tab[1]).getName(), spec.getContentAsIntent().getComponent().getClassName());
		}
		assertEquals("Contact", t.getTabHost().getCurrentTabTag());
		// The activity named Test must inflate a layout that contains the keypad call button.
		assertNotNull(Robolectric.buildActivity(com.elrilin.suprcall.ui.Test.class).setup().get()
				.findViewById(R.id.keypad_call_btn));
	}
}
