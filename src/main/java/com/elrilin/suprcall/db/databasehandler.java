/*
 * Keeps the app's own subscriber profile, a table of contact profiles and several call lists in
 * one SQLite file managed through SQLiteOpenHelper. Contact rows are reached in three ways: by the
 * unique ContactTblNo, by exact mobileNo, or by a push-profile key built as "sup" plus a number.
 * ReturnName and deleteContactNumberFromTbl build that key from the last ten characters of longer
 * numbers. The call-list writers wipe a table before filling it, and the call-list readers return
 * at most ten rows as maps keyed by column name. Each method gets the helper's database itself and
 * most close it before returning, so callers only need an instance built from a Context.
 */
package com.elrilin.suprcall.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class databasehandler extends SQLiteOpenHelper {

	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade the next time an older file is
	 * opened; onCreate runs only when no file exists yet.
	 */
	private static final int DATABASE_VERSION = 3;
	private static final String DATABASE_NAME = "SuperCalls.db";

	/**
	 * The file isn't opened here; SQLiteOpenHelper opens or creates it on the first
	 * getReadableDatabase or getWritableDatabase call and runs onCreate or onUpgrade at that
	 * point. The null argument selects the default cursor factory.
	 */
	public databasehandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// mobileNo is unique, so a second row with the same number fails on the constraint. The
		// *Options columns hold 'yes' or 'no' text flags, with companyOptions defaulting to 'yes'
		// and the other five to 'no'; getUserProfile and returnUserOptionField read them back
		// unchanged.
		String CREATE_SUBSCRIBER = "CREATE TABLE "
				+ "subscriber "
				+ "(id INTEGER PRIMARY KEY,"
				+ "mobileNo TEXT unique,"
				+ "countryCode TEXT,"
				+ "passCode TEXT,"
				+ "firstName TEXT,"
				+ "lastName TEXT,"
				+ "occupation TEXT,"
				+ "company TEXT,"
				+ "education TEXT ,"
				+ "age TEXT,"
				+ "gender TEXT,"
				+ "location TEXT,"
				+ "aboutMe TEXT,"
				+ "photo TEXT,"
				+ "langitude TEXT,"
				+ "latitude TEXT,"
				+ "userPhoneType TEXT,"
				+ "status TEXT,"
				+ "companyOptions TEXT DEFAULT 'yes',"
				+ "educationOptions TEXT DEFAULT 'no',"
				+ "ageOptions TEXT DEFAULT 'no',"
				+ "genderOptions TEXT DEFAULT 'no',"
				+ "locationOptions TEXT DEFAULT 'no',"
				+ "aboutOptions TEXT DEFAULT 'no',"
				+ "createdDate TEXT,"
				+ "modifiedDate TEXT)";
		db.execSQL(CREATE_SUBSCRIBER);

		/*Creating table ContactlistProfileDetails...*/
		String CREATE_ContactlistProfileDetails="CREATE TABLE ContactlistProfileDetails ("
				+ "id integer primary key autoincrement,"
				+ "mobileNo TEXT ,"
				+ "ContactTblNo TEXT unique,"
				+ "CountryCode TEXT DEFAULT '0',"
				+ "firstName TEXT,"
				+ "lastName TEXT,"
				+ "occupation TEXT,"
				+ "company TEXT,"
				+ "education TEXT,"
				+ "age TEXT,"
				+ "gender TEXT,"
				+ "location TEXT,"
				+ "aboutMe TEXT,"
				+ "photo TEXT,"
				+ "supercall_user TEXT DEFAULT 'no',"
				+ "Company_Option TEXT DEFAULT 'yes',"
				+ "Education_Option TEXT DEFAULT 'yes',"
				+ "Gender_Option TEXT DEFAULT 'yes',"
				+ "Age_Option TEXT DEFAULT 'yes',"
				+ "Location_Option TEXT DEFAULT 'yes',"
				+ "About_Option TEXT DEFAULT 'yes',"
				+ "Email_Option TEXT DEFAULT 'yes',"
				+ "photoUrl TEXT DEFAULT 'no',"
				+ "KEY_pushprofile TEXT DEFAULT 'no')";
		// In the contact table, ContactTblNo is the unique key that insertContacttable uses to
		// choose between update and insert, while KEY_pushprofile holds the "sup"-prefixed number
		// that the lookup methods query. photoUrl defaults to 'no', which checkServerUrlInDb reads
		// as "no URL stored"; the option flags here all default to 'yes'.
		db.execSQL(CREATE_ContactlistProfileDetails);


		/*Creating table IncommingCallDetails..*/
		String CREATE_IncommingCallDetails="CREATE TABLE IncommingCallDetails("
				+ "id INTEGER PRIMARY KEY,"
				+ "mobileNo TEXT ,"
				+ "firstName TEXT,"
				+ "KEY_Start_Time TEXT,"
				+ "duration TEXT,"
				+ "supercall_user TEXT DEFAULT 'no',"
				+ "pushed TEXT DEFAULT 'no')";
		// The four call tables share one column layout; in this class only IncommingCallDetails
		// and OutgoingCallDetails are written and read, while the two recent tables are only
		// created and dropped.
		db.execSQL(CREATE_IncommingCallDetails);


		// Creating table OutgoingCallDetails...
		String CREATE_OutgoingCallDetails="CREATE TABLE OutgoingCallDetails("
				+ "id INTEGER PRIMARY KEY,"
				+ "mobileNo TEXT ,"
				+ "firstName TEXT,"
				+ "KEY_Start_Time TEXT,"
				+ "duration TEXT,"
				+ "supercall_user TEXT DEFAULT 'no',"
				+ "pushed TEXT DEFAULT 'no')";
		db.execSQL(CREATE_OutgoingCallDetails);

		// Creating table RecentCallDetails...
		String CREATE_RecentCallDetails="CREATE TABLE RecentCallDetails("
				+ "id INTEGER PRIMARY KEY,"
				+ "mobileNo TEXT ,"
				+ "firstName TEXT,"
				+ "KEY_Start_Time TEXT,"
				+ "duration TEXT,"
				+ "supercall_user TEXT DEFAULT 'no',"
				+ "pushed TEXT DEFAULT 'no')";
		db.execSQL(CREATE_RecentCallDetails);

		// Creating table RecentCallIncoming...
		String CREATE_RecentCallIncomingDetails="CREATE TABLE RecentCallIncomingDetails("
				+ "id INTEGER PRIMARY KEY,"
				+ "mobileNo TEXT ,"
				+ "firstName TEXT,"
				+ "KEY_Start_Time TEXT,"
				+ "duration TEXT,"
				+ "supercall_user TEXT DEFAULT 'no',"
				+ "pushed TEXT DEFAULT 'no')";
		db.execSQL(CREATE_RecentCallIncomingDetails);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every table is dropped and made again, so the stored profiles and call lists are lost on
		// any version change.
		db.execSQL("DROP TABLE IF EXISTS subscriber");
		db.execSQL("DROP TABLE IF EXISTS ContactlistProfileDetails");
		db.execSQL("DROP TABLE IF EXISTS IncommingCallDetails");
		db.execSQL("DROP TABLE IF EXISTS OutgoingCallDetails");
		db.execSQL("DROP TABLE IF EXISTS RecentCallDetails");
		db.execSQL("DROP TABLE IF EXISTS RecentCallIncomingDetails");
		// onCreate has to run after the drops, because its CREATE TABLE statements have no IF NOT
		// EXISTS and would fail on a table that still exists.
		onCreate(db);
	}


	// =================================================================================================
	// subscriber table
	// =================================================================================================

	public boolean insertUsertable(ContentValues contentvalue) {
		SQLiteDatabase db = this.getWritableDatabase();
		boolean returnInsertResponce = false;
		try {

			contentvalue.getAsString("mobileNo");
			// The result becomes true as soon as insert returns; the row id it gives back is only
			// printed.
			long res = db.insert("subscriber", null, contentvalue);
			System.out.println("contentvalue INSERT PROFILE " + res);
			returnInsertResponce = true;
		} catch (SQLException e) {
			return returnInsertResponce;
		}
		db.close();
		return returnInsertResponce;

	}

	public boolean updateUsertable(ContentValues contentvalue) {
		boolean returnInsertResponce = false;
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			String whereClause = null;
			String whereArgs[] = null;
			// With a null selection the query covers every subscriber row and only tests whether
			// the table is empty. The update below also uses the null selection, so it rewrites
			// every existing row with the given values. For example, an empty table leads to an
			// insert, while a single stored profile is overwritten in place.
			Cursor c = db.query("subscriber", null, whereClause, whereArgs, null, null, null);

			if (c.getCount() > 0) {
				int res = db.update("subscriber", contentvalue, whereClause, whereArgs);
				if (res > 0) {
					returnInsertResponce = true;
				}
			} else {
				long re = db.insert("subscriber", null, contentvalue);
				if (re > 0) {
					returnInsertResponce = true;
				}
			}
			c.close();
		} catch (SQLException e) {
			return returnInsertResponce;
		}
		db.close();
		return returnInsertResponce;

	}

	public boolean insertIncommingTbl(ArrayList<ContentValues> contentvalueArr) {
		boolean returnInsertResponce = false;
		SQLiteDatabase db = this.getWritableDatabase();
		// Every existing incoming row is removed before the new list is inserted, so afterwards
		// the table holds only this batch. An empty list leaves the table empty and returns false,
		// since the loop never sets the flag.
		db.delete("IncommingCallDetails", null, null);
		for (int i = 0; i < contentvalueArr.size(); i++) {
			try {
				ContentValues contentvalue = contentvalueArr.get(i);
				db.insert("IncommingCallDetails", null, contentvalue);
				returnInsertResponce = true;
			} catch (SQLException e) {
				returnInsertResponce = false;
                // A thrown SQLException stops the loop and returns false, leaving the rows of this
                // batch that were already inserted in the table.
                return returnInsertResponce;
			}

		}
		db.close();
		return returnInsertResponce;
	}

	public boolean insertOutgoingTbl(ArrayList<ContentValues> contentvalueArr) {
		boolean returnInsertResponce = false;
		System.out.println("OUTGOING TABLE NAME");
		SQLiteDatabase db = this.getWritableDatabase();
		// Same replace-then-fill pattern as insertIncommingTbl, including a false result for an
		// empty list.
		db.delete("OutgoingCallDetails", null, null);
		for (int i = 0; i < contentvalueArr.size(); i++) {
			try {
				ContentValues contentvalue = contentvalueArr.get(i);
				long id = db.insert("OutgoingCallDetails", null, contentvalue);
				System.out.println("OUTGOING TABLE NAME res"+id);
				returnInsertResponce = true;
			} catch (SQLException e) {
				returnInsertResponce = false;
                return returnInsertResponce;
			}

		}
		db.close();
		return returnInsertResponce;
	}

	public void updateUserDetails(String mobile) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentvalue = new ContentValues();
		db.update("subscriber", contentvalue, "mobileNo=?",new String[] { mobile });
		db.close();
	}

	// =================================================================================================
	// ContactlistProfileDetails table
	// =================================================================================================

    public  boolean insertContacttable(ContentValues contentvalue1,String CheckNumber)
    {
        boolean returnInsertResponce = false;
        contentvalue1.getAsString("mobileNo");
        SQLiteDatabase db = this.getWritableDatabase();
        try
        {
            // checkMobileNumber_change asks for the readable database, which SQLiteOpenHelper
            // serves from the same cached connection opened above, and it doesn't close it, so db
            // stays usable for the update or insert that follows.
            boolean chck = checkMobileNumber_change("ContactlistProfileDetails", CheckNumber);
            if(chck)
            {
                //perform update
                int i = db.update("ContactlistProfileDetails", contentvalue1, "ContactTblNo=?", new String[]{CheckNumber});
                Log.v("IIupdate","msg "+String.valueOf(i));
                if(i != 0)
				{returnInsertResponce = true;}
            }
            else
            {
                //perform insert
                long id = db.insertWithOnConflict("ContactlistProfileDetails", null, contentvalue1, SQLiteDatabase.CONFLICT_IGNORE);
                if(id != -1)
                {returnInsertResponce = true;}
            }
        }
        catch (SQLException e)
        {return false;}
        finally
        {db.close();}
        return returnInsertResponce;
    }

    // Matches numbers that are equal or where the longer one ends with the shorter one.
    public boolean checkMobileNumber1(String table_name,String number)
    {
        boolean retval = false;
        int number_size = number.length();
        SQLiteDatabase db = this.getReadableDatabase();
        // Every mobileNo in the given table is scanned without stopping at a match, so the cost
        // grows with the table; the result is true if any row matches.
        Cursor cursor = db.query(table_name, new String[]{"mobileNo"}, null, null, null, null, null, null);
        if (cursor.moveToFirst())
        {
            do {
                String mobilenumber_tbl = cursor.getString(0);
                // The contains test only filters; the branches below decide. Example: stored
                // "919876543210" and number "9876543210" have lengths 12 and 10, start_position is
                // 2, and substring(2) gives "9876543210", which equals the number, so retval
                // becomes true.
                if(mobilenumber_tbl.contains(number) || number.contains(mobilenumber_tbl) || number.equals(mobilenumber_tbl))
                {
                    int mobilenumber_tbl_size = mobilenumber_tbl.length();
                    if(number_size == mobilenumber_tbl_size)
                    {
                        if(number.equals(mobilenumber_tbl)){retval = true;}
                    }
                    else
                    {
                        if(mobilenumber_tbl_size > number_size)
                        {
                            int start_position = mobilenumber_tbl_size - number_size;
                            String tempNumber = mobilenumber_tbl.substring(start_position);
                            if(tempNumber.equals(number))
                            {retval = true;}
                        }
                        else
                        {
                            if(number_size > mobilenumber_tbl_size)
                            {
                                int start_position = number_size - mobilenumber_tbl_size;
                                String tempNumber = number.substring(start_position);
                                if(tempNumber.equals(mobilenumber_tbl))
                                {retval = true;}
                            }
                        }
                    }
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return retval;
    }

	// Returns true if a row with the given ContactTblNo exists ("Xnono1234" marks "not found").
	public boolean checkMobileNumber_change(String table_name,String ConTnumber)
    {
        boolean retval = false;
        String returResponce = "Xnono1234";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(table_name, new String[]{"mobileNo"}, "ContactTblNo=?",new String[]{ConTnumber}, null, null, null, null);

        if (cursor.moveToFirst())
        {
            do {
                returResponce = cursor.getString(0);
            }while(cursor.moveToNext());
        }
        cursor.close();

        // Each matching row overwrites the marker, so a single row is enough to make the result
        // true; the database is left open for the caller.
        if(!returResponce.equalsIgnoreCase("Xnono1234"))
        {retval = true;}
        return retval;
    }

	public boolean checkServerUrlInDb(String table_name, String number, String serverUrl)
    {
        // The key is "sup" plus the number exactly as passed, with no cut to ten characters; for
        // example "9876543210" is looked up as "sup9876543210".
        String pushProfileNumber = "sup"+number;
        boolean retval = false;
        String returResponce = "no";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(table_name, new String[]{"photoUrl"}, "KEY_pushprofile=?", new String[]{pushProfileNumber}, null, null, null, null);

        if (cursor!= null && cursor.moveToFirst())
        {
            do{
                returResponce = cursor.getString(0);

            }while(cursor.moveToNext());
        }
        cursor.close();
		db.close();
        // "no" is both the starting value and photoUrl's column default, so a missing row and a
        // row without a stored URL both give false. Otherwise true needs an exact, case-sensitive
        // match with serverUrl, and with several matching rows the last one decides.
        if(!returResponce.equalsIgnoreCase("no"))
        {
            if(serverUrl.equals(returResponce))
            {
                Log.v("returResponce", returResponce);
                retval = true;
            }
        }
        return retval;
    }

    public int deleteNumber(String number)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        // Matches mobileNo exactly, unlike the key-based deletes below, and returns the number of
        // rows removed, or 0 when none match.
        return db.delete("ContactlistProfileDetails", "mobileNo=?", new String[]{number});
    }

    public Boolean insertNonSupercall(ContentValues contentvalue) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Unlike insertContacttable, this does no existence check and sets no conflict mode;
            // the result is true whenever insert returns without throwing.
            db.insert("ContactlistProfileDetails", null, contentvalue);
        } catch (SQLException e) {
            return false;
        }
        db.close();
        return true;
    }

	public ArrayList<HashMap<String, String>> getallMobileAndName() {
		ArrayList<HashMap<String, String>> contactList = new ArrayList<HashMap<String, String>>();
		SQLiteDatabase db = this.getReadableDatabase();
		// COLLATE NOCASE makes the sort ignore ASCII letter case, so "alice" sorts before "Bob".
		String orderBy = "firstName COLLATE NOCASE ASC";
		Cursor cursor = db.query("ContactlistProfileDetails", new String[] {"mobileNo", "firstName","supercall_user" ,"KEY_pushprofile", "CountryCode","ContactTblNo"},
				null, null, null, null,orderBy, null);
		if (cursor.moveToFirst()) {
			do {
				// Each row gets a fresh map; NULL columns come through as null values, and an
				// empty table gives an empty list.
				HashMap<String, String> haskmap = new HashMap<String, String>();
				String number = cursor.getString(0);
				String name = cursor.getString(1);
				String supercall = cursor.getString(2);
				String pushprofile = cursor.getString(3);
				String CountryCode = cursor.getString(4);
				String ContactTblNo = cursor.getString(5);

				Log.v("counter",cursor.getString(0)+" "+cursor.getString(1)+" "+cursor.getString(2));

				haskmap.put("mobileNo", number);
				haskmap.put("firstName", name);
				haskmap.put("supercall_user", supercall);
				haskmap.put("KEY_pushprofile", pushprofile);
				haskmap.put("CountryCode", CountryCode);
				haskmap.put("ContactTblNo", ContactTblNo);

				contactList.add(haskmap);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return contactList;
	}

	public int totalNumberOfContact() {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query("ContactlistProfileDetails", new String[] {"mobileNo", "firstName","supercall_user"},
				null,null, null, null, null, null);
		// getCount on an unfiltered query gives the number of rows in the contact table; the
		// projected columns don't affect it.
		int returnTotalContact = cursor.getCount();

		cursor.close();
		db.close();
		return returnTotalContact;
	}

	public boolean getsupcallresponce(String mobileNumber) {
		boolean returResponce = false;

		Log.e(" ## getsupcallresponce ## ", mobileNumber);

		SQLiteDatabase db = this.getReadableDatabase();
		// The argument is compared to KEY_pushprofile as given, with no "sup" prefix added here,
		// unlike getContactProfile and ReturnName.
		Cursor cursor = db.query("ContactlistProfileDetails", new String[] { "supercall_user" }, "KEY_pushprofile=?", new String[] { mobileNumber }, null, null, null, null);
		if (cursor!= null && cursor.moveToFirst()) {
			do {
				String supercall_user = cursor.getString(0);
				// Any matching row flagged "yes", in any letter case, is enough for true.
				if (supercall_user.equalsIgnoreCase("yes")) {
					returResponce = true;
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return returResponce;
	}

	public String ReturnName(String number) {
		String returResponce = "Unknown";

		int sizeOfN = number.length();
		SQLiteDatabase db = this.getReadableDatabase();
		// Numbers longer than ten characters are cut to their last ten before the key is built;
		// for example "+919876543210" (13 characters) becomes "9876543210" and the key
		// "sup9876543210". Numbers shorter than ten skip both queries and return "Unknown", and
		// when several rows match, the last row's firstName wins.
		if(sizeOfN > 10)
		{
			String lastTen = number.substring(sizeOfN - 10);
			String supPr = "sup"+lastTen;
			Cursor cursor = db.query("ContactlistProfileDetails", new String[] { "firstName" }, "KEY_pushprofile=?", new String[] { supPr.trim() }, null, null, null, null);
			if (cursor.moveToFirst()) {
				do {
					returResponce = cursor.getString(0);
					Log.v("111ReturnName", returResponce);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		// Exactly ten characters are used as they are. The two ifs can't both run because sizeOfN
		// doesn't change between them.
		if(sizeOfN == 10)
		{
			String supPr = "sup"+number;
			Cursor cursor = db.query("ContactlistProfileDetails", new String[] { "firstName" }, "KEY_pushprofile=?", new String[] { supPr }, null, null, null, null);
			if (cursor.moveToFirst()) {
				do {
					returResponce = cursor.getString(0);
					Log.v("222ReturnName", returResponce);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		db.close();
		return returResponce;
	}

	public String ReturnPushprofile(String number) {
		String returResponce = "Unknown";
		SQLiteDatabase db = this.getReadableDatabase();
		// Exact match on mobileNo; with no row the result stays "Unknown", and with several rows
		// the last row's key is returned.
		Cursor cursor = db.query("ContactlistProfileDetails", new String[] { "KEY_pushprofile" }, "mobileNo=?", new String[] { number }, null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				returResponce = cursor.getString(0);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return returResponce;
	}

	// ========================================================
	// Return call data
	// ========================================================
	public ArrayList<HashMap<String, String>> returnOutGoingData() {
		ArrayList<HashMap<String, String>> call_arraylist = new ArrayList<HashMap<String, String>>();
		SQLiteDatabase db = this.getReadableDatabase();
		// The limit "10" caps the result at ten rows, but no ORDER BY is given, so which ten come
		// back follows SQLite's scan order; a table with ten or fewer rows is returned whole.
		Cursor cursor = db.query("OutgoingCallDetails", new String[] {"mobileNo","firstName","KEY_Start_Time","duration" },
				null, null, null, null,null,String.valueOf(10));
		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> rectcall_hashmap = new HashMap<String, String>();
				rectcall_hashmap.put("mobileNo", cursor.getString(0));
				rectcall_hashmap.put("firstName", cursor.getString(1));
				rectcall_hashmap.put("KEY_Start_Time", cursor.getString(2));
				rectcall_hashmap.put("duration", cursor.getString(3));
				call_arraylist.add(rectcall_hashmap);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return call_arraylist;
	}

	public ArrayList<HashMap<String, String>> returnOutGoingDataTest() {
		ArrayList<HashMap<String, String>> call_arraylist = new ArrayList<HashMap<String, String>>();
		// The subquery skips count-10 ids, so a table of 25 rows gets offset 15 and keeps the ids
		// of the last ten rows in scan order; the outer limit of 10 repeats that cap. Square
		// brackets are SQLite identifier quoting.
		String selection = "id IN (Select [id] from [OutgoingCallDetails] LIMIT 10 OFFSET (Select count([id]) from [OutgoingCallDetails])-10)";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query("OutgoingCallDetails", new String[] {"mobileNo","firstName","KEY_Start_Time","duration" },
				selection, null, null, null,null,String.valueOf(10));
		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> rectcall_hashmap = new HashMap<String, String>();
				rectcall_hashmap.put("mobileNo", cursor.getString(0));
				rectcall_hashmap.put("firstName", cursor.getString(1));
				rectcall_hashmap.put("KEY_Start_Time", cursor.getString(2));
				rectcall_hashmap.put("duration", cursor.getString(3));
				call_arraylist.add(rectcall_hashmap);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return call_arraylist;
	}

	public ArrayList<HashMap<String, String>> returnIncommingData() {
		ArrayList<HashMap<String, String>> call_arraylist = new ArrayList<HashMap<String, String>>();
		SQLiteDatabase db = this.getReadableDatabase();
		// Same ten-row cap without ordering as returnOutGoingData.
		Cursor cursor = db.query("IncommingCallDetails", new String[] {"mobileNo","firstName","KEY_Start_Time","duration" },
				null, null, null, null,null,String.valueOf(10));
		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> rectcall_hashmap = new HashMap<String, String>();
				rectcall_hashmap.put("mobileNo", cursor.getString(0));
				rectcall_hashmap.put("firstName", cursor.getString(1));
				rectcall_hashmap.put("KEY_Start_Time", cursor.getString(2));
				rectcall_hashmap.put("duration", cursor.getString(3));
				call_arraylist.add(rectcall_hashmap);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return call_arraylist;
	}

	public HashMap<String, String> getContactProfile(String mobileNumber) {
		// Unlike ReturnName, the number isn't cut to ten characters here, so callers must pass the
		// same form that the stored key was built from.
		String pushProfileNumber = "sup"+mobileNumber;
		HashMap<String, String> Contactcall_hashmap = new HashMap<String, String>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query("ContactlistProfileDetails",
				new String[] {"firstName", "gender", "company","age","education","location","photo","occupation","CountryCode",
                        "Education_Option","Company_Option","Gender_Option","Age_Option","Location_Option","About_Option"},
				"KEY_pushprofile=?", new String[] { pushProfileNumber }, null,null, null,null);
		// Each matching row overwrites the same keys, so the last one wins, and no match yields an
		// empty map. The map carries About_Option but no aboutMe text, because that column isn't
		// selected.
		if (cursor.moveToFirst()) {
			do {
				Contactcall_hashmap.put("firstName", cursor.getString(0));
				Contactcall_hashmap.put("gender", cursor.getString(1));
				Contactcall_hashmap.put("company", cursor.getString(2));
				Contactcall_hashmap.put("age", cursor.getString(3));
				Contactcall_hashmap.put("education", cursor.getString(4));
				Contactcall_hashmap.put("location", cursor.getString(5));
				Contactcall_hashmap.put("photo", cursor.getString(6));
				Contactcall_hashmap.put("occupation", cursor.getString(7));
				Contactcall_hashmap.put("CountryCode", cursor.getString(8));
				Contactcall_hashmap.put("Education_Option", cursor.getString(9));
				Contactcall_hashmap.put("Company_Option", cursor.getString(10));
				Contactcall_hashmap.put("Gender_Option", cursor.getString(11));
				Contactcall_hashmap.put("Age_Option", cursor.getString(12));
				Contactcall_hashmap.put("Location_Option", cursor.getString(13));
				Contactcall_hashmap.put("About_Option", cursor.getString(14));

			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return Contactcall_hashmap;
	}

	public void deleteAllContactNumberTbl() {
		SQLiteDatabase db = this.getReadableDatabase();
		// Removes every contact row but keeps the table and its schema.
		db.delete("ContactlistProfileDetails", null, null);
		db.close();
	}

	public void deleteContactNumberFromTbl(String dialnumber) {

		// Same ten-character cut as ReturnName; for example "009876543210" becomes "9876543210"
		// and deletes rows keyed "sup9876543210". Shorter numbers are prefixed as they are, with
		// no length check.
		if (dialnumber.length() > 10)
		{
			dialnumber = dialnumber.substring(dialnumber.length() - 10);
		}
		dialnumber = "sup" + dialnumber;
		SQLiteDatabase db = this.getReadableDatabase();
		db.delete("ContactlistProfileDetails", "KEY_pushprofile=?",
				new String[] { dialnumber });
		db.close();
	}

	// =================================================================================================
	// Profile table
	// =================================================================================================
	public HashMap<String, String> getUserProfile() {
		HashMap<String, String> UserProfile_hashmap = new HashMap<String, String>();
		SQLiteDatabase db = this.getReadableDatabase();
		// Every subscriber row is read and later rows overwrite earlier values in the map, so it
		// holds the last row's profile, or nothing when the table is empty.
		Cursor cursor = db.query("subscriber", new String[] { "firstName",
						"lastName" , "gender", "occupation", "company", "age", "education",
						"location", "aboutMe", "photo","companyOptions","educationOptions",
						"ageOptions","genderOptions","locationOptions","aboutOptions" },
				null, null, null, null, null, null);
		System.out.println("cursor "+cursor.getCount());
		if (cursor.moveToFirst()) {
			do {

				UserProfile_hashmap.put("firstName", cursor.getString(0));
				UserProfile_hashmap.put("lastName", cursor.getString(1));
				UserProfile_hashmap.put("gender", cursor.getString(2));
				UserProfile_hashmap.put("occupation", cursor.getString(3));
				UserProfile_hashmap.put("company", cursor.getString(4));
				UserProfile_hashmap.put("age", cursor.getString(5));
				UserProfile_hashmap.put("education", cursor.getString(6));
				UserProfile_hashmap.put("location", cursor.getString(7));
				UserProfile_hashmap.put("aboutMe", cursor.getString(8));
				UserProfile_hashmap.put("photo", cursor.getString(9));
				UserProfile_hashmap.put("companyOptions", cursor.getString(10));
				UserProfile_hashmap.put("educationOptions", cursor.getString(11));
				UserProfile_hashmap.put("ageOptions", cursor.getString(12));
				UserProfile_hashmap.put("genderOptions", cursor.getString(13));
				UserProfile_hashmap.put("locationOptions", cursor.getString(14));
				UserProfile_hashmap.put("aboutOptions", cursor.getString(15));

			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return UserProfile_hashmap;
	}

	public HashMap<String, String> returnUserOptionField() {
		HashMap<String, String> UserProfile_hashmap = new HashMap<String, String>();
		SQLiteDatabase db = this.getReadableDatabase();
		// Five of the six option flags are read, and companyOptions is returned only by
		// getUserProfile; the last-row-wins and empty-map behaviour match getUserProfile.
		Cursor cursor = db.query("subscriber", new String[] { "educationOptions",
						"ageOptions" , "genderOptions", "locationOptions", "aboutOptions" },
				null, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			do {

				UserProfile_hashmap.put("educationOptions", cursor.getString(0));
				UserProfile_hashmap.put("ageOptions", cursor.getString(1));
				UserProfile_hashmap.put("genderOptions", cursor.getString(2));
				UserProfile_hashmap.put("locationOptions", cursor.getString(3));
				UserProfile_hashmap.put("aboutOptions", cursor.getString(4));

			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return UserProfile_hashmap;
	}
}
