/*
 * Holds the column names and the CREATE TABLE statement for the recent incoming-call table. Its
 * columns and defaults match RecentCallTbl; only the table name differs.
 */
package com.elrilin.suprcall.db;

public class RecentCallIncoming {
	public static final String TABLE_NAME = "RecentCallIncomingDetails";

	public static final String KEY_ID = "id";
	public static final String KEY_mobileNo = "mobileNo";
	public static final String KEY_Name = "firstName";
	public static final String KEY_Start_Time = "KEY_Start_Time";
	public static final String KEY_duration = "duration";
	public static final String KEY_pushed = "pushed";
	public static final String KEY_supercall="supercall_user";

	/**
	 * id is the rowid alias, and an insert may leave it out to get the next value.
	 */
	public static final String RecentCallIncomingTbl = "CREATE TABLE " + TABLE_NAME
			+ "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_mobileNo
			+ " TEXT ," + KEY_Name + " TEXT," + KEY_Start_Time + " TEXT,"
			+ KEY_duration + " TEXT," + KEY_supercall
			+ " TEXT DEFAULT 'no'," + KEY_pushed + " TEXT DEFAULT 'no')";
}
