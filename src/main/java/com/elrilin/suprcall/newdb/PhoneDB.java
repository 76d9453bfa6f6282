/*
 * Wraps one SQLite database for the app: an inner SQLiteOpenHelper creates every table the first
 * time the file is opened. Each data method gets the shared helper's database, runs one insert,
 * query, update or delete on a fixed table, and returns either a Cursor or values copied out of
 * one. Methods that return a Cursor leave it open, so the caller must close it. queryLog,
 * queryUserBday, queryUserImage, queryUserMotto and queryContactsForPrediction copy their rows
 * into lists or maps and close the cursor themselves. The three bulk inserts put all their rows
 * into one transaction.
 */
package com.elrilin.suprcall.newdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elrilin.utils.UserPrediction;

import java.util.ArrayList;
import java.util.HashMap;

public class PhoneDB {

	/**
	 * File name handed to the helper; the database is opened or created under this name, so
	 * changing it starts from a new, empty database.
	 */
	public static String DB_NAME = "SuprCall5.db";
	/**
	 * Schema version handed to the helper; because onUpgrade is empty, raising it does not change
	 * any table that already exists.
	 */
	public static int VERSION = 1;
	Context context;
	/**
	 * One helper shared by every method, so all calls reuse the same connection until closeDB or
	 * queryLog closes it.
	 */
	DBHelper dbHelper;

	public PhoneDB(Context context) {
		this.context = context;

		// DBHelper is an inner class whose constructor reads context, so context has to be
		// assigned before this line.
		dbHelper = new DBHelper();

	}

	/**
	 * Inserts one invite row exactly as given; the row id, or -1 on failure, is kept in res and is
	 * not passed back to the caller.
	 */
	public void insertInviteStatus(ContentValues values) {
		SQLiteDatabase ldb = dbHelper.getWritableDatabase();
		long res = ldb.insert("invitee_table", null, values);

	}

	/**
	 * Returns an open Cursor over the invite rows whose ph_number equals number exactly; the
	 * caller must close it.
	 */
	public Cursor queryInviteStatus(String number) {
		SQLiteDatabase ldb = dbHelper.getReadableDatabase();
		return ldb.query("invitee_table", null, "ph_number=?",
				new String[] { String.valueOf(number) }, null, null, null);

	}

	/**
	 * Returns all offline contacts sorted by contact_name; RefreshService reads contact_number
	 * from this cursor to find which device numbers are already stored.
	 */
	public Cursor queryContacts() {
		SQLiteDatabase ldb = dbHelper.getReadableDatabase();
		return ldb.query("supercall_contacts_offline", null, null, null,
				null, null, "contact_name ASC");

	}
	
	/**
	 * Returns only rows whose is_super text is exactly 'yes', which is the value RefreshService
	 * writes through updateContacts for a registered number.
	 */
	public Cursor getSuperCallContacts() {
		SQLiteDatabase ldb = dbHelper.getReadableDatabase();
		return ldb.query("supercall_contacts_offline", null, "is_super='yes'", null,
				null, null, "contact_name ASC");

	}

	public void insertContacts(ContentValues cv) {
		SQLiteDatabase ldb = dbHelper.getWritableDatabase();
		long res = ldb.insert("supercall_contacts_offline", null, cv);
	}

	
	
	/**
	 * Bulk insert from five parallel lists: row i takes element i of each list. Every list
	 * therefore needs at least name.size() entries, or get throws IndexOutOfBoundsException. A
	 * null element binds SQL NULL, which RefreshService uses for the image and birthday columns.
	 */
	public void insertContactsNew(ArrayList<String>name, ArrayList<String>number, ArrayList<String>isSuprUser, ArrayList<String>userImage,ArrayList<String>bdayList) {
		SQLiteDatabase ldb = dbHelper.getWritableDatabase();

		DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(ldb,
				"supercall_contacts_offline");

		// Column indexes are looked up once and reused for every row in the loop.
		int first_index = ih.getColumnIndex("contact_name");
		int second_index = ih.getColumnIndex("contact_number");
		int third_index = ih.getColumnIndex("is_super");
		int fourth_index = ih.getColumnIndex("user_image");
		int fifth_index = ih.getColumnIndex("user_bday");

		// One transaction around the loop gives one commit for all rows instead of one per row.
		ldb.beginTransaction();
		System.out.println("BEGIN TRANSACTION ");

		for (int i = 0; i < name.size(); i++) {
			ih.prepareForInsert();
			ih.bind(first_index, name.get(i));
			ih.bind(second_index, number.get(i));
			ih.bind(third_index, isSuprUser.get(i));
			ih.bind(fourth_index, userImage.get(i));
			ih.bind(fifth_index, bdayList.get(i));
			ih.execute();
		}

		// Success has to be marked before endTransaction; without it, endTransaction rolls every
		// insert back.
		ldb.setTransactionSuccessful();
		ldb.endTransaction();
		ih.close();
		System.out.println("END OF TRANSACTION");
	}

	/**
	 * Sets is_super on every row whose contact_number equals number as text, so a number stored in
	 * another format is not matched. res counts the changed rows; for example, it is 0 when
	 * nothing matched.
	 */
	public void updateContacts(String number, String isSUpr) {
		SQLiteDatabase ldb = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("is_super", isSUpr);
		int res = ldb.update("supercall_contacts_offline", values,
				"contact_number =?", new String[] { String.valueOf(number) });
		System.out.println("res updated " + res);
	}

	public void insertLog(ContentValues cv) {
		SQLiteDatabase ldb = dbHelper.getWritableDatabase();
		long res = ldb.insert("call_log", null, cv);
	}

	/**
	 * Empties the offline contacts table but keeps the table itself.
	 */
	public void deleteContacts() {
		SQLiteDatabase ldb = dbHelper.getWritableDatabase();
		ldb.delete("supercall_contacts_offline", null, null);

	}

	/**
	 * Copies each call_log row whose flag equals the given text into its own map, under new keys.
	 * For example, phone_number becomes mobileNo and name becomes firstName. When no row matches,
	 * the result is an empty list.
	 */
	public ArrayList<HashMap<String, String>> queryLog(String flag) {
		HashMap<String, String> rectcall_hashmap;
		ArrayList<HashMap<String, String>> call_arraylist = new ArrayList<HashMap<String, String>>();
		SQLiteDatabase ldb = dbHelper.getReadableDatabase();
		Cursor cursor = ldb.query("call_log", null, "flag=?",
				new String[] { String.valueOf(flag) }, null, null, null);
		if (cursor.moveToFirst()) {
			do {

				rectcall_hashmap = new HashMap<String, String>();

				rectcall_hashmap
						.put("mobileNo", cursor.getString(cursor
								.getColumnIndex("phone_number")));

				rectcall_hashmap.put("firstName", cursor.getString(cursor
						.getColumnIndex("name")));

				rectcall_hashmap.put("KEY_Start_Time", cursor.getString(cursor
						.getColumnIndex("start_time")));

				// duration is always set to the empty string; call_log has no column for it.
				rectcall_hashmap.put("duration", "");

				rectcall_hashmap.put("status", cursor.getString(cursor
						.getColumnIndex("status")));

				rectcall_hashmap.put("country_code", cursor.getString(cursor
						.getColumnIndex("Country_Code")));

				rectcall_hashmap.put("super_user", cursor.getString(cursor
						.getColumnIndex("is_super_user")));

				rectcall_hashmap.put("user_image",
						cursor.getString(cursor.getColumnIndex("user_image")));

				call_arraylist.add(rectcall_hashmap);

			} while (cursor.moveToNext());
		}

		cursor.close();
		// Also closes the helper's shared database; the helper opens it again on the next
		// get...Database call.
		ldb.close();
		return call_arraylist;
	}

	public void deleteLogs() {
		SQLiteDatabase ldb = dbHelper.getWritableDatabase();
		int res = ldb.delete("call_log", null, null);
	}

	public void deleteUsers() {
		SQLiteDatabase ldb = dbHelper.getWritableDatabase();
		int res = ldb.delete("supercall_users", null, null);
	}

	public void deleteUsersCode() {
		SQLiteDatabase ldb = dbHelper.getWritableDatabase();
		ldb.delete("supercall_users_code", null, null);
	}

	public Cursor queryUsers() {
		SQLiteDatabase ldb = dbHelper.getReadableDatabase();
		return ldb.query("supercall_users", null, null, null, null, null,
				null);

	}

	public Cursor queryUsersCode() {
		SQLiteDatabase ldb = dbHelper.getReadableDatabase();
		return ldb.query("supercall_users_code", null, null, null, null,
				null, null);

	}

	public void insertUsers(ContentValues cv) {
		SQLiteDatabase ldb = dbHelper.getWritableDatabase();
		long res = ldb.insert("supercall_users", null, cv);
	}

	/**
	 * Stores each string as number_without_code, all inside one transaction; an empty list commits
	 * an empty transaction.
	 */
	public void insertUsersNew(ArrayList<String>suprUser) {
		SQLiteDatabase ldb = dbHelper.getWritableDatabase();

		DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(ldb,
				"supercall_users");

		int first_index = ih.getColumnIndex("number_without_code");

		ldb.beginTransaction();

		for (int i = 0; i < suprUser.size(); i++) {
			ih.prepareForInsert();
			ih.bind(first_index, suprUser.get(i));
			ih.execute();
		}

		ldb.setTransactionSuccessful();
		ldb.endTransaction();
		ih.close();
	}

	/**
	 * Same pattern as insertUsersNew, but writes into number_with_code of supercall_users_code.
	 */
	public void insertUsersCodeNew(ArrayList<String>suprUser) {
		SQLiteDatabase ldb = dbHelper.getWritableDatabase();

		DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(ldb,
				"supercall_users_code");

		int first_index = ih.getColumnIndex("number_with_code");

		ldb.beginTransaction();

		for (int i = 0; i < suprUser.size(); i++) {

			ih.prepareForInsert();
			ih.bind(first_index, suprUser.get(i));
			ih.execute();
		}

		ldb.setTransactionSuccessful();
		ldb.endTransaction();
		ih.close();
	}

	/**
	 * appname is the primary key of installed_apps, so CONFLICT_REPLACE turns a second insert for
	 * the same app into a replacement of its row instead of a failure.
	 */
	public void insertInstalledAppDetails(ContentValues cv) {
		SQLiteDatabase ldb = dbHelper.getWritableDatabase();
		long res = ldb.insertWithOnConflict("installed_apps", null, cv,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	public Cursor queryInstalledAppDetails() {
		SQLiteDatabase ldb = dbHelper.getReadableDatabase();
		return ldb.query("installed_apps", null, null, null, null, null,
				null);

	}

	public void deleteInstalledApp(String appName) {
		SQLiteDatabase ldb = dbHelper.getWritableDatabase();
		// String.valueOf turns a null appName into the text 'null', so a null name matches only a
		// row literally named that.
		ldb.delete("installed_apps", "appname=?",
				new String[] { String.valueOf(appName) });

	}

	public void insertUsersCode(ContentValues cv) {

		SQLiteDatabase ldb = dbHelper.getWritableDatabase();
		long res = ldb.insert("supercall_users_code", null, cv);
	}

	// Functions for User Birthdays
	public void insertUserBday(ContentValues cv) {

		SQLiteDatabase ldb = dbHelper.getWritableDatabase();
		long res = ldb.insert("supercall_users_bday", null, cv);
	}

	public void deleteUserBday() {
		SQLiteDatabase ldb = dbHelper.getWritableDatabase();
		ldb.delete("supercall_users_bday", null, null);
	}

	/**
	 * Builds a map from user_number to user_bday over all rows. When a number appears twice, the
	 * row read later wins; an empty table gives an empty map.
	 */
	public HashMap<String, String> queryUserBday() {
		SQLiteDatabase ldb = dbHelper.getReadableDatabase();
		Cursor c = ldb.query("supercall_users_bday", null, null, null, null,
				null, null);
		HashMap<String, String> userBdayMap = new HashMap<String, String>();
		while (c.moveToNext()) {

			String number = c.getString(c.getColumnIndex("user_number"));
			String bday = c.getString(c.getColumnIndex("user_bday"));
			userBdayMap.put(number, bday);

		}
		c.close();

		return userBdayMap;

	}

	// Functions for User Images
	public void insertUsersImage(ContentValues cv) {

		SQLiteDatabase ldb = dbHelper.getWritableDatabase();
		long res = ldb.insert("supercall_users_image", null, cv);
	}

	public void deleteUserImage() {
		SQLiteDatabase ldb = dbHelper.getWritableDatabase();
		ldb.delete("supercall_users_image", null, null);
	}

	public HashMap<String, String> queryUserImage() {

		SQLiteDatabase ldb = dbHelper.getReadableDatabase();

		// Same pattern as queryUserBday, but maps user_number to user_image.
		Cursor c = ldb.query("supercall_users_image", null, null, null, null,
				null, null);
		HashMap<String, String> userImageMap = new HashMap<String, String>();
		while (c.moveToNext()) {

			String number = c.getString(c.getColumnIndex("user_number"));
			String image = c.getString(c.getColumnIndex("user_image"));
			userImageMap.put(number, image);

		}
		c.close();

		return userImageMap;

	}

	/** * Method to insert crash report* */

	public void insertCrashReport(ContentValues values) {
		SQLiteDatabase ldb = dbHelper.getWritableDatabase();
		long res = ldb.insert("crash_report", null, values);
		System.out.println("crash insert " + res);
	}

	public Cursor queryCrashReport() {
		SQLiteDatabase ldb = dbHelper.getReadableDatabase();
		return ldb.query("crash_report", null, null, null, null, null, null);

	}

	public void deleteCrashReport() {
		SQLiteDatabase ldb = dbHelper.getWritableDatabase();
		ldb.delete("crash_report", null, null);

	}

	public void closeDB() {
		// Closes the shared database; any later method call opens it again through the helper.
		dbHelper.close();
	}

	/** * Method to add a user's motto to the db* */
	public void insertUserMotto(ContentValues mottoCV) {
		SQLiteDatabase mottoDB = dbHelper.getWritableDatabase();
		mottoDB.insert("supercall_users_motto", null, mottoCV);
	}

	/** * Method to retrieve users' mottos and phone numbers from the * DB* */
	public HashMap<String, String> queryUserMotto() {

		// Maps user_number to user_motto over all rows; for a duplicate number, the row read last
		// wins.
		SQLiteDatabase mottoDB = dbHelper.getReadableDatabase();
		Cursor mottoCursor = mottoDB.query("supercall_users_motto", null, null,
				null, null, null, null);
		HashMap<String, String> userMottoMap = new HashMap<String, String>();
		while (mottoCursor.moveToNext()) {

			String number = mottoCursor.getString(mottoCursor
					.getColumnIndex("user_number"));
			String motto = mottoCursor.getString(mottoCursor
					.getColumnIndex("user_motto"));
			userMottoMap.put(number, motto);

		}
		mottoCursor.close();

		return userMottoMap;

	}

	/** * Method to delete users' mottos from the * DB* */
	public void deleteUserMotto() {
		SQLiteDatabase mottoDB = dbHelper.getWritableDatabase();
		mottoDB.delete("supercall_users_motto", null, null);
	}

	/**
	 * Gathers every offline contact into one UserPrediction as two parallel lists, names and
	 * numbers. Both are in contact_name order, so index i of each list belongs to the same row.
	 */
	public UserPrediction queryContactsForPrediction() {
		SQLiteDatabase ldb = dbHelper.getReadableDatabase();
		UserPrediction prediction = new UserPrediction();
		ArrayList<UserPrediction> predictionDetails = new ArrayList<UserPrediction>();
		ArrayList<String> name = new ArrayList<String>();
		ArrayList<String> number = new ArrayList<String>();
		HashMap<String, String> placeHold = new HashMap<String, String>();
		HashMap<String, Boolean> placeHold2 = new HashMap<String, Boolean>();

		Cursor c = ldb.query("supercall_contacts_offline", null, null, null,
				null, null, "contact_name ASC");
		while (c.moveToNext()) {
			number.add(c.getString(c.getColumnIndex("contact_number")));
			name.add(c.getString(c.getColumnIndex("contact_name")));
			predictionDetails.add(prediction);
		}
		c.close();

		prediction.setPredictName(name);
		prediction.setPredictNumber(number);

		return prediction;

	}

	public void insertFavContact(ContentValues values) {
		SQLiteDatabase ldb = dbHelper.getWritableDatabase();
		// fav_count is the table's INTEGER PRIMARY KEY, so each count value is one favourite slot;
		// inserting into a slot that is already taken replaces its row.
		ldb.insertWithOnConflict("supercall_fav_user", null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	public Cursor queryFavContact(int count) {
		SQLiteDatabase ldb = dbHelper.getReadableDatabase();
		// The int is written straight into the WHERE text; for example, count 3 gives fav_count=3.
		// Because fav_count is the primary key, at most one row comes back.
		return ldb.query("supercall_fav_user", null, "fav_count="
				+ count, null, null, null, null);
	}

	public Cursor queryFavContacts() {
		SQLiteDatabase ldb = dbHelper.getReadableDatabase();
		return ldb.query("supercall_fav_user", null, null,
				null, null, null, null);
	}

	public void deleteFavContact(int count) {
		SQLiteDatabase ldb = dbHelper.getWritableDatabase();
		// Clears only the favourite in slot count; the other slots stay.
		ldb.delete("supercall_fav_user", "fav_count=" + count, null);
	}

	public void deleteAllFavContact() {
		SQLiteDatabase ldb = dbHelper.getWritableDatabase();
		ldb.delete("supercall_fav_user", null, null);
	}

	public void updateFavContact(ContentValues values, int count) {

		SQLiteDatabase ldb = dbHelper.getWritableDatabase();
		// Overwrites the given columns of the favourite in slot count; if that slot is empty, no
		// row changes.
		ldb.update("supercall_fav_user", values, "fav_count=" + count, null);
	}

	/**
	 * Creates the schema the first time DB_NAME is opened. It takes the enclosing PhoneDB's
	 * context, so it can only be built inside a PhoneDB instance.
	 */
	class DBHelper extends SQLiteOpenHelper {

		public DBHelper() {

			super(context, DB_NAME, null, VERSION);
		}

		/**
		 * Runs once, when the database file is first created. Each statement makes one table; if a
		 * statement throws, the helper rolls back the whole creation.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			String sql = "create table contact_table(id INTEGER PRIMARY KEY,name TEXT,phone_number TEXT,status TEXT);";
			db.execSQL(sql);

			String sql1 = "create table call_log(id INTEGER PRIMARY KEY,name TEXT,phone_number TEXT,status TEXT,is_super_user TEXT,Country_Code TEXT,start_time TEXT,flag TEXT,user_image TEXT);";
			db.execSQL(sql1);

			/** * Creating table for registered user numbers */
			String sql2 = "create table supercall_users(id INTEGER PRIMAY KEY,number_without_code TEXT);";
			db.execSQL(sql2);

			/** * Creating table for registered user numbers along with code */
			String sql3 = "create table supercall_users_code(id INTEGER PRIMAY KEY,number_with_code TEXT);";
			db.execSQL(sql3);

			/** * Creating table for offline contacts */
			String sql4 = "create table supercall_contacts_offline(id INTEGER PRIMAY KEY,contact_name TEXT,contact_number TEXT,is_super TEXT,user_image TEXT,user_bday TEXT);";
			db.execSQL(sql4);
			
			/** Creating table for contact info ***/
			String sql6="create table suprcall_contact_numbers(id INTEGER PRIMARY KEY,number TEXT,name TEXT);";
			db.execSQL(sql6);
			
			/** Creating table for user information ***/
			String sql5="create table suprcaller_profile(id INTEGER PRIMARY KEY,number TEXT,name TEXT,gender TEXT,email TEXT,occupation TEXT,company TEXT,location TEXT,education TEXT);";
			db.execSQL(sql5);
			
			/** Creating table for installed_apps info ***/
			String sql7="create table installed_apps(id INTEGER ,appname TEXT PRIMARY KEY,is_installed VARCHAR(10));";
			db.execSQL(sql7);
			
			/** * Creating table for Crash report* */
			String sql8 = "create table crash_report(id INTEGER PRIMARY KEY, crashdetails TEXT);";
			db.execSQL(sql8);
			
			/** * Creating table for User images* */
			String sql9 = "create table supercall_users_image(id INTEGER PRIMARY KEY, user_image TEXT,user_number TEXT);";
			db.execSQL(sql9);
			
			/** * Creating table for users motto* */
			String sql10 = "create table supercall_users_motto(id INTEGER PRIMARY KEY, user_motto TEXT,user_number TEXT);";
			db.execSQL(sql10);
			
			/** * Creating table for users birthday* */
			String sql11 = "create table supercall_users_bday(id INTEGER PRIMARY KEY, user_bday TEXT,user_number TEXT);";
			db.execSQL(sql11);
			
			/*** Create table for Favourites ***/
			String sql12 = "create table supercall_fav_user(id INTEGER, fav_name TEXT,fav_number TEXT,fav_img TEXT,fav_count INTEGER  PRIMARY KEY);";
			db.execSQL(sql12);
			

		}

		/**
		 * Left empty, so an existing database keeps its tables whatever VERSION says; only a new
		 * file gets the schema from onCreate.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

	}

}
