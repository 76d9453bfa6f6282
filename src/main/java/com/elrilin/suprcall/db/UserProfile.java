/*
 * Holds the column names and the CREATE TABLE statement for the subscriber table, the user's own
 * profile. It stores identity, profile text, position, phone type, status, visibility options and
 * created and modified dates, all as TEXT apart from the integer id.
 */
package com.elrilin.suprcall.db;

public class UserProfile {
	public static final String TABLE_NAME = "subscriber";

	public static final String KEY_ID = "id";
	/**
	 * mobileNo is unique in the table, so a second insert with the same number fails under
	 * SQLite's default conflict rule. NULL numbers do not count as equal.
	 */
	public static final String KEY_mobileNo = "mobileNo";
	public static final String KEY_countryCode = "countryCode";
	public static final String KEY_passCode = "passCode";
	public static final String KEY_firstName = "firstName";
	public static final String KEY_lastName = "lastName";
	public static final String KEY_occupation = "occupation";
	public static final String KEY_company = "company";
	public static final String KEY_education = "education";
	public static final String KEY_age = "age";
	public static final String KEY_gender = "gender";
	public static final String KEY_location = "location";
	public static final String KEY_aboutMe = "aboutMe";
	public static final String KEY_photo = "photo";
	public static final String KEY_latitude = "latitude";
	public static final String KEY_langitude = "langitude";
	public static final String KEY_userPhoneType = "userPhoneType";
	public static final String KEY_status = "status";
	/**
	 * Of the six visibility options, only companyOptions defaults to 'yes' and the other five
	 * default to 'no'. In the contact profile table, every *_Option column defaults to 'yes'.
	 */
	public static final String KEY_companyOptions = "companyOptions";
	public static final String KEY_educationOptions = "educationOptions";
	public static final String KEY_ageOptions = "ageOptions";
	public static final String KEY_genderOptions = "genderOptions";
	public static final String KEY_locationOptions = "locationOptions";
	public static final String KEY_aboutOptions = "aboutOptions";
	public static final String KEY_createdDate = "createdDate";
	public static final String KEY_modifiedDate = "modifiedDate";

	/**
	 * KEY_langitude comes before KEY_latitude in this statement, which matters only for code that
	 * reads columns by position. createdDate and modifiedDate have no defaults, so they stay NULL
	 * unless the insert supplies them.
	 */
	public static final String usertable = "CREATE TABLE " + TABLE_NAME + "("
			+ KEY_ID + " INTEGER PRIMARY KEY," + KEY_mobileNo
			+ " TEXT unique," + KEY_countryCode + " TEXT," + KEY_passCode
			+ " TEXT," + KEY_firstName + " TEXT," + KEY_lastName + " TEXT,"
			+ KEY_occupation + " TEXT," + KEY_company + " TEXT,"
			+ KEY_education + " TEXT ," + KEY_age + " TEXT," + KEY_gender
			+ " TEXT," + KEY_location + " TEXT," + KEY_aboutMe + " TEXT,"
			+ KEY_photo + " TEXT," + KEY_langitude + " TEXT," + KEY_latitude
			+ " TEXT," + KEY_userPhoneType + " TEXT," + KEY_status + " TEXT,"
			+ KEY_companyOptions + " TEXT DEFAULT 'yes',"
			+ KEY_educationOptions + " TEXT DEFAULT 'no'," + KEY_ageOptions
			+ " TEXT DEFAULT 'no'," + KEY_genderOptions + " TEXT DEFAULT 'no',"
			+ KEY_locationOptions + " TEXT DEFAULT 'no'," + KEY_aboutOptions
			+ " TEXT DEFAULT 'no'," + KEY_createdDate + " TEXT,"
			+ KEY_modifiedDate + " TEXT)";

}
