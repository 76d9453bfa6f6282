/*
 * Holds the column names and the CREATE TABLE statement for the recent-call table. Every column is
 * TEXT except the integer id, and supercall_user and pushed default to 'no'.
 */
package com.elrilin.suprcall.db;

public class RecentCall {
	public static final String TABLE_NAME = "RecentCallDetails";

	public static final String KEY_ID = "id";
	public static final String KEY_mobileNo = "mobileNo";
	public static final String KEY_Name = "firstName";
	public static final String KEY_Start_Time = "KEY_Start_Time";
	public static final String KEY_duration = "duration";
	public static final String KEY_pushed = "pushed";
	public static final String KEY_supercall="supercall_user";

	/**
	 * Start time and duration are TEXT, so ORDER BY on them compares strings, not numbers.
	 */
	public static final String RecentCallTbl = "CREATE TABLE " + TABLE_NAME
			+ "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_mobileNo
			+ " TEXT ," + KEY_Name + " TEXT," + KEY_Start_Time + " TEXT,"
			+ KEY_duration + " TEXT," + KEY_supercall
			+ " TEXT DEFAULT 'no'," + KEY_pushed + " TEXT DEFAULT 'no')";
}
