/*
 * Exercises favourite contacts end to end. contactsWhoUseTheApp registers app users, adds them as
 * phone contacts, runs ParseService to store them and opens DialogFavorite. tap picks rows, and
 * each favourite posts a notification whose id is its slot. shown inflates a notification's
 * RemoteViews so that press can click one of its views and run the HelperActivity service its
 * PendingIntent starts. The tests cover the five-slot limit, the call and profile actions of each
 * notification, the settings switch that posts the bar with id 6, and the rebuild after a locale
 * change, including pictures loaded off the main thread.
 */
package com.elrilin.suprcall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.elrilin.suprcall.AppTestBase;
import com.elrilin.suprcall.R;
import com.elrilin.suprcall.newdb.ParseService;
import com.elrilin.suprcall.newdb.PhoneDB;
import com.elrilin.utils.HelperActivity;

public class FavouritesTest extends AppTestBase {

	/**
	 * Each name, number pair (+90...): a user of the app in the phone's contacts; ParseService
	 * then stores them as on a first start, and the favourites dialog opens.
	 */
	private DialogFavorite contactsWhoUseTheApp(String... nameNumber) throws Exception {
		// Arguments come in name, number pairs, so i steps by two; an odd count reads past the
		// end. The number is registered without its first three characters, the "+90", and the
		// country code is passed on its own.
		for (int i = 0; i < nameNumber.length; i += 2) {
			registerUser("90", nameNumber[i + 1].substring(3), "firstName", nameNumber[i]);
			addContact(nameNumber[i], nameNumber[i + 1]);
		}
		prefs.setValue_string("do_refresh", "true");
		Robolectric.buildService(ParseService.class).create().startCommand(0, 1);
		// The service stores the contacts asynchronously, so the dialog is built only once the
		// contacts table has rows.
		idleUntil("the contacts stored", () -> new PhoneDB(app).queryContacts().getCount() > 0);
		return Robolectric.buildActivity(DialogFavorite.class).setup().get();
	}

	/** Taps a row of the favourites dialog, scrolled into view. */
	private static void tap(DialogFavorite dialog, int row) {
		ListView list = (ListView) dialog.findViewById(R.id.listContainer);
		// setSelection scrolls the row in, but the list lays out only when the main looper runs.
		// Children are indexed from the first visible position, so row 5 with first visible
		// position 2 is child 3.
		list.setSelection(row);
		shadowOf(Looper.getMainLooper()).idle();
		list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.selectlayout).performClick();
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** The views of a posted notification, as the notification shade shows them. */
	private View shown(int id) {
		// contentView is a RemoteViews; applying it into a throwaway FrameLayout inflates real
		// views that can be read and clicked.
		return notifications().getNotification(id).contentView.apply(app, new FrameLayout(app));
	}

	private String shownName(int id) {
		return ((TextView) shown(id).findViewById(R.id.favouriteName)).getText().toString();
	}

	/** Presses a view of a posted notification and runs the service its PendingIntent starts. */
	private void press(int id, int view) {
		shown(id).findViewById(view).performClick();
		// The click fires the notification's PendingIntent, which Robolectric only records as a
		// started service, so the service is built and started here by hand.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(HelperActivity.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(HelperActivity.class, started).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void atMostFiveFavouritesAndAClearedSlotIsReused() throws Exception {
		DialogFavorite dialog = contactsWhoUseTheApp("ADA", "+905550000001", "BEN", "+905550000002",
				"CEM", "+905550000003", "DEM", "+905550000004", "EDA", "+905550000005", "FUN", "+905550000006");
		// Each tap adds a contact to the first free slot, so the first tap posts notification 1; a
		// second tap on the same contact is refused with a toast.
		tap(dialog, 0);
		assertEquals("ADA", shownName(1));
		tap(dialog, 0);
		assertEquals(app.getString(R.string.contactalreadyaddedtofavourites), ShadowToast.getTextOfLatestToast());
		for (int row = 1; row < 5; row++)
			tap(dialog, row);
		// Rows 1 to 4 fill slots 2 to 5, so the fifth contact lands in slot 5.
		assertEquals("EDA", shownName(5));
		// A sixth favourite would exceed five slots, so the dialog shows the limit toast, closes
		// and leaves the count at five.
		tap(dialog, 5);
		assertEquals(app.getString(R.string.favouriteCountcantbegreaterthan), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isFinishing());
		assertEquals(5, notifications().size());

		// The top view of notification 3 clears slot 3 and removes its notification.
		press(3, R.id.top);
		assertNull(notifications().getNotification(3));
		// A new dialog is needed because the old one finished. The sixth contact then takes the
		// freed slot 3, and the stored count stays at five.
		dialog = Robolectric.buildActivity(DialogFavorite.class).setup().get();
		tap(dialog, 5);
		assertEquals("FUN", shownName(3));
		assertEquals(5, new PhoneDB(app).queryFavContacts().getCount());
	}

	@Test
	public void favouriteNotificationCallsShowsProfileOrOffersItsNumbers() throws Exception {
		// The last two contacts share one name with different numbers.
		DialogFavorite dialog = contactsWhoUseTheApp("ADA", "+905550000001", "GUL", "+905550000007",
				"GUL", "+905550000008");
		tap(dialog, 0);
		tap(dialog, 1);
		// The main area of a favourite with one number opens the call confirmation; OK places the
		// call to its number and finishes the confirmation.
		press(1, R.id.llayout);
		Intent confirm = nextStarted();
		assertEquals(DialogFavouriteCall.class.getName(), confirm.getComponent().getClassName());
		DialogFavouriteCall calling = Robolectric.buildActivity(DialogFavouriteCall.class, confirm).setup().get();
		ShadowDialog.getLatestDialog().findViewById(R.id.OkButton_call).performClick();
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+905550000001", call.getDataString());
		assertTrue(calling.isFinishing());

		// The radio view opens the favourite's profile, carrying its name.
		press(1, R.id.radio);
		Intent profile = nextStarted();
		assertEquals(ContactList_profile.class.getName(), profile.getComponent().getClassName());
		assertEquals("ADA", profile.getStringExtra("name"));

		// The second row is the name with two numbers, so its main area opens a chooser of numbers
		// instead. Picking item 1 asks to call that number, and cancel finishes without starting
		// anything.
		press(2, R.id.llayout);
		Intent choose = nextStarted();
		assertEquals(NotificationAdsActivity.class.getName(), choose.getComponent().getClassName());
		NotificationAdsActivity numbers = Robolectric.buildActivity(NotificationAdsActivity.class, choose).setup().get();
		shadowOf((ListView) numbers.findViewById(R.id.more_number_listview)).performItemClick(1);
		DialogFavouriteCall second = Robolectric.buildActivity(DialogFavouriteCall.class, nextStarted()).setup().get();
		Dialog asked = ShadowDialog.getLatestDialog();
		assertEquals("+905550000008", ((TextView) asked.findViewById(R.id.dialogTitle_call)).getText().toString());
		asked.findViewById(R.id.OkButton_cancel_call).performClick();
		// Cancel's effect runs through the main looper, so the looper is idled before checking
		// that the activity finished.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(second.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void profileFromAFavouriteWithAFormattedNumberGetsItsCountryCode() {
		// Stored with spaces, brackets and dashes; the helper service started with the extra below
		// must still pass 90 as the country code and the profile key checked below.
		prefs.setValue_string("FavouriteNUMBER1", "+90 (555) 000-00-01");
		Robolectric.buildService(HelperActivity.class, new Intent(app, HelperActivity.class).putExtra("DO", "image1"))
				.create().startCommand(0, 1);
		Intent profile = nextStarted();
		assertEquals("90", profile.getStringExtra("contryCode"));
		assertEquals("a905550000001", profile.getStringExtra("pushprofile"));
	}

	@Test
	public void settingsSwitchShowsTheBarWhoseButtonsWork() throws Exception {
		DialogFavorite dialog = contactsWhoUseTheApp("ADA", "+905550000001", "BEN", "+905550000002");
		tap(dialog, 0);
		tap(dialog, 1);
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		Switch bar = (Switch) settings.findViewById(R.id.fav_toggle);
		// The bar and each favourite are separate notifications, so on means three and off means
		// none. Switching off and on again checks that the favourites come back.
		bar.performClick();
		idleUntil("the bar and two favourites", () -> notifications().size() == 3);
		bar.performClick();
		idleUntil("no notification", () -> notifications().size() == 0);
		bar.performClick();
		idleUntil("the bar and two favourites", () -> notifications().size() == 3);
		assertEquals("ADA", shownName(1));
		assertEquals("BEN", shownName(2));

		// Notification 6 is the bar. Its radio reopens the favourites dialog and its image opens
		// the splash screen. Its top view switches the feature off, stores "off" and unchecks the
		// switch.
		press(6, R.id.radio);
		assertEquals(DialogFavorite.class.getName(), nextStarted().getComponent().getClassName());
		press(6, R.id.image);
		assertEquals(SplashScreenHandalerActivity.class.getName(), nextStarted().getComponent().getClassName());
		press(6, R.id.top);
		assertEquals(0, notifications().size());
		assertEquals("off", prefs.getValue_string("fav_contact_setting"));
		assertFalse(bar.isChecked());
	}

	@Test
	public void contactListPostsTheBarOnAFreshSetup() {
		prefs.setValue_string("fav_contact_setting", "on"); // as the first launch stores it
		Robolectric.buildActivity(com.elrilin.suprcall.ContactActivity.class).setup();
		// Building the contact list with the setting on posts the bar without going through the
		// settings screen.
		assertTrue(notifications().getNotification(6) != null);
	}

	@Test
	public void localeChangeRebuildsOneNotificationPerFavourite() throws Exception {
		DialogFavorite dialog = contactsWhoUseTheApp("ADA", "+905550000001", "BEN", "+905550000002",
				"CEM", "+905550000003");
		for (int row = 0; row < 3; row++)
			tap(dialog, row);
		// Slot 2 is cleared and every notification cancelled before the broadcast, so only what
		// the rebuild reposts is seen.
		press(2, R.id.top);
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
		// The test waits for slot 3, the last one posted. The cleared slot must stay empty, and
		// the radio of slot 3 must still open its own contact.
		idleUntil("the notifications rebuilt", () -> notifications().getNotification(3) != null);
		assertEquals("ADA", shownName(1));
		assertNull(notifications().getNotification(2));
		assertEquals("CEM", shownName(3));
		press(3, R.id.radio);
		assertEquals("CEM", nextStarted().getStringExtra("name"));
	}

	@Test
	public void localeChangeLoadsPicturesWithTheMainThreadFree() throws Exception {
		tap(contactsWhoUseTheApp("ADA", "+905550000001"), 0);
		// Uses a backlog of 1 on a loopback port. The thread accepts one connection and holds it
		// four seconds without a reply, so a download from this host blocks that long.
		ServerSocket slowHost = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> { // takes four seconds, then closes with no answer
			try (Socket request = slowHost.accept()) {
				Thread.sleep(4000);
				slowHost.close();
			} catch (Exception e) {
			}
		}).start();
		ContentValues picture = new ContentValues();
		picture.put("fav_img", "http://127.0.0.1:" + slowHost.getLocalPort() + "/ada.png");
		// Points the first favourite's stored picture at the slow host.
		new PhoneDB(app).updateFavContact(picture, 1);
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		long start = System.currentTimeMillis();
		app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		// Idling the main looper must take under two seconds, half the host's delay, which holds
		// only when the download runs off the main thread.
		assertTrue(System.currentTimeMillis() - start < 2000);
		idleUntil("ADA's notification", () -> notifications().getNotification(1) != null);
	}
}
