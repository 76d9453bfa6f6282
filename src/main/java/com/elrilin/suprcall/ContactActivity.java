/*
 * Lists the contacts PhoneDB.queryContacts returns and lets the user call them. onCreate builds
 * the adapter over the shared rows list, wires the click handlers, loads the rows, and starts
 * ParseService, RefreshService and the notification. The "refresh" broadcast and
 * CustomDialogView's callback both reload the rows. A call goes through CustomizeDialogForCall,
 * whose confirmation reaches returnDiaCall. For an app user, returnDiaCall publishes the profile
 * fields on contact_instance before starting OverlayService, and callListener stops that service
 * when the call ends. onDestroy undoes the receiver and listener registrations made in onCreate.
 */
package com.elrilin.suprcall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrilin.suprcall.base.BaseActivity;
import com.elrilin.suprcall.db.databasehandler;
import com.elrilin.suprcall.newdb.ParseService;
import com.elrilin.suprcall.newdb.PhoneDB;
import com.elrilin.suprcall.newdb.RefreshService;
import com.elrilin.suprcall.ui.ContactList_profile;
import com.elrilin.suprcall.widget.CustomDialogView;
import com.elrilin.suprcall.widget.CustomizeDialogForCall;
import com.elrilin.utils.MyNotification;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * The phone's contacts as ParseService stored them in supercall_contacts_offline, app users marked
 * by their picture. A row click confirms and places a call; for an app user the picture opens the
 * profile popup and a long press the profile screen.
 */
public class ContactActivity extends BaseActivity implements CustomDialogView.ContactAcityCallback,
		CustomizeDialogForCall.PushCallResponce {

	/**
	 * Set when an app user is called: OverlayService shows the profile of m_newMessage from these
	 * fields and clears m_newMessage when it stops.
	 */
	public static ContactActivity contact_instance;
	/**
	 * These fields hold only the most recent call to an app user; the next such call overwrites
	 * them.
	 */
	public String m_newMessage, m_id, m_incommingUsername, m_lastcalldateofthisnumber;
	public HashMap<String, String> m_optHashMap;

	/**
	 * The adapter holds this same list object, so loadContacts refills it in place and then
	 * notifies, rather than replacing it.
	 */
	ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
	ArrayAdapter<HashMap<String, String>> adapter;
	/**
	 * The row tapped last. returnDiaCall reads it after the dialog confirms, to decide whether the
	 * called number belongs to an app user.
	 */
	HashMap<String, String> callRow;
	PhoneDB phoneDB;
	databasehandler databasehandler;
	SharePreferenceClass sharePreferenceClass;

	BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadContacts();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is picked by the stored language. Both layouts must carry the same ids,
		// because the same findViewById calls follow.
		if (new LanguesCheckClass(this).GetCurrentLangues().equals("tr")) {
			setContentView(R.layout.contact_activity_tr);
		} else {
			setContentView(R.layout.contact_activity);
		}
		phoneDB = new PhoneDB(this);
		databasehandler = new databasehandler(this);
		sharePreferenceClass = new SharePreferenceClass(this);

		ListView listView = (ListView) findViewById(R.id.contact_listview);
		adapter = new ArrayAdapter<HashMap<String, String>>(this, R.layout.contact_row, rows) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Views are recycled, so text, visibility and the click listener are set again for
				// every position. A reused row never keeps another contact's state.
				if (convertView == null)
					convertView = getLayoutInflater().inflate(R.layout.contact_row, parent, false);
				final HashMap<String, String> row = rows.get(position);
				((TextView) convertView.findViewById(R.id.contact_row_name)).setText(row.get("name"));
				((TextView) convertView.findViewById(R.id.contact_row_number)).setText(row.get("number"));
				ImageView image = (ImageView) convertView.findViewById(R.id.contact_row_image);
				// INVISIBLE rather than GONE keeps the picture's space, so every row has the same
				// layout.
				image.setVisibility(isAppUser(row) ? View.VISIBLE : View.INVISIBLE);
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The profile popup gets the national form, the number as listed, the
						// newest call-log date for that exact number, and the user's own option
						// map.
						String number = firstNumber(row);
						new CustomDialogView(ContactActivity.this, nationalNumber(number), number,
								lastCallDate(number), databasehandler.returnUserOptionField(), row.get("name")).show();
					}
				});
				return convertView;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Kept so that returnDiaCall, which runs later, can look at the same row.
				callRow = rows.get(position);
				CustomizeDialogForCall dialog = new CustomizeDialogForCall(ContactActivity.this, firstNumber(callRow));
				dialog.setTitle(firstNumber(callRow));
				dialog.show();
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, String> row = rows.get(position);
				// Returning false leaves the long press unhandled for contacts who are not app
				// users.
				if (!isAppUser(row))
					return false;
				// Both extras carry the first number; ContactList_profile turns "number" into the
				// national form itself.
				startActivity(new Intent(ContactActivity.this, ContactList_profile.class)
						.putExtra("number", firstNumber(row)).putExtra("callNumber", firstNumber(row))
						.putExtra("name", row.get("name")));
				return true;
			}
		});
		footer(ContactActivity.class, R.id.footer_contact_txt);
		loadContacts();

		// Registered here and unregistered in onDestroy. The two must stay paired, or
		// unregisterReceiver throws IllegalArgumentException.
		registerReceiver(refreshReceiver, new IntentFilter("refresh"));
		// ParseService empties and refills the app-user tables only when it may fetch.
		if (sharePreferenceClass.getValue_string("do_refresh").equalsIgnoreCase("true"))
			startService(new Intent(this, ParseService.class));
		// An unset preference reads "no", so the notification is created only when the setting was
		// stored as "on".
		if (sharePreferenceClass.getValue_string("fav_contact_setting").equals("on"))
			new MyNotification(this);
		// Unlike ParseService, RefreshService is started on every create, whatever do_refresh
		// holds.
		startService(new Intent(this, RefreshService.class));

		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	/** The overlay shown for a called app user goes when that call ends. */
	PhoneStateListener callListener = new PhoneStateListener() {
		// Registering the listener delivers the current state at once, usually IDLE. This flag
		// keeps that first IDLE, and an IDLE after a ring that was never answered, from stopping
		// the overlay; only an IDLE that follows OFFHOOK stops it.
		boolean isPhoneCalling = false;

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
				isPhoneCalling = true;
			} else if (state == TelephonyManager.CALL_STATE_IDLE && isPhoneCalling) {
				isPhoneCalling = false;
				stopService(new Intent(ContactActivity.this, OverlayService.class));
			}
		}
	};


	void loadContacts() {
		// Clearing first keeps reloads from piling up duplicates. The list view sees the new rows
		// only after notifyDataSetChanged.
		rows.clear();
		Cursor c = phoneDB.queryContacts();
		while (c.moveToNext()) {
			HashMap<String, String> row = new HashMap<String, String>();
			// The keys "name", "number" and "super" are the ones getView, isAppUser and
			// firstNumber read.
			row.put("name", c.getString(c.getColumnIndex("contact_name")));
			row.put("number", c.getString(c.getColumnIndex("contact_number")));
			row.put("super", c.getString(c.getColumnIndex("is_super")));
			rows.add(row);
		}
		c.close();
		adapter.notifyDataSetChanged();
	}

	static boolean isAppUser(HashMap<String, String> row) {
		// The constant comes first, so a null is_super reads as "not an app user" instead of
		// throwing.
		return "yes".equals(row.get("super"));
	}

	/** ParseService joins a contact's numbers with ","; calls and lookups use the first. */
	static String firstNumber(HashMap<String, String> row) {
		// For example, "0555 111,+90 555 222" gives "0555 111". A value without a comma comes back
		// whole.
		return row.get("number").split(",")[0];
	}

	/**
	 * The number without "+"/"00" and country code, or without the trunk "0": the form the server's
	 * "Phone Number" has, under which profiles are stored ("sup" + number).
	 */
	public static String nationalNumber(String number) {
		// Example: "0090 (555) 123-4567" becomes "00905551234567", then "+905551234567", which
		// parses with the unknown region "ZZ" to 5551234567. "0555 123 4567" becomes
		// "05551234567", then "5551234567". A parse failure falls through to the trunk rule, which
		// leaves a "+" number unchanged.
		number = number.replaceAll("[^0-9+]", "");
		if (number.startsWith("00"))
			number = "+" + number.substring(2);
		try {
			if (number.startsWith("+"))
				return String.valueOf(PhoneNumberUtil.getInstance().parse(number, "ZZ").getNationalNumber());
		} catch (NumberParseException e) {
		}
		return number.startsWith("0") ? number.substring(1) : number;
	}

	/** Date of the newest call-log entry for number, or "" when there is none. */
	String lastCallDate(String number) {
		String date = "";
		// NUMBER must match exactly, so a log entry stored in another format is not found. Rows
		// come newest first, and only the first row is read.
		Cursor c = getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[] { CallLog.Calls.DATE },
				CallLog.Calls.NUMBER + "=?", new String[] { number }, CallLog.Calls.DATE + " DESC");
		if (c != null) {
			if (c.moveToFirst())
				date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(c.getLong(0)));
			c.close();
		}
		return date;
	}

	@Override
	public void returnDiaCall(String action, String sender) {
		// The dialled number is stored for every call, whether or not it belongs to an app user.
		sharePreferenceClass.setValue_string(otherStaticValue.dialPhone_id_incontactactivity, sender);
		// callRow stays null until a row has been tapped, so a dialog opened any other way never
		// starts the overlay.
		if (callRow != null && isAppUser(callRow)) {
			// The fields are set before startService, so OverlayService finds them filled when it
			// starts.
			contact_instance = this;
			// m_newMessage gets the national form, the profile key; m_id keeps the number as
			// dialled.
			m_newMessage = nationalNumber(sender);
			m_id = sender;
			m_incommingUsername = callRow.get("name");
			m_lastcalldateofthisnumber = lastCallDate(sender);
			m_optHashMap = databasehandler.returnUserOptionField();
			startService(new Intent(this, OverlayService.class));
		}
		// ACTION_CALL dials without a further prompt and needs the CALL_PHONE permission.
		startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + sender)));
	}

	@Override
	public void returnDiaCancel(String action) {
	}

	/** CustomDialogView calls back after it fetched and stored a profile. */
	@Override
	public void callback() {
		loadContacts();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks the list as in front while it is resumed, and onPause clears the mark. Any
		// component reading the shared preferences can see it.
		sharePreferenceClass.setValue_string(otherStaticValue.ActivityStateConList, "yes");
	}

	@Override
	protected void onPause() {
		super.onPause();
		sharePreferenceClass.setValue_string(otherStaticValue.ActivityStateConList, "no");
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(refreshReceiver);
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back does not finish the activity. It brings up the home screen, so coming back to the
		// app finds this list as it was.
		startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
