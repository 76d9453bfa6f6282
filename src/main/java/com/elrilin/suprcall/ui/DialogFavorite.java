/*
 * Lists the app's stored contacts in a picker and lets the user add one to a favourites table of
 * numbered slots. fetchPhoneContacts copies the contact cursor into maps of name, number and
 * image, and LazyAdapter renders them, choosing each photo from a number-keyed image map or the
 * row's own image. A row tap checks the favourites table by name, stages the pick in shared
 * preferences, then inserts a new slot while fewer than five rows exist or else refills an empty
 * one. The activity finishes on the Done button, on leaving the foreground, or when no slot is
 * free.
 */
package com.elrilin.suprcall.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.elrilin.suprcall.R;
import com.elrilin.suprcall.SharePreferenceClass;
import com.elrilin.suprcall.newdb.PhoneDB;
import com.elrilin.suprcall.widget.StringMatcher;
import com.elrilin.utils.NotificationFavourite;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class DialogFavorite extends Activity {
	ListView contactListview;
	PhoneDB PhoneDB;
	LazyAdapter adapter;
	ArrayList<HashMap<String, String>> databaseAllContact = new ArrayList<HashMap<String, String>>();
	SharePreferenceClass preferenceClass;
Button DoneButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_favourite);
		contactListview=(ListView)findViewById(R.id.listContainer);
		DoneButton=(Button)findViewById(R.id.Done);
		PhoneDB = new PhoneDB(DialogFavorite.this);
		preferenceClass=new SharePreferenceClass(DialogFavorite.this);
		// The list is loaded once here; onPause finishes the activity, so each opening builds it
		// afresh.
		fetchPhoneContacts();

	}

	public void doneButton(View view) {
		
		finish();
		return;

	}
	/**
	 * Each cursor row becomes a map with keys firstName, mobileNo and user_image, the keys the
	 * adapter and the favourite logic read back.
	 */
	private void fetchPhoneContacts() {
		Cursor SuperCallContacts = PhoneDB.getSuperCallContacts();
		ArrayList<HashMap<String, String>> databaseAllContact = new ArrayList<HashMap<String, String>>();
		databaseAllContact.clear();
		System.out.println("SuperCallContacts.getCount()  "+SuperCallContacts.getCount());

		while (SuperCallContacts.moveToNext()) {
			
				String firstName = SuperCallContacts
						.getString(SuperCallContacts.getColumnIndex("contact_name"));
				String mobileno = SuperCallContacts
						.getString(SuperCallContacts.getColumnIndex("contact_number"));
				SuperCallContacts
						.getString(SuperCallContacts.getColumnIndex("is_super"));
				String userImage = SuperCallContacts
						.getString(SuperCallContacts.getColumnIndex("user_image"));
				SuperCallContacts
						.getString(SuperCallContacts.getColumnIndex("user_bday"));
				
				HashMap<String, String> contactHashMap = new HashMap<String, String>();
				contactHashMap.put("firstName",firstName);
				contactHashMap.put("mobileNo", mobileno);
				contactHashMap.put("user_image", userImage);
				databaseAllContact.add(contactHashMap);
			
		}
		// The cursor is closed before the adapter is built, since only the copied maps are kept.
		SuperCallContacts.close();
	System.out.println("databaseAllContact "+databaseAllContact);
		adapter = new LazyAdapter(DialogFavorite.this, databaseAllContact);
		contactListview.setAdapter(adapter);

	}

	/**
	 * Finishing on pause closes the picker whenever another screen or the home screen covers it.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		finish();
	}
	
	/**
	 * Turns a number into a lookup key: strips parentheses and dashes, returns the national number
	 * when libphonenumber finds it valid for the device's default country, otherwise drops one
	 * leading zero and all spaces. For example "(0) 12-34 56", if not valid, becomes "0 1234 56"
	 * and then "123456".
	 */
	private String extractPhoneNumber(String phoneNumber) {
		if (phoneNumber.length() == 0)
			return phoneNumber;
		phoneNumber = phoneNumber.replaceAll("\\(", "");
		phoneNumber = phoneNumber.replaceAll("\\)", "");
		phoneNumber = phoneNumber.replaceAll("-", "");
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		try {
			Phonenumber.PhoneNumber phone = phoneUtil
					.parse(phoneNumber, Locale.getDefault().getCountry());
			// getNationalNumber is a long, so the country code and any leading zero are absent
			// from the returned digits.
			if (phoneUtil.isValidNumber(phone))
				return Long.toString(phone.getNationalNumber()).replaceAll(" ",
						"");
		} catch (NumberParseException e) {
			Log.d("TAGGG", "Unable to parse phoneNumber " + e.toString());
		}
		if (String.valueOf(phoneNumber.charAt(0)).equals("0"))
			phoneNumber = phoneNumber.substring(1, phoneNumber.length());
		return phoneNumber.replaceAll(" ", "");
	}

	/**
	 * Adapter over the contact maps that also implements SectionIndexer with letter sections for
	 * fast scrolling.
	 */
	public class LazyAdapter extends BaseAdapter implements SectionIndexer {

		private LayoutInflater inflater = null;
		Context context;
		/**
		 * Section letters; getPositionForSection treats index 0 as the digits section rather than
		 * as A.
		 */
		private String mSections = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

		ArrayList<HashMap<String, String>> number_array = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> nameAndphoneImage, userImaHashMap;

		public LazyAdapter(Context context,
				ArrayList<HashMap<String, String>> number_array) {

			this.context = context;
			this.number_array = number_array;
			System.out.println(number_array);
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			userImaHashMap = new HashMap<String, String>();
			// Loaded once per adapter; getView looks photos up in it by each contact's normalised
			// first number.
			userImaHashMap = PhoneDB.queryUserImage();

		}

		public int getCount() {
			return number_array.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			nameAndphoneImage = new HashMap<String, String>();
			nameAndphoneImage = number_array.get(position);
			View rowview = convertView;

			if (rowview == null) {
				LayoutInflater vi = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowview = vi.inflate(R.layout.contact_listrow_listview_bar, null);
				
			}
			final ViewHolder holder = new ViewHolder();
			// Only the first comma-separated number is the key, normalised by extractPhoneNumber.
			// A hit takes the first comma-separated URL with spaces encoded as %20; a miss falls
			// back to the contact's own user_image.
			String Url = userImaHashMap.get(extractPhoneNumber(nameAndphoneImage
					.get("mobileNo").split(",")[0]));
			String setImage;
			if (Url != null)
				setImage = Url.split(",")[0].replaceAll(" ", "%20");
			else
				setImage = number_array.get(position).get("user_image");

			

			ImageLoader.getInstance();
			
			
			rowview = inflater.inflate(R.layout.contact_listrow_listview,
					null);

			holder.name = (TextView) rowview.findViewById(R.id.listrow_name1);
			holder.phone = (TextView) rowview.findViewById(R.id.listrow_number);
			
			holder.listrow_image = (ImageView) rowview
					.findViewById(R.id.listrow_image);
			// Loads the chosen URL into a 100x100 centre-cropped image, with the default user
			// drawable shown while loading and on error.
			Picasso.with(DialogFavorite.this)
					.load(setImage).centerCrop()
					.error(getResources().getDrawable(R.drawable.suprcalluser))
					.placeholder(getResources().getDrawable(R.drawable.suprcalluser))
					.resize(100, 100)
					.into(holder.listrow_image);

			holder.selectlayout = (LinearLayout) rowview
					.findViewById(R.id.selectlayout);
			holder.name.setText(number_array.get(position).get("firstName"));
			holder.phone.setText(number_array.get(position).get("mobileNo"));
			// set tag to imageurl
			if (setImage != null) {
				holder.selectlayout.setTag(setImage);
			} else {
				holder.selectlayout.setTag("");
			}

			// Adds this row's contact as a favourite unless it has no number or a favourite with
			// the same name already exists.
			holder.selectlayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (number_array.get(position).get("mobileNo") != null) {

						boolean isContactPresent = false;

						// Matching is by fav_name only, so two contacts sharing a name count as
						// already added.
						Cursor PhoneDBcount = PhoneDB.queryFavContacts();
						while (PhoneDBcount.moveToNext()) {

							String Name = PhoneDBcount
									.getString(PhoneDBcount
											.getColumnIndex("fav_name"));
							if (Name.equals(number_array.get(position).get(
									"firstName")))
								isContactPresent = true;
						}
						// The total row count, empty slots included, decides below between
						// inserting a new slot and reusing one.
						int favRows = PhoneDBcount.getCount();
						PhoneDBcount.close();

						if (!isContactPresent) {
							
                            // The pick is staged in preferences and read back from them when the
                            // row values are built.
                            preferenceClass.setValue_string("FavouriteName", number_array.get(position).get("firstName"));
                            preferenceClass.setValue_string("FavouriteNumber", number_array.get(position).get("mobileNo"));
                            preferenceClass.setValue_string("Favouriteimage", holder.selectlayout.getTag().toString());
                            
                            int i=0;
                            System.out.println("count db "+favRows);
                            
							
							if (favRows != 0) {
								i = favRows;
								
							}
								System.out.println("i < 3 " + i);
								// Slots are numbered by fav_count as rows plus one: with 2 rows
								// the new one gets 3; at 5 rows no insert happens and an empty
								// slot is searched for instead.
								if (i < 5) {
									System.out.println("count dialog  Favourite " + (i + 1));

									
									
									preferenceClass.setValue_int("FavouriteCount", i+1);
									
									ContentValues values = new ContentValues();
									values.put("fav_name", preferenceClass.getValue_string("FavouriteName"));
									values.put("fav_number", preferenceClass.getValue_string("FavouriteNumber"));
									values.put("fav_count", preferenceClass.getValue_int("FavouriteCount"));
									values.put("fav_img", preferenceClass.getValue_string("Favouriteimage"));
									System.out.println("fav_img    "+preferenceClass.getValue_string("Favouriteimage"));

									PhoneDB.insertFavContact(values);
									new NotificationFavourite(DialogFavorite.this);

									Toast.makeText(getApplicationContext(), getResources().getString(R.string.contactaddedtothelist),1000).show();
								}
								else {

									String name;

									Cursor c = PhoneDB.queryFavContacts();
									while (c.moveToNext()) {
										System.out.println("count whileee ");

										name = c.getString(c
												.getColumnIndex("fav_name"));
										System.out.println("count name  " + name);

										// reuse the first empty favourite slot
										if (name.equals("")) {
										

											ContentValues values = new ContentValues();
											values.put("fav_name", preferenceClass.getValue_string("FavouriteName"));
											values.put("fav_number", preferenceClass.getValue_string("FavouriteNumber"));
											values.put("fav_img", preferenceClass.getValue_string("Favouriteimage"));

											// The empty row's slot number is stored as
											// FavouriteCount and passed to updateFavContact with
											// the new name, number and image.
											int count = c.getInt(c.getColumnIndex("fav_count"));
											
											System.out.println("int count Favourite"+ count);
											preferenceClass.setValue_int("FavouriteCount", count);
											PhoneDB.updateFavContact(values,count);
																						
											new NotificationFavourite(DialogFavorite.this);

											Toast.makeText(getApplicationContext(),getResources().getString(R.string.contactaddedtothelist),1000).show();
											// Returns at the first empty slot, so one tap fills at
											// most one row.
											c.close();
											return;
										}

									}
									c.close();

									// Reached only when no row is empty; the picker closes after
									// telling the user.
									Toast.makeText(getApplicationContext(),getResources().getString(R.string.favouriteCountcantbegreaterthan),1000).show();
									finish();
									
								}
						} else {
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.contactalreadyaddedtofavourites),1000).show();
						}

					} else {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.empty_numbe),1000).show();
					}

				}
				
				

			});
			return rowview;
		}

	

		/**
		 * method for searching position of section "A" to "Z"
		 * 
		 * @param section
		 *            if section < 0 return item at position 0 else return
		 *            position of "A" to "Z"
		 */
		public int getPositionForSection(int section) {
			// If there is no item for current section, previous section will be
			// selected

			System.out.println("section " + section);
			// Walks from the requested section down to 0 and returns the first contact whose
			// initial StringMatcher.match accepts; e.g. for section 2 ("C") with no match it tries
			// section 1, then the digits.
			for (int i = section; i >= 0; i--) {
				for (int j = 0; j < getCount(); j++) {
					System.out.println("getItem" + getItem(j));

					// Section 0 tests the first character against the digits 0 to 9 instead of
					// against "A".
					if (i == 0) {
						for (int k = 0; k <= 9; k++) {
							if (StringMatcher.match(
									String.valueOf(number_array.get(j).get(
											"firstName").charAt(0)),
									String.valueOf(k)))
								return j;
						}
					} else {
						if (StringMatcher.match(
								String.valueOf(number_array.get(j).get(
										"firstName").charAt(0)),
								String.valueOf(mSections.charAt(i))))
							return j;
					}
				}
			}
			// Falls back to the top of the list when no section at or below the request matches.
			return 0;
		}

		/** Not used; always returns 0. */
		public int getSectionForPosition(int position) {
			return 0;
		}

		/**
		 * create array of String(String[] sections) and initialize it by
		 * variable of section A to Z and return sections;
		 */
		public Object[] getSections() {
			// Each letter of mSections becomes a one-character section label, 26 in all.
			String[] sections = new String[mSections.length()];
			for (int i = 0; i < mSections.length(); i++)
				sections[i] = String.valueOf(mSections.charAt(i));
			return sections;
		}

		class ViewHolder {
			TextView name, phone;
			ImageView listrow_image;
			LinearLayout selectlayout;

		}

	
	}

}
