/*
 * Holds the column names and the CREATE TABLE statement for the outgoing-call table. Apart from
 * the integer id, every column is TEXT, and supercall_user and pushed default to 'no'.
 */
package com.elrilin.suprcall.db;

public class OutgoingCall {
	public static final String TABLE_NAME = "OutgoingCallDetails";

	public static final String KEY_ID = "id";
	public static final String KEY_mobileNo = "mobileNo";
	public static final String KEY_Name = "firstName";
	public static final String KEY_Start_Time = "KEY_Start_Time";
	public static final String KEY_duration = "duration";
	public static final String KEY_countrycode="country_code";
	public static final String KEY_pushed = "pushed";
	public static final String KEY_supercall="supercall_user";

	/**
	 * INTEGER PRIMARY KEY makes id an alias of the rowid, so an insert that leaves out id gets the
	 * next rowid.
	 */
	public static final String OutgoingCallTbl = "CREATE TABLE " + TABLE_NAME
			+ "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_mobileNo
			+ " TEXT ," + KEY_Name + " TEXT," + KEY_Start_Time + " TEXT,"
			+ KEY_duration + " TEXT," + KEY_supercall
			+ " TEXT DEFAULT 'no'," + KEY_pushed + " TEXT DEFAULT 'no')";
}
