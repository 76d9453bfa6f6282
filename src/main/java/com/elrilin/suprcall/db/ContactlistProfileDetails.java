/*
 * Holds the column names and the CREATE TABLE statement for the table of contacts' profile
 * details, as string constants for the database code. Every column is TEXT except the id. The
 * seven *_Option columns default to 'yes', while supercall_user, photoUrl and KEY_pushprofile
 * default to 'no'.
 */
package com.elrilin.suprcall.db;

public class ContactlistProfileDetails {

	public static final String TABLE_NAME = "ContactlistProfileDetails";

	public static final String KEY_ID = "id";
	/**
	 * mobileNo has no unique constraint, so several rows may share one number.
	 */
	public static final String KEY_mobileNo = "mobileNo";
	/**
	 * ContactTblNo is declared unique, so a second insert with the same value fails under SQLite's
	 * default conflict rule. Rows with a NULL value are not treated as duplicates.
	 */
	public static final String KEY_ContactTblNo = "ContactTblNo";
	/**
	 * CountryCode gets the string '0' when an insert leaves it out.
	 */
	public static final String KEY_CountryCode = "CountryCode";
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
	public static final String KEY_supercall="supercall_user";
	public static final String Company_Option = "Company_Option";
	public static final String Education_Option = "Education_Option";
	public static final String Gender_Option = "Gender_Option";
	public static final String Age_Option = "Age_Option";
	public static final String Location_Option = "Location_Option";
	public static final String About_Option = "About_Option";
	public static final String KEY_email="email";
	public static final String Email_Option = "Email_Option";
	public static final String KEY_Server_photoUrl="photoUrl";
	/**
	 * The stored column name is the literal text 'KEY_pushprofile', not a short name like the
	 * other keys.
	 */
	public static final String KEY_pushprofile="KEY_pushprofile";
	
	
	/**
	 * The id column is written literally here. AUTOINCREMENT stops SQLite from reusing the ids of
	 * deleted rows.
	 */
	public static final String ContactProfileTbl = "CREATE TABLE "
			+ TABLE_NAME
			+ " (id integer primary key autoincrement,"
			+ KEY_mobileNo+" TEXT ,"
			+ KEY_ContactTblNo+" TEXT unique,"
			+ KEY_CountryCode+" TEXT DEFAULT '0',"
			+ KEY_firstName+" TEXT,"
			+ KEY_lastName+" TEXT,"
			+ KEY_occupation+" TEXT,"
			+ KEY_company+" TEXT,"
		    + KEY_education+" TEXT,"
            + KEY_age+" TEXT,"
            + KEY_gender+" TEXT,"
            + KEY_location+" TEXT,"
            + KEY_aboutMe+" TEXT,"
            + KEY_photo+" TEXT,"
            + KEY_supercall+" TEXT DEFAULT 'no',"
            + Company_Option+" TEXT DEFAULT 'yes',"
            + Education_Option+" TEXT DEFAULT 'yes',"
            + Gender_Option+" TEXT DEFAULT 'yes',"
            + Age_Option+" TEXT DEFAULT 'yes',"
            + Location_Option+" TEXT DEFAULT 'yes',"
            + About_Option+" TEXT DEFAULT 'yes',"
            + Email_Option+" TEXT DEFAULT 'yes',"
            + KEY_Server_photoUrl+" TEXT DEFAULT 'no',"
            + KEY_pushprofile + " TEXT DEFAULT 'no'"
			+ ")";
}
