/*
 * Holds shared constants: three request codes, plus the key names under which values are stored
 * through SharePreferenceClass and read by code such as OverlayService and pushReceiver. The
 * stored key is each field's string value, not the field name. For instance, ActivityStateConList
 * reads and writes the key ActivityState.
 */
package com.elrilin.suprcall;

public class otherStaticValue 
{
    /**
     * The request codes 2001 to 2003 are distinct, so a handler that compares request codes can
     * tell them apart.
     */
    public static final int TAKE_PICTURE = 2001;
    public static final int GPRSSETTINGVAL = 2002;
   
    public static final int PHONECALL = 2003;
    
    /**
     * Changing any of these strings changes the key used in storage, and values saved under the
     * old string are then no longer found.
     */
    public static String passcode                    =  "passcode";
	public static String mobile             	     =  "mobile";
	public static String userName              	     =  "userName";
	public static String countryCode              	 =  "countryCode";
	public static String verersion              	 =  "verersion";
	
	public static String loginstate            	     =  "loginstate";
	public static String alreadyRegister             =  "alreadyRegister";
	public static String saveprofile               	 =  "saveprofile";
	
	public static String saveprofileToServer         = "saveprofileToServer";
	public static String saveprofileTOLocal     	 = "saveprofileTOLocal";
	
	
	public static String Latitud                     = "Latitud";
	public static String Longitud                    = "Longitud";
	public static String totalContactprevious        = "totalContactprevious";
	
	
	public static String CallDailNumber              = "CallDailNumber";
	public static String CallStart                   = "CallStart";
	public static String CallEnd                     = "CallEnd";
	
	public static String CallDuration                     = "CallDuration";
	public static String CallType                     = "CallType";
	

	public static String ActivityStateConList     	 =  "ActivityState";
	public static String ActivityStateConDetail      = "ActivityStateConDetail";
	
	public static String pushDialogState             = "pushDialogState";
	public static String pushRegistration            = "pushRegistration";
	
	/**
	 * The value lacks the underscore that the field name has; the stored key is the value.
	 */
	public static String dialPhone_id_incontactactivity = "dialPhone_idincontactactivity";
	public static String dialPhone_id_incontactprofile = "dialPhone_id_incontactprofile";
	public static String dialPhone_id_inkeypad = "dialPhone_id_inkeypad";
	
	public static String mobile_langues  = "mobile_langues";
}
