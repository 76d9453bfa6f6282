/*
 * Tests the recent-calls screen and service against the stub server. The @Before registers the
 * device owner and one other user and posts one call each way, so the outgoing and incoming tabs
 * start with one row each. list waits until the adapter holds a given number of rows, and row
 * reads a row's name, number and time as one string. Tests cover switching tabs, refreshing, the
 * offline path through the local log table, placing a call and reporting it once the phone is
 * idle, the sponsored-calls dialogs, the service that rewrites the logs, and crash reports.
 */
package com.elrilin.suprcall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elrilin.suprcall.AppTestBase;
import com.elrilin.suprcall.R;
import com.elrilin.suprcall.newdb.PhoneDB;
import com.elrilin.suprcall.otherStaticValue;

import stubs.StubServer;

public class RecentCallsTest extends AppTestBase {

	/**
	 * The owner's and the other user's numbers without country code, which is 90 throughout.
	 */
	static final String ME = "5551110000", BOB = "5552220000";

	@Before
	public void bobAndMe() throws Exception {
		registerUser("90", ME, "firstName", "Ayla");
		registerUser("90", BOB, "firstName", "Bob", "lastName", "Stone");
		// The country code and mobile number in prefs make ME the device owner whose calls the
		// screen asks for.
		prefs.setValue_string(otherStaticValue.countryCode, "90");
		prefs.setValue_string(otherStaticValue.mobile, ME);
		// I called Bob (posted by his phone when it rang), then Bob called me (posted by his phone).
		call(ME, "+90" + BOB, "2024-05-01 09:00:00");
		call(BOB, "+90" + ME, "2024-05-02 10:00:00");
	}

	private static void call(String from, String to, String start) throws Exception {
		// Posts a report with equal start and end times and a ten-second duration. The @Before
		// posts two, so one report from the phone makes three.
		serverPost("data", "calldetailscall", "userNum", from, "userCountryCode", "90", "dialledNum", to,
				"receiverCountryCode", "90", "Duration", "10s", "startTime", start, "endTime", start, "callStatus", "push+startCall");
	}

	private static ListView list(RecentCallActivity screen, int rows) {
		ListView list = (ListView) screen.findViewById(R.id.RecentCallActivity_listViewA);
		// The adapter is set and filled after the server reply arrives, so the row count is polled
		// rather than read right after setup.
		idleUntil(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		return list;
	}

	/** Row i's name, number and start time. */
	private static String row(ListView list, int i) {
		// Builds the row fresh from the adapter with no convertView, so it can be read whether or
		// not the list has laid it out.
		View row = list.getAdapter().getView(i, null, list);
		return ((TextView) row.findViewById(R.id.recent_name)).getText() + " " + ((TextView) row.findViewById(R.id.recent_number)).getText()
				+ " " + ((TextView) row.findViewById(R.id.recent_time)).getText();
	}

	@Test
	public void fetchesStoresSwitchesRefreshesAndListsOffline() throws Exception {
		RecentCallActivity screen = Robolectric.buildActivity(RecentCallActivity.class).setup().get();
		ListView list = list(screen, 1);
		assertEquals("Bob Stone +905552220000 2024-05-01 09:00:00", row(list, 0));
		// The fetched outgoing call is also stored locally. queryLog("1") holds outgoing rows and
		// "0" incoming, as the service test counts show.
		assertEquals(1, new PhoneDB(app).queryLog("1").size());

		screen.findViewById(R.id.RecentCall_incoming_btn).performClick();
		assertEquals("Incoming Calls", ((TextView) screen.findViewById(R.id.RecentCall_tag_txt)).getText().toString());
		assertEquals("Bob Stone +905552220000 2024-05-02 10:00:00", row(list(screen, 1), 0));

		call(ME, "+90" + BOB, "2024-05-03 11:00:00");
		screen.onRefresh();
		// The new call is the newest, so it is row 0 of a list that has grown to two.
		assertEquals("Bob Stone +905552220000 2024-05-03 11:00:00", row(list(screen, 2), 0));

		// Offline, a new screen lists the two stored outgoing calls with the oldest last, shows a
		// toast about the lost connection, and sends no recentCalls request.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		int asked = StubServer.received("recentCalls");
		ListView offline = list(Robolectric.buildActivity(RecentCallActivity.class).setup().get(), 2);
		assertEquals("Bob Stone +905552220000 2024-05-01 09:00:00", row(offline, 1));
		assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
		assertEquals(asked, StubServer.received("recentCalls"));
	}

	@Test
	public void callFromARowIsConfirmedPlacedAndReportedWhenThePhoneIsIdle() throws Exception {
		RecentCallActivity screen = Robolectric.buildActivity(RecentCallActivity.class).setup().get();
		list(screen, 1).getAdapter().getView(0, null, null).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("+905552220000", ((TextView) confirm.findViewById(R.id.dialogTitle_call)).getText().toString());
		confirm.findViewById(R.id.OkButton_call).performClick();
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:+905552220000", dial.getDataString());

		TelephonyManager phone = (TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE);
		// The call is logged while off-hook and the state then returns to idle; the report is
		// awaited only after idle, as the count of three checks.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		long start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-06-03 14:30:00").getTime();
		logCall("+905552220000", 65, start, CallLog.Calls.OUTGOING_TYPE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		idleUntil("the call's report", () -> StubServer.received("calldetailscall") == 3);

		// After the refresh, the logged call's start time is what the list shows for it.
		screen.onRefresh();
		assertEquals("Bob Stone +905552220000 2024-06-03 14:30:00", row(list(screen, 2), 0));
	}

	@Test
	public void headerTapTogglesSponsoredCallsThroughItsDialogs() {
		prefs.setValue_string("disclaimer_en", "Ads after calls?");
		RecentCallActivity screen = Robolectric.buildActivity(RecentCallActivity.class).setup().get();
		screen.findViewById(R.id.layout_header).performClick();
		// The first tap, with sponsored calls not on, shows the stored English disclaimer and OK
		// turns them on. A second tap asks with disableSponsoredCall, and OK turns them off.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Ads after calls?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("on", prefs.getValue_string("sponser_call"));

		screen.findViewById(R.id.layout_header).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.disableSponsoredCall), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("off", prefs.getValue_string("sponser_call"));
	}

	@Test
	public void serviceRewritesTheLogsStopsAndTheScreenReloads() throws Exception {
		RecentCallActivity screen = Robolectric.buildActivity(RecentCallActivity.class).setup().get();
		list(screen, 1);
		call(ME, "+90" + BOB, "2024-05-03 11:00:00");
		// Creating the service alone fetches the calls, rewrites both local tables, reloads the
		// open screen's list and stops itself.
		Robolectric.buildService(RecentCallService.class).create();
		assertEquals("Bob Stone +905552220000 2024-05-03 11:00:00", row(list(screen, 2), 0));
		assertEquals(2, new PhoneDB(app).queryLog("1").size());
		assertEquals(1, new PhoneDB(app).queryLog("0").size());
		assertEquals(RecentCallService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void incomingCallsAreStoredWhenTheReplyHasNoOutgoingSection() throws Exception {
		JSONObject reply = serverPost("data", "recentCalls", "phnNum", ME, "countryCode", "90");
		// With the outgoing section removed, the reply holds only incoming calls.
		reply.remove("Outgoingcalls");
		RecentCallActivity screen = Robolectric.buildActivity(RecentCallActivity.class).setup().get();
		list(screen, 1);
		screen.onVolleyResponse(reply, 2); // as Volley hands on the recent calls' reply
		screen.findViewById(R.id.RecentCall_incoming_btn).performClick();
		assertEquals("Bob Stone +905552220000 2024-05-02 10:00:00", row(list(screen, 1), 0));

		// Handed the same trimmed reply, the service must still store exactly one incoming row.
		Robolectric.buildService(RecentCallService.class).create().get().onVolleyResponse(reply, 1);
		assertEquals(1, new PhoneDB(app).queryLog("0").size());
	}

	@Test
	public void uncaughtExceptionOnAScreenIsStoredAsCrashReport() throws Exception {
		Robolectric.buildActivity(RecentCallActivity.class).setup();
		// A thread that throws uncaught; once joined, the handler set up by the screen must
		// already have written the report.
		Thread crash = new Thread(() -> {
			throw new IllegalStateException("recent list broke");
		});
		crash.start();
		crash.join();
		Cursor reports = new PhoneDB(app).queryCrashReport();
		assertTrue(reports.moveToFirst());
		// The stored details contain the exception's class name and message.
		assertTrue(reports.getString(reports.getColumnIndex("crashdetails")).contains("IllegalStateException: recent list broke"));
	}
}
