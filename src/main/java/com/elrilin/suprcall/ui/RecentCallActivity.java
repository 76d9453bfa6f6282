/*
 * Shows the user's recent calls and reports calls made from this screen to the server. The list
 * comes from the local PhoneDB log: flag "1" rows are outgoing and flag "0" rows are incoming.
 * RecentAsynkVolley fetches the log from the server, and onVolleyResponse rewrites PhoneDB and
 * rebinds the adapter. When a call started through callNow ends, PhoneCallListener reads the
 * newest device call-log row via getCallDetails, and AsyncTaskHelper posts it with
 * CallDetailsToServer. A sponsored ad (image, video or gif) can fill an overlay layout before a
 * call. Volley replies come back to onVolleyResponse, keyed by request code.
 */
package com.elrilin.suprcall.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.CallLog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.elrilin.suprcall.ConnectionDetector;
import com.elrilin.suprcall.ContactActivity;
import com.elrilin.suprcall.LanguesCheckClass;
import com.elrilin.suprcall.LazyAdapterOfRecent;
import com.elrilin.suprcall.R;
import com.elrilin.suprcall.SharePreferenceClass;
import com.elrilin.suprcall.UncaughtExceptionReporter;
import com.elrilin.suprcall.WebserviceLink;
import com.elrilin.suprcall.base.BaseActivity;
import com.elrilin.suprcall.db.databasehandler;
import com.elrilin.suprcall.newdb.PhoneDB;
import com.elrilin.suprcall.otherStaticValue;
import com.elrilin.suprcall.profile.popup.CheckSuprUser;
import com.elrilin.suprcall.widget.CustomizeDialogForCall;
import com.elrilin.utils.VolleyForAll;
import com.elrilin.utils.VolleyOnResponseListener;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recent activity class view recent call from online
 * Here we get call details from device
 * with this details is pass API JOSN paring get data
 * Recent all data right store in local database we also store call
 * like incomming call
 */
@SuppressWarnings("deprecation")
public class RecentCallActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,VolleyOnResponseListener {
	
    LinearLayout recent, contact, keypad, setting;	
	Button RecentCall_outgoing_btn,RecentCall_incoming_btn,searchButton;
	TextView RecentCall_tag_txt,recentTextView,contactTextView,keypadTextView,settingsTextView;
	ListView RecentCallActivity_listViewA;
	RelativeLayout layout_header_bottom,adsLayout;
	PhoneCallListener phoneListener;
	LazyAdapterOfRecent adapter;
	/**
	 * Set by callNow just before dialling and cleared by PhoneCallListener once that call goes
	 * idle, so only calls placed through callNow are reported to the server.
	 */
	static boolean CALL_STATE_inContact;
	LinearLayout layout_header;
	VideoView adsVideoView;
	WebView ads_webView,likeWebView;
	CountDownTimer videoTimer;
	ConnectionDetector cd;
	ImageView closeImageView;
	/**
	 * Holds the last created instance; the static callNow uses it to start the dial intent, so
	 * onCreate must have run before callNow is used.
	 */
	public static Activity recentContext;
	JSONParser jParser;
	TextView closeTextView;
	SharePreferenceClass sharePreferenceClass;
	/**
	 * Request codes handed to VolleyForAll and returned in onVolleyResponse; of these, only
	 * volley_RecentAsynk is acted on there.
	 */
	private int volley_RecentAsynk = 2;
	private int volley_reklambitti = 3;
	private int volley_CallDetailsToServer = 4;
	/**
	 * Both lists are reassigned to new objects from PhoneDB.queryLog in many places, so an adapter
	 * built over the old object must be rebuilt after each reassignment.
	 */
	ArrayList<HashMap<String, String>> outgoingcall_arraylist = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> incommingcall_arraylist = new ArrayList<HashMap<String, String>>();
	LanguesCheckClass languesCheckClass;
	String langues = "en";
	AsyncTaskHelper asyncTaskHelper = null;
	LayoutInflater inflater;
	/**
	 * Created in onCreate; showImage only sets its message, and the image listener dismisses it if
	 * it is showing.
	 */
	public static ProgressDialog progressDialog;
	private ClickListener clickListener;
	TextView mainHeaderTextView;
	databasehandler databasehandler;
	PhoneDB phoneDB;
	/**
	 * Static ad data read by adReceiver when the "ads" broadcast arrives, so these must be set
	 * before that broadcast. doubleURL must hold at least one ';' because showAd reads both halves
	 * of the split.
	 */
	public static String adNumber;
	public static String appsName;
	public static String clickString;
	public static String doubleURL;
	public static String impressionString;
	public static String theAdURl;
	
	/**
	 * Maps escape codes written without a backslash (such as "u00e7") to their characters; some
	 * keys are put twice with the same value, which leaves the map unchanged.
	 */
	private static Map<String,String> tokens = new HashMap<String,String>();
	/**
	 * Compiled once in the static block and shared by every latinString call; each call makes its
	 * own Matcher.
	 */
	private static Pattern patter;
	String name = "";
	/**
	 * Only setName writes name and latinName, keeping the lower-cased converted copy in step with
	 * the raw name.
	 */
	private String latinName;
	
	static{
		tokens.put("u00e7","ç");tokens.put("u011f","ğ");tokens.put("u015f","ş");tokens.put("u00fc","ü");tokens.put("u0131","ı");tokens.put("u00ff","ÿ");tokens.put("u011E","Ğ");tokens.put("u015E","Ş");tokens.put("u00C7","Ç");tokens.put("u00DC","Ü");tokens.put("u00f6","ö");tokens.put("u00D6","Ö");tokens.put("u0130","İ");tokens.put("u011e","Ğ");
		tokens.put("u015e","Ş");tokens.put("u00c7","Ç");tokens.put("u00dc","Ü");tokens.put("u00f6","ö");tokens.put("u00d6","Ö");tokens.put("u0130","İ");
		// The alternation lists the escape codes first and then the accented characters
		// themselves. Group 1 captures whichever alternative matched. Accented characters have no
		// entry in tokens, so latinString writes them back unchanged.
		final String patternString = "(u00e7|u011f|u015f|u00fc|u0131" +
		        "|u011E|u015E|u00C7|u00DC|u00f6|u00D6|u0130" +
		        "|u00ff|u011e|u015e|u00c7|u00dc|u00f6|u00d6" +
		        "|Ó|Ô" +
		        "|Õ|Ö|Ø|Ù|Ú|Û|Ü|Ý|ß|à|á|â|ã|ä|å|æ|ç|è|é|ê|ë|ì|í|î|ï" +
		        "|ñ|ò|ó|ô|õ|ö|ø|ù|ú|û|ü|ý|ÿ|Ā|ā|Ă|ă|Ą|ą|Ć|ć|Ĉ|ĉ|Ċ|ċ|Č" +
		        "|č|Ď|ď|Đ|đ|Ē|ē|Ĕ|ĕ|Ė|ė|Ę|ę|Ě|ě|Ĝ|ĝ|Ğ|ğ|Ġ|ġ|Ģ|ģ|Ĥ|ĥ|Ħ|ħ|Ĩ|ĩ" +
		        "|Ī|ī|Ĭ|ĭ|Į|į|İ|ı|Ĳ|ĳ|Ĵ|ĵ|Ķ|ķ|Ĺ|ĺ|Ļ|ļ|Ľ|ľ|Ŀ|ŀ|Ł|ł|Ń|ń|Ņ|ņ|Ň" +
		        "|ň|ŉ|Ō|ō|Ŏ|ŏ|Ő|ő|Œ|œ|Ŕ|ŕ|Ŗ|ŗ|Ř|ř|Ś|ś|Ŝ|ŝ|Ş" +
		        "|ş|Š|š|Ţ|ţ|Ť|ť|Ŧ|ŧ|Ũ|ũ|Ū|ū|Ŭ|ŭ|Ů|ů|Ű|ű" +
		        "|Ų|ų|Ŵ|ŵ|Ŷ|ŷ|Ÿ|Ź|ź|Ż|ż|Ž|ž|ſ|ƒ" +
		        "|Ơ|ơ|Ư|ư|Ǎ|ǎ|Ǐ|ǐ|Ǒ|ǒ|Ǔ|ǔ|Ǖ|ǖ|Ǘ|ǘ|Ǚ|ǚ|Ǜ|ǜ|Ǻ|ǻ|Ǽ|ǽ|Ǿ|ǿ)"
		        ;
		patter = Pattern.compile(patternString);
	}

	/**
	 * Any "close" broadcast finishes the activity. The receiver then unregisters itself, which is
	 * why onDestroy wraps its own unregister in a catch.
	 */
	BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			closeTHis();
			unregisterReceiver(closeReceiver);
		}
	};

	/**
	 * Shows the ad from the static fields. The receiver unregisters only if showAd returns
	 * normally; an exception is swallowed and leaves it registered for the next "ads" broadcast.
	 */
	BroadcastReceiver adReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("ON AD RECEIVER");
			try {
				showAd(theAdURl, RecentCallActivity.this, adNumber, doubleURL, appsName, impressionString, clickString);
				unregisterReceiver(adReceiver);
			} catch (Exception e) {
			}
		}
	};

    /**
     * Replaces the escaped character codes (such as "u00e7") in the string
     * with the characters from the token table; characters without a token are kept.
     * @param string text to convert
     * @return the converted text
     */
    public static String latinString(final String string){
        Matcher matcher = patter.matcher(string);
        StringBuffer sb = new StringBuffer();
        // appendReplacement treats '$' and '\' as special; the fallback quotes the matched text,
        // and the token values contain neither. Example: "gu00fcn" matches "u00fc", which is
        // replaced by "ü", and appendTail adds "n", giving "gün".
        while (matcher.find()) {
            String replacement = tokens.get(matcher.group(1));
            matcher.appendReplacement(sb, replacement != null ? replacement : Matcher.quoteReplacement(matcher.group(1)));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

	public void setName(String _name) {
		this.name = _name;
		// Converts escape codes first and lower-cases afterwards, so both upper and lower code
		// spellings end up as the same lower-case letter.
		this.latinName = latinString(_name).toLowerCase();
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
	 	super.onCreate(savedInstanceState);
	 	
	 	// Installed before any other setup, so exceptions thrown later in onCreate also reach
	 	// UncaughtExceptionReporter.
	 	Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionReporter(this));
		// Registered before the layout loads. The close and ad receivers may unregister
		// themselves; recentCallServiceReceiver stays registered until onDestroy.
		registerReceiver(closeReceiver, new IntentFilter("close"));
		registerReceiver(adReceiver, new IntentFilter("ads"));
	 	
	 	System.setProperty("log.tag.ActivityThread", String.valueOf(Log.ASSERT));
	 	recentContext=this;
	 	jParser = new JSONParser();
		progressDialog = new ProgressDialog(RecentCallActivity.this);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		databasehandler = new databasehandler(this);
		registerReceiver(recentCallServiceReceiver, new IntentFilter("RecentCallService"));
        getCurrentDate();
		languesCheckClass = new LanguesCheckClass(RecentCallActivity.this);
		langues = languesCheckClass.GetCurrentLangues();
		
		// Turkish has its own layout file; every other language uses the default one. Both must
		// define the same view ids, because getComponent looks them up without checking.
		if (langues.equals("tr")) {
			setContentView(R.layout.recentactivity_xml_tr);
		} else {
			setContentView(R.layout.recentactivity_xml);
		}
		// Must follow setContentView, because refresh looks up the swipe layout by id.
		refresh();
		phoneDB = new PhoneDB(this);
		adsLayout= (RelativeLayout) findViewById(R.id.relative_contact_lay);
		cd= new ConnectionDetector(this);


		// Must run before any adapter is set below, since it assigns RecentCallActivity_listViewA
		// and the footer views.
		getComponent();
		
        sharePreferenceClass =new SharePreferenceClass(RecentCallActivity.this);
		// Marks the outgoing tab as current, matching the default "Outgoing" list shown first.
		sharePreferenceClass.setValue_string("call_db_type", "out");
		String conCode = sharePreferenceClass.getValue_string(otherStaticValue.countryCode);
		String number1 = sharePreferenceClass.getValue_string(otherStaticValue.mobile);
		if(cd.isConnectingToInternet()){
			Log.v("NetConnected","recentAsynk");
			
		
			// First launch: shows the local outgoing log and clears the flag so this branch runs
			// only once. If the log is empty, the server fetch starts. The adapter set right after
			// it wraps the list that RecentAsynkVolley just cleared, and onVolleyResponse rebinds
			// it from PhoneDB when the reply comes.
			if(sharePreferenceClass.getValue_string("recent_first").equalsIgnoreCase("true")){
				outgoingcall_arraylist = phoneDB.queryLog("1");
					adapter= new LazyAdapterOfRecent(this, outgoingcall_arraylist);
					RecentCallActivity_listViewA.setAdapter(adapter);
					sharePreferenceClass.setValue_string("recent_first", "false");
					if(outgoingcall_arraylist.size()==0){
						RecentAsynkVolley(this, conCode, number1);
						adapter= new LazyAdapterOfRecent(this, outgoingcall_arraylist);
	                    RecentCallActivity_listViewA.setAdapter(adapter);
					}
				
			}else{
				// Later launches fetch from the server only when the local outgoing log is empty.
				outgoingcall_arraylist = phoneDB.queryLog("1");
				if(outgoingcall_arraylist.size()==0){
					if(cd.isConnectingToInternet()){
						RecentAsynkVolley(this, conCode, number1);
					}else{
						Toast.makeText(this, getResources().getString(R.string.no_network), Toast.LENGTH_LONG).show();
					}
					
				}
				adapter= new LazyAdapterOfRecent(this, outgoingcall_arraylist);
	                RecentCallActivity_listViewA.setAdapter(adapter);
				
			}
		} else {
			// Offline: shows whatever outgoing rows PhoneDB already holds and warns with a
			// language-specific message.
			outgoingcall_arraylist = phoneDB.queryLog("1");
			adapter= new LazyAdapterOfRecent(this, outgoingcall_arraylist);
			RecentCallActivity_listViewA.setAdapter(adapter);
			RecentCallActivity_listViewA.invalidate();
			adapter= new LazyAdapterOfRecent(this, outgoingcall_arraylist);
            RecentCallActivity_listViewA.setAdapter(adapter);
			int result =R.string.internetproblem;
			if(langues.equals("tr")){
				result =R.string.internetproblem_tr;
			}
			Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
		}
		 // The call-state listener stays registered for the activity's whole life; onDestroy
		 // removes it with LISTEN_NONE.
		 phoneListener = new PhoneCallListener(RecentCallActivity.this);
	     TelephonyManager telephonyManager = (TelephonyManager) this
	             .getSystemService(Context.TELEPHONY_SERVICE);
	     telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		 // Forwards every Facebook SDK session change to onSessionStateChange. It is assigned
		 // here, and connectToFB attaches it to each new session.
		 sessionStatusCallback= new Session.StatusCallback() {
				@Override
				public void call(Session session, SessionState state,
						Exception exception) {
					onSessionStateChange(session, state,
							exception);
					
				}
			};
			// A stored "ticker_en" of "no" means no ticker, so the header shows the app title
			// instead of the language-specific ticker text.
			if(!sharePreferenceClass.getValue_string("ticker_en").equalsIgnoreCase("no")){
				if(langues.equals("tr")){
					mainHeaderTextView.setText(sharePreferenceClass.getValue_string("ticker_tr"));
				}else{
					mainHeaderTextView.setText(sharePreferenceClass.getValue_string("ticker_en"));
				}
			}else{
				mainHeaderTextView.setText("SuprCall");
			}
			// Tapping the header toggles sponsored calls: when they are "on" it offers to switch
			// them off; otherwise it shows the disclaimer and switches them on.
			layout_header.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View arg0) {		
					if(sharePreferenceClass.getValue_string("sponser_call").equals("on")){						
						showAdRulesAlertOff();
					}else{
						showAdRulesAlert();
					}
				}
			});
	}
	
	
	/**
	 * One ClickListener serves the footer tabs and both list buttons; it tells them apart by
	 * comparing view identity.
	 */
	private void getComponent() {
		clickListener = new ClickListener();
		recent =(LinearLayout) findViewById(R.id.recent);
		recent.setOnClickListener(clickListener);
		recentImageView=(ImageView) findViewById(R.id.footer_recent_img);
		recentImageView.setImageResource(R.drawable.recent_tab_select);
		contactImageView=(ImageView) findViewById(R.id.footer_contact_img);
		keypadImageView=(ImageView) findViewById(R.id.footer_keypad_img);
		settingImageView=(ImageView) findViewById(R.id.footer_setting_img);
		contact =(LinearLayout) findViewById(R.id.contact);
		contact.setOnClickListener(clickListener);
		keypad =(LinearLayout) findViewById(R.id.keypad);
		keypad.setOnClickListener(clickListener);
		setting =(LinearLayout) findViewById(R.id.setting);
		setting.setOnClickListener(clickListener);
		recentTextView= (TextView) findViewById(R.id.footer_recent_txt);
		contactTextView= (TextView) findViewById(R.id.footer_contact_txt);
		keypadTextView= (TextView) findViewById(R.id.footer_keypad_txt);
		settingsTextView= (TextView) findViewById(R.id.footer_setting_txt);
		recentTextView.setTextColor(getResources().getColor(R.color.footer_color));
		RecentCall_outgoing_btn=(Button) findViewById(R.id.RecentCall_outgoing_btn);
		RecentCall_outgoing_btn.setOnClickListener(clickListener);
		RecentCall_incoming_btn=(Button) findViewById(R.id.RecentCall_incoming_btn);
		  // View.getAlpha and setAlpha exist only from API 11, so the press-dimming listener is
		  // attached only on newer devices.
		  if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
	            RecentCall_outgoing_btn.setOnTouchListener(new PressedStateOnTouchListener(
	            		RecentCall_outgoing_btn.getAlpha()
	            ));
	            RecentCall_incoming_btn.setOnTouchListener(new PressedStateOnTouchListener(
	            		RecentCall_incoming_btn.getAlpha()
	            ));
	        }
		RecentCall_incoming_btn.setOnClickListener(clickListener);
		RecentCall_tag_txt=(TextView) findViewById(R.id.RecentCall_tag_txt);
		RecentCallActivity_listViewA=(ListView) findViewById(R.id.RecentCallActivity_listViewA);
		layout_header_bottom= (RelativeLayout) findViewById(R.id.layout_header_bottom);
		layout_header = (LinearLayout) findViewById(R.id.layout_header);
		searchButton = (Button) findViewById(R.id.search_img);
		searchButton.setVisibility(View.GONE);
		// A marquee scrolls only while the view is focused and scrolls horizontally; a repeat
		// limit of -1 makes it repeat forever.
		mainHeaderTextView= (TextView) findViewById(R.id.main_header_txt);
		mainHeaderTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		mainHeaderTextView.setFocusable(true);
		mainHeaderTextView.setFocusableInTouchMode(true);
		mainHeaderTextView.setMarqueeRepeatLimit(-1);
		mainHeaderTextView.setHorizontallyScrolling(true);
	}
	
	ImageView recentImageView,contactImageView,keypadImageView,settingImageView;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without inflating anything leaves the options menu empty.
		return true;
	}
	
	

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// While the ad overlay is visible, back does nothing, so the ad cannot be skipped this
		// way. Otherwise the home screen is brought forward and this activity is left running
		// rather than finished.
		if(adsLayout.getVisibility()==View.VISIBLE){
			
		}else{
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(startMain);
		}
	}




   Session currentSession;


   /**
    * Starts a phone call to the given number.
    * @param sender number to call
    */
	public static void callNow(String sender) {
    	// The flag must be set before dialling so the IDLE state after the call is reported.
    	// ACTION_CALL dials straight away and needs the CALL_PHONE permission.
    	System.out.println("recet cllll"+sender);
    	CALL_STATE_inContact = true;
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + sender));
        recentContext.startActivity(callIntent);
		
	}
	
	  /**
	   * Takes the newest row of the device call log, since rows are sorted by date descending. If
	   * the log is empty, it falls back to duration "0" and the current time. The end time is
	   * start plus duration seconds: start 1000000 ms with duration "65" gives 1065000 ms. Both
	   * times are formatted as yyyy-MM-dd HH:mm:ss in the default time zone and are also kept in
	   * startAsISO/endAsISO.
	   */
	  private HashMap<String,String> getCallDetails() {
	    	new StringBuffer();
	    	String[] projection = new String[]{android.provider.CallLog.Calls.NUMBER, android.provider.CallLog.Calls.DURATION, android.provider.CallLog.Calls.DATE,android.provider.CallLog.Calls.TYPE};

	       	Cursor cur = getContentResolver().query(CallLog.Calls.CONTENT_URI, projection, null, null, android.provider.CallLog.Calls.DATE + " desc");

	        String lastCallnumber="0";
	        String dur="0";
	        String da=String.valueOf(System.currentTimeMillis());
	        String ty="0";
	        if (cur != null) {
	        	if(cur.moveToFirst()){
	        		cur.getColumnCount();
		        	lastCallnumber = cur.getString(0);
		            dur = cur.getString(1);
		            da = cur.getString(2);
		            ty = cur.getString(3);
	        	}
	        }
	        cur.close();
	        Long strt = Long.valueOf(da);
	        Long endt = strt+(Long.valueOf(dur)*1000);
	        Log.e("getCallDetails::",dur+" : "+da+" : "+String.valueOf(strt)+" : "+String.valueOf(endt));
	        Date callDayTimeStart = new Date(strt);
	        callDayTimeEnd = new Date(endt);
	        TimeZone tz = TimeZone.getDefault();
	        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        df.setTimeZone(tz);
	        startAsISO = df.format(callDayTimeStart);
	        endAsISO = df.format(callDayTimeEnd);
	        HashMap<String,String> returnCalldetails= new HashMap<String, String>();
	        // The dialled number comes from the "lazy_call_number" preference, not from the
	        // call-log row.
	        returnCalldetails.put(otherStaticValue.CallDailNumber, sharePreferenceClass.getValue_string("lazy_call_number"));
	        returnCalldetails.put(otherStaticValue.CallStart, startAsISO);
	        returnCalldetails.put(otherStaticValue.CallEnd, endAsISO);
	        returnCalldetails.put(otherStaticValue.CallDuration, dur);
	        String lastcall = CallLog.Calls.getLastOutgoingCall(this);
	        Log.e("CallDuration",dur+" : "+startAsISO+" : "+endAsISO+" : "+lastCallnumber+" == "+lastcall);
	        // The CallType entry holds the call date for outgoing, incoming and missed rows; any
	        // other type, including the "0" default, adds no CallType entry.
	        int dircode = Integer.parseInt(ty);
	        switch(dircode){
            case CallLog.Calls.OUTGOING_TYPE:
            	returnCalldetails.put(otherStaticValue.CallType, da);
            	break;
            case CallLog.Calls.INCOMING_TYPE:
            	returnCalldetails.put(otherStaticValue.CallType, da);
				break;
            case CallLog.Calls.MISSED_TYPE:
            	returnCalldetails.put(otherStaticValue.CallType, da);
				break;
	        }
			return returnCalldetails;
	    }
	 
	 /**
	  * Written by getCallDetails on each report and read nowhere else in this class.
	  */
	 String startAsISO,endAsISO;
	 Date callDayTimeEnd;
	 /**
	  * Keeps at most one upload task: a previous task is cancelled before a new one starts, and an
	  * empty map starts nothing.
	  */
	 public void synkCall(HashMap<String,String> params){
		 if(asyncTaskHelper != null){
			 asyncTaskHelper.cancel(true);
		 }
		 if(params.size() > 0){
			 asyncTaskHelper = new AsyncTaskHelper();
			 asyncTaskHelper.execute(params);
		 }
	 }
	 
	 public void CallDetailsToServer(String id, String Duration,
				String startTime, String endTime) {
			
			// Takes the receiver's country code from the stored number. When extractCountryCode
			// returns 0 (invalid or unparsable), it falls back to the user's own country code,
			// which must then be numeric or parseInt throws.
			int receivrCountryCode = extractCountryCode(sharePreferenceClass
					.getValue_string("recents_call_Num"));
			if (receivrCountryCode == 0) {
				receivrCountryCode = Integer.parseInt(sharePreferenceClass
						.getValue_string(otherStaticValue.countryCode));
			}
			
			String callNumber=sharePreferenceClass.getValue_string("recents_call_Num");
			
			
			  TelephonyManager telephonyManager = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE));
				// A Belarus SIM and a number starting "80" drop those two digits and force code
				// 375. For example, "80291234567" is sent as "291234567". The number must have at
				// least two characters for the charAt checks.
				if(telephonyManager.getSimCountryIso().toUpperCase().equalsIgnoreCase("BY") && String.valueOf(callNumber.charAt(0)).equals("8") && String.valueOf(callNumber.charAt(1)).equals("0")){
					
					callNumber=callNumber.substring(2,callNumber.length());
					
					receivrCountryCode=375;
				}
			
			HashMap<String, String> namevaluepair = new HashMap<String, String>();
			namevaluepair.put("data", "calldetailscall");
			namevaluepair.put("userNum", sharePreferenceClass
					.getValue_string(otherStaticValue.mobile));
			namevaluepair.put("userCountryCode", sharePreferenceClass
					.getValue_string(otherStaticValue.countryCode));
			namevaluepair.put("dialledNum", callNumber.replaceAll(" ", ""));
			
			namevaluepair.put("receiverCountryCode", receivrCountryCode + "");
			namevaluepair.put("Lat", sharePreferenceClass
					.getValue_string(otherStaticValue.Latitud));
			namevaluepair.put("Long", sharePreferenceClass
					.getValue_string(otherStaticValue.Longitud));
			 // Duration arrives in seconds as text and is sent formatted; "125" becomes "02m 05s".
			 namevaluepair.put("Duration", getDurationString(Integer.parseInt(Duration)));
			namevaluepair.put("startTime", startTime);
			namevaluepair.put("endTime", endTime);
			namevaluepair.put("callStatus", "push+startCall");
		VolleyForAll volley =new	VolleyForAll(RecentCallActivity.this, RecentCallActivity.this);
		// The reply comes back with volley_CallDetailsToServer, which onVolleyResponse does not
		// act on.
		volley.volleyToNetwork(WebserviceLink.baseURL, VolleyForAll.HttpRequestType.HTTP_POST, namevaluepair, volley_CallDetailsToServer);

		}
	 
	void closeTHis(){
		finish();
	}
	/**
	 * For a number without '+', parsing uses the default locale's country as the region. It
	 * returns the code only for a valid number, such as 90 for a valid "+90…" number, and 0
	 * otherwise.
	 */
	private int extractCountryCode(String phoneNumber) {
		
		final String TAG = "TAG";

		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		try {

				Phonenumber.PhoneNumber number = phoneUtil.parse(phoneNumber, Locale
						.getDefault().getCountry());
				if (phoneUtil.isValidNumber(number)) {
					Log.d(TAG, "Country Code: " + number.getCountryCode());
					return number.getCountryCode();
				} else {
					Log.d(TAG, "Invalid number format: " + phoneNumber);
				}
			
		} catch (NumberParseException e) {
			Log.d("TAGGG", "Unable to parse phoneNumber " + e.toString());
		}
		return 0;
	}
	 
		/**
		 * Splits seconds into parts and drops leading zero units. For 3725: hours 1, minutes 2,
		 * seconds 5, giving "01h 02m 05s". 65 gives "01m 05s", and 0 gives "00s".
		 */
		public static String getDurationString(int seconds) {
			
		    int hours = seconds / 3600;
		    int minutes = (seconds % 3600) / 60;
		    seconds = seconds % 60;
		    String str= "";
		    if(hours>0){
		    	str=(twoDigitString(hours) + "h " + twoDigitString(minutes) + "m " + twoDigitString(seconds) + "s");
		    }else if(hours==0 && minutes>0){
		    	str= (twoDigitString(minutes) + "m " + twoDigitString(seconds) + "s");
		    }else{
		    	str=twoDigitString(seconds) + "s";
		    }
		    return str;
		}
		
		/**
		 * Pads single digits to two places, such as 7 to "07". Zero has its own branch returning
		 * "00", and values of 10 or more are returned as they are.
		 */
		private static String twoDigitString(int number) {

	    if (number == 0) {
	        return "00";
	    }

	    if (number / 10 == 0) {
	        return "0" + number;
	    }

	    return String.valueOf(number);
		}
	 
	/**
	 * Builds a new session on every call and replaces currentSession, so onSessionStateChange acts
	 * only for the latest one. SUPPRESS_SSO makes the login use the web dialog rather than single
	 * sign-on, and the session is opened for publishing with the listed permissions.
	 */
	public void connectToFB(Activity con) {
		List<String> permissions = new ArrayList<String>();
		permissions.add("publish_stream");
		permissions.add("email");
		permissions.add("user_birthday");

		currentSession = new Session.Builder(con).build();
		currentSession.addCallback(sessionStatusCallback);

		Session.OpenRequest openRequest = new Session.OpenRequest(con);
		openRequest.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);

		openRequest.setRequestCode(Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE);
		openRequest.setPermissions(permissions);
		currentSession.openForPublish(openRequest);
	}
	
	void showAd(String adURL, final Activity activity,final String callNumber,final String doubleURL,final String appName,final String impressionString,final String clickString){
		final CheckSuprUser chickSuprUser= new CheckSuprUser(RecentCallActivity.this);
		// The first ';' part becomes appURL, the app-store or landing link used by the click
		// handlers. A doubleURL without ';' throws ArrayIndexOutOfBoundsException on
		// adURLArray[1].
		String[] adURLArray = doubleURL.split(";");
		 appURL = adURLArray[0];
		 String fbURL = adURLArray[1];
		 if(!adURL.contains("http") && !adURL.contains("https")){
			 adURL="http:"+adURL;
		 }
		 if(!appURL.contains("http") && !appURL.contains("https")){
			 appURL="http:"+appURL;
		 }
		 if(!fbURL.contains("http") && !fbURL.contains("https")){
			 fbURL="http:"+fbURL;
		 }
		 // The overlay views belong to the activity layout, found with findViewById. adDialog is
		 // only created here and cancelled on close.
		 adsLayout.setVisibility(View.VISIBLE);
		final Dialog adDialog= new Dialog(RecentCallActivity.this);
	    adDialog.setContentView(R.layout.ads_dialog);
		 final ImageView adsImageView = (ImageView) findViewById(R.id.ads_image);
		 closeTextView = (TextView) findViewById(R.id.ads_close_txt);
		 closeTextView.setVisibility(View.VISIBLE);
		closeImageView = (ImageView) findViewById(R.id.ads_close_img);
		// The close button stays hidden until the image countdown finishes or the video completes.
		closeImageView.setVisibility(View.INVISIBLE);
		 closeImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closing clears the ad, hides the overlay and opens CustomizeDialogForCall for
				// the ad's number, so the call goes on after the ad.
				adsImageView.setImageBitmap(null);
				adsImageView.setEnabled(true);
				
				adsLayout.setVisibility(View.GONE);
				 closeImageView.setVisibility(View.INVISIBLE);
				 CustomizeDialogForCall dialog= new CustomizeDialogForCall(activity, callNumber);
				 dialog.setTitle(callNumber);
				 dialog.show();
				 adDialog.cancel();
			}
		});
		 adsVideoView = (VideoView) findViewById(R.id.ads_video);
		 adsVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				System.out.println("completed");
				closeImageView.setVisibility(View.VISIBLE);
				// Clearing the field makes onResume and onPause skip their video handling once the
				// ad has played through.
				adsVideoView = null;
			}
		});
		 ads_webView = (WebView) findViewById(R.id.ads_webView);
		 likeWebView= (WebView) findViewById(R.id.like_webview);
			
		adsImageView.setOnClickListener(new View.OnClickListener( ) {
			
			@Override
			public void onClick(View arg0) {
				// A "suprcall" link is swapped for a fixed URL and opened. Independently, if
				// appName is not installed, the browser opens again and PhoneDB records the app as
				// not installed. So one tap can open two browser intents.
				if(appURL.contains("suprcall")){
					appURL="http://www.app.example";
					openBrowser(appURL);
				}
					if(chickSuprUser.ifAppInsalled(appName)){
						
					}else{
						adsImageView.setEnabled(false);
						openBrowser(appURL);
						ContentValues contentvalue= new ContentValues();
						contentvalue.put("appname", appName);
						contentvalue.put("is_installed", "no");
						phoneDB.insertInstalledAppDetails(contentvalue);
					}
			}
		});
		adsVideoView.setOnClickListener(new View.OnClickListener( ) {
			
			@Override
			public void onClick(View arg0) {
			if(chickSuprUser.ifAppInsalled(appName)){
						
					}else{
						openBrowser(appURL);
						ContentValues contentvalue= new ContentValues();
						contentvalue.put("appname", appName);
						contentvalue.put("is_installed", "no");
						phoneDB.insertInstalledAppDetails(contentvalue);
					}
			}
		});	
		ads_webView.setOnClickListener(new View.OnClickListener( ) {
				
				@Override
				public void onClick(View arg0) {
					if(chickSuprUser.ifAppInsalled(appName)){
						
					}else{
						openBrowser(appURL);
						ContentValues contentvalue= new ContentValues();
						contentvalue.put("appname", appName);
						contentvalue.put("is_installed", "no");
						phoneDB.insertInstalledAppDetails(contentvalue);
					}
				}
			});
		// The like view is hidden for every login type.
		if(sharePreferenceClass.getValue_string("login_type").equalsIgnoreCase("fb")){
			likeWebView.setVisibility(View.GONE);
		}else{
			likeWebView.setVisibility(View.GONE);
		}
		// The media kind is picked by substring in this order: image (jpg/png/jpeg), then video
		// (mp4/mov), then gif. A URL containing both "png" and "mp4" counts as an image, and a URL
		// with none of these leaves the overlay visible with no media shown.
		if(adURL.contains("jpg") || adURL.contains("png") || adURL.contains("jpeg")){
			adsImageView.setVisibility(View.VISIBLE);
			adsVideoView.setVisibility(View.GONE);
			ads_webView.setVisibility(View.GONE);
			adURL=adURL.replaceAll(" ", "%20");
			showImage(adsImageView,adURL);
			reklambittiAD(adURL);
			VolleyForAll volley =new	VolleyForAll(RecentCallActivity.this, RecentCallActivity.this);
			// Request code 1 is not handled in onVolleyResponse, so this impression GET's reply is
			// ignored.
			volley.volleyToNetwork(impressionString.replaceAll(" ", "%20"), VolleyForAll.HttpRequestType.HTTP_GET, null, 1);
			
		}else if(adURL.contains("mp4") || adURL.contains("mov")){
			adsVideoView.setVisibility(View.VISIBLE);
			adsImageView.setVisibility(View.GONE);
			ads_webView.setVisibility(View.GONE);
			// For video, the countdown text is hidden; the close button appears from onCompletion
			// or from the timer made in onResume.
			closeTextView.setVisibility(View.INVISIBLE);
			MediaController mc = new MediaController(this);
			mc.setAnchorView(adsVideoView);
			mc.setMediaPlayer(adsVideoView);
			adsVideoView.setVideoURI(Uri.parse(adURL));
			adsVideoView.requestFocus();
		
		adsVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// The timer runs for the whole video length but its callbacks are empty. It exists
				// so onPause has a timer to cancel.
				videoTimer = new CountDownTimer(mp.getDuration(),1000) {
					
					@Override
					public void onTick(long arg0) {
					}
					
					@Override
					public void onFinish() {
					}
				}.start();
			}
		});
		reklambittiAD(adURL);
		adsVideoView.start();
		
		}else if(adURL.contains("gif")){
			ads_webView.setVisibility(View.VISIBLE);
			adsImageView.setVisibility(View.GONE);
			adsVideoView.setVisibility(View.GONE);
			ads_webView.getSettings().setJavaScriptEnabled(true);
			ads_webView.loadUrl(adURL);
			reklambittiAD(adURL);
		}
		
	}
   
	 /**
	  * android.text.format.DateFormat treats "hh" as the 12-hour field, and this pattern has no
	  * AM/PM marker. The value is sent as the ad time by reklambittiAD.
	  */
	 public static String getCurrentDate(){
	    	android.text.format.DateFormat timenow = new android.text.format.DateFormat();
	    	CharSequence format = android.text.format.DateFormat.format("dd-MM-yyyy hh:mm:ss", new java.util.Date());
			return format.toString();
	    }
	
	private void showImage(ImageView imgV, String imageUrlVal) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		
		// Keeps the ad bitmap in memory and on disc, and applies EXIF orientation.
		DisplayImageOptions doption_two = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)			
		.considerExifParams(true).build();
	// A new listener per call, so its list of already-shown URIs starts empty for every ad.
	ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	progressDialog.setMessage(getResources().getString(R.string.loading));		
	imageLoader.displayImage(imageUrlVal.replace(" ", "%20"),imgV,doption_two,animateFirstListener);
}
	
	/**
	 * Fades the bitmap in only the first time a URI completes for this listener, and starts the
	 * close countdown each time loading completes.
	 */
	private class AnimateFirstDisplayListener extends
	SimpleImageLoadingListener {
			final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {				
			// Dismisses only a determinate dialog that is currently showing, so an indeterminate
			// one is left alone.
			if (progressDialog != null && !progressDialog.isIndeterminate()) {					
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
			// The countdown starts even when loadedImage is null, so the close button still
			// appears after a failed load.
			startCountDown(closeTextView,closeImageView);		
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {						
					FadeInBitmapDisplayer.animate(imageView, 500);						
					displayedImages.add(imageUri);					
				}
			}
		}
	}
	private void openBrowser(String adUrl) {
		String askUrl = adUrl;
		if(!adUrl.contains("http")){
			askUrl = "http://"+adUrl;
		}
		
		Intent browserIntent = new Intent(Intent.ACTION_VIEW);
	    PackageManager packageManager = getPackageManager();
	    Uri uri= Uri.parse(askUrl);
	    browserIntent.setDataAndType(uri, "text/html");
	    ComponentName comp;

	    List<ResolveInfo> list = packageManager.queryIntentActivities(
	            browserIntent, 0);
	    for (ResolveInfo resolveInfo : list) {
	        if (resolveInfo.activityInfo.name
	                .contains("BrowserActivity")) {
	            browserIntent = packageManager.getLaunchIntentForPackage(resolveInfo.activityInfo.packageName);

	            comp = new ComponentName(
	                    resolveInfo.activityInfo.packageName,
	                    resolveInfo.activityInfo.name);
	            
	            browserIntent.setAction(Intent.ACTION_VIEW);
	            browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
	            browserIntent.setComponent(comp);
	           
	            browserIntent.setData(uri);
	        }
	    }
	    startActivityForResult(browserIntent, 1);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Coming back from the browser with RESULT_CANCELED makes the overlay visible again.
		if(resultCode==RESULT_CANCELED && requestCode==1) {
			adsLayout.setVisibility(View.VISIBLE);
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		// Registered in onCreate without condition, so it is unregistered without a catch.
		unregisterReceiver(recentCallServiceReceiver);
		// the close and ad receivers unregister themselves when they fire
		try { unregisterReceiver(closeReceiver); } catch (IllegalArgumentException e) {}
		try { unregisterReceiver(adReceiver); } catch (IllegalArgumentException e) {}
		phoneDB.closeDB();
		databasehandler.close();
	}
/**
 * Reached when the activity is brought forward again. It resets the label to outgoing and reloads
 * the outgoing log. In the first-run branch it only reloads the list and clears the flag; the
 * adapter is rebuilt in the else branch, where an empty log is queried again when online.
 */
@Override
protected void onNewIntent(Intent intent) {
	super.onNewIntent(intent);
	System.out.println("onNewIntent");
	sharePreferenceClass =new SharePreferenceClass(RecentCallActivity.this);
	String conCode = sharePreferenceClass.getValue_string(otherStaticValue.countryCode);
	String number1 = sharePreferenceClass.getValue_string(otherStaticValue.mobile);
	if (langues.equals("tr")) {
		RecentCall_tag_txt.setText(getResources().getString(R.string.outgoingcall_tr));
	} else {
		RecentCall_tag_txt.setText("Outgoing Calls");
	}
	
	if(sharePreferenceClass.getValue_string("recent_first").equalsIgnoreCase("true")){
		if(cd.isConnectingToInternet()){
			outgoingcall_arraylist = phoneDB.queryLog("1");
			
			sharePreferenceClass.setValue_string("recent_first", "false");
		}else{
			Toast.makeText(this, ""+getResources().getString(R.string.no_network), Toast.LENGTH_LONG).show();
		}
	}else{
		outgoingcall_arraylist = phoneDB.queryLog("1");
		System.out.println("else array list size "+outgoingcall_arraylist.size());
		
		if(outgoingcall_arraylist.size()==0){
			if(cd.isConnectingToInternet()){
				outgoingcall_arraylist = phoneDB.queryLog("1");
			}else{
				Toast.makeText(this, getResources().getString(R.string.no_network), Toast.LENGTH_LONG).show();
			}
			
		}
		adapter= new LazyAdapterOfRecent(this, outgoingcall_arraylist);
		RecentCallActivity_listViewA= (ListView) findViewById(R.id.RecentCallActivity_listViewA);
		RecentCallActivity_listViewA.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		System.out.println("else "+outgoingcall_arraylist);
		
	}
}
/**
 * Opens FacebookCustomDialog with the page URL as the "url" extra, and shows suprurl in the given
 * web view.
 */
public void showFBPageDialog(String url,WebView webview,String suprurl) {
	Intent fbDiaglog = new Intent(this, FacebookCustomDialog.class).putExtra("url", url);
	startActivity(fbDiaglog);
	webview.loadUrl(suprurl);
	webview.setVisibility(View.VISIBLE);
}
   private Session.StatusCallback sessionStatusCallback;
   
	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		// Callbacks from any session other than the latest one built by connectToFB are ignored.
		// On open, a "me" request is sent whose completion does nothing.
		if (session == currentSession) {
			if (state.isOpened()) {
				Request request = Request.newMeRequest(currentSession,
						new Request.GraphUserCallback() {
							@Override
							public void onCompleted(GraphUser user,
									Response response) {
								}
						});

				Request.executeBatchAsync(request);
			} else if (state.isClosed()) {
			}
		}
	}
private void startCountDown(final TextView closeTextView,final ImageView closeImageView) {
	System.out.println("COUNT DOWNNNNN");
	// Counts 6000 ms in 1000 ms ticks. Integer division truncates, so 5400 ms left shows "  5 s
	// ". At the end the text is hidden and the close button is shown.
	new CountDownTimer(6000,1000) {
		
		@Override
		public void onTick(long millisUntilFinished) {
			closeTextView.setText("  "+millisUntilFinished / 1000+" s  ");
		}
		
		@Override
		public void onFinish() {
			System.out.println("FINISHEDDDD COUNT");
			closeTextView.setVisibility(View.GONE);
			closeImageView.setVisibility(View.VISIBLE);
		}
	}.start();
}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs only while a video ad is set, from showAd until its completion. It resumes from the
		// "current_position" saved by onPause unless that is "no", which must otherwise be
		// numeric. The new timer's first tick shows the close button.
		if(adsVideoView !=null){
		likeWebView.loadUrl("https://www.facebook.com/plugins/like.php?layout=standard&show_faces=false&width=80&height=50&action=like&colorscheme=light&href=https://www.facebook.com/examplepage");
		if(!sharePreferenceClass.getValue_string("current_position").equalsIgnoreCase("no")){
			adsVideoView.seekTo(Integer.parseInt(sharePreferenceClass.getValue_string("current_position")));
			System.out.println("current pos "+Integer.parseInt(sharePreferenceClass.getValue_string("current_position")));
			videoTimer = new CountDownTimer(adsVideoView.getDuration()-Integer.parseInt(sharePreferenceClass.getValue_string("current_position")),1000) {
				
				@Override
				public void onTick(long arg0) {
					closeImageView.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onFinish() {
				}
			};
			videoTimer.start();
			adsVideoView.start();
			}
		}
		timeLastTapped = 0;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Records in preferences that the activity has paused.
		sharePreferenceClass.setValue_string("Con_onPause","yes");
		if(adsVideoView !=null){
			// Saves the playing position so onResume can seek back, and cancels the timer first. A
			// paused or stopped video saves "0".
			if(adsVideoView.isPlaying()){
				sharePreferenceClass.setValue_string("current_position",String.valueOf(adsVideoView.getCurrentPosition()));
				videoTimer.cancel();
				adsVideoView.pause();
				}
			else
			{
				sharePreferenceClass.setValue_string("current_position","0");
			}
		}
	}

	/**
	 * Shared by showAd and its click handlers; the first click on a "suprcall" link overwrites it.
	 */
	String appURL = "";
	
	/**
	 * Keeps link navigation inside the web view by loading the URL itself and returning true.
	 */
	class LikeWebviewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
	
	private class PhoneCallListener extends PhoneStateListener 
	{
	    /**
	     * Becomes true on OFFHOOK and is cleared after a reported IDLE. IDLE reports only after
	     * OFFHOOK has been seen and callNow set the flag, so an answered incoming call is not
	     * reported.
	     */
	    private boolean isPhoneCalling = false;  
	    String LOG_TAG = "LOGGING 123";
	    private Context context;
	    public PhoneCallListener(Context context) {
	        this.context = context;
	    }
	    private String number;
	    @Override
	    public void onCallStateChanged(int state, String incomingNumber) 
	    {

	        number = incomingNumber;
	        
	        switch (state) 
	        {
	        	case TelephonyManager.CALL_STATE_IDLE:
	        		Log.e("hook", "Idle");
	        		Log.v("TelephonyManager", "TelephonyManager");
	        		
	        		// a call started from this screen has ended: report its details
	        		if (isPhoneCalling && CALL_STATE_inContact) 
	        		{
	        			Log.v("CALL_STATE_IDLE", "CALL_STATE_IDLE app");
	        			
	                    Log.i(LOG_TAG, "restart app recent");
	                    isPhoneCalling = false;
	                    
	                    // The call details go to synkCall, which uploads them off the UI thread;
	                    // both flags are cleared so the next IDLE does nothing until callNow runs
	                    // again.
	                    HashMap<String, String> params = getCallDetails();
	                    String s = sharePreferenceClass.getValue_string("lazy_call_number");
	                    String Duration= params.get(otherStaticValue.CallDuration);
	                    synkCall(params);
	                
	                    CALL_STATE_inContact = false;
	                }
	                break;
	        	case TelephonyManager.CALL_STATE_OFFHOOK:
	        		Log.i(LOG_TAG, "OFFHOOK");
	                isPhoneCalling = true;
	            break;
	            
            	case TelephonyManager.CALL_STATE_RINGING:
                	// Ringing is only logged; incoming numbers are not stored.
                	Log.i(LOG_TAG, "RINGING, number: " + incomingNumber);
                	Log.v("CALL_STATE_RINGING", "incomingNumber:"+incomingNumber);
                	
                	
            	break;
	        }
	     }
	}

	public static int timeLastTapped = 0; 
	/**
	 * Halves the view's alpha while pressed and restores it on release. Returning false lets the
	 * click listener still receive the touch.
	 */
	public class PressedStateOnTouchListener implements View.OnTouchListener {

        private float mAlphaNormal;

        PressedStateOnTouchListener(float alphaNormal) {
            mAlphaNormal = alphaNormal;
        }

        @Override
        public boolean onTouch(View theView, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    theView.setAlpha(mAlphaNormal / 2);
                    break;
                case MotionEvent.ACTION_UP:
                    theView.setAlpha(mAlphaNormal);
                    break;
            }
            return false;
        }
    }
	
	@Override
	public void onRefresh() {
		System.out.println("ON refresh");
		String conCode = sharePreferenceClass.getValue_string(otherStaticValue.countryCode);
		String number1 = sharePreferenceClass.getValue_string(otherStaticValue.mobile);
		// Online, RecentAsynkVolley starts and onVolleyResponse stops the spinner. Offline, the
		// spinner stops at once.
		if(cd.isConnectingToInternet()){
			RecentAsynkVolley(this, conCode, number1);
		}else
		{
			swipeLayout.setRefreshing(false);
		}
	}
	SwipeRefreshLayout swipeLayout;

    private void refresh() {
        // Now Initializing Swipe Layout
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.refresher);
        swipeLayout.setOnRefreshListener(this);
        // The four colours cycle in the swipe-to-refresh progress bar.
        swipeLayout.setColorScheme(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }
	
	private void changeTheme() {
	}

	
	private void RecentAsynkVolley(Context Cont,String conCod,String numb){
		
		// Clears both in-memory lists, so the bound adapter shows nothing until the reply rebinds
		// it. The modal pd stays up until onVolleyResponse dismisses it, whether or not the result
		// is null.
		outgoingcall_arraylist.clear();
		incommingcall_arraylist.clear();
	 	 pd = new ProgressDialog(Cont);
	 	pd.setCancelable(false);
		pd.setCanceledOnTouchOutside(false);	 
	 	pd.show();
	 	HashMap<String, String> namevaluepair = new HashMap<String, String>();
		namevaluepair.put("data", "recentCalls");
		namevaluepair.put("phnNum", numb);
		namevaluepair.put("countryCode", conCod);
		
		VolleyForAll volley =new	VolleyForAll(RecentCallActivity.this, RecentCallActivity.this);
		volley.volleyToNetwork(WebserviceLink.baseURL.replaceAll(" ", "%20"), VolleyForAll.HttpRequestType.HTTP_POST, namevaluepair, volley_RecentAsynk);
	}
	
	
	/**
	 * Any "RecentCallService" broadcast reloads the outgoing log and rebinds it, even while the
	 * incoming tab's label is shown.
	 */
	BroadcastReceiver recentCallServiceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent arg1) {
			outgoingcall_arraylist= phoneDB.queryLog("1");
			adapter= new LazyAdapterOfRecent(RecentCallActivity.this, outgoingcall_arraylist);
            RecentCallActivity_listViewA.setAdapter(adapter);
		}
	};
	
	ProgressDialog pd;
	

	/**
	 * Reads call lists given as objects of parallel arrays, indexed together. The start-time,
	 * duration and status arrays must be at least as long as the number array. An entry with an
	 * empty duration is marked "no" and skipped. If "Outgoingcalls" is an array instead,
	 * optJSONObject returns null and this block does nothing; onVolleyResponse reads the array
	 * form. Rows go to databasehandler, not PhoneDB.
	 */
	public void recentCallJsonParse(JSONObject jsObj){
		try{
			if(jsObj.has("Outgoingcalls")){
				JSONObject Outgoingcalls = jsObj.optJSONObject("Outgoingcalls");
				if(Outgoingcalls != null){
					ArrayList<String> numbers= new ArrayList<String>();
					ArrayList<String> startTime= new ArrayList<String>();
					ArrayList<String> duration= new ArrayList<String>();
					ArrayList<String> CallStatus= new ArrayList<String>();

				JSONArray reciveNumber =Outgoingcalls.optJSONArray("Receiver Number");
					for (int recive = 0; recive <reciveNumber.length(); recive++) {
						reciveNumber.getString(recive);
						numbers.add(reciveNumber.getString(recive));
					}
				JSONArray reciveStrtTime =Outgoingcalls.optJSONArray("Call Start Time");
					for (int recive = 0; recive <reciveStrtTime.length(); recive++) {
						reciveStrtTime.getString(recive);
						startTime.add(reciveStrtTime.getString(recive));
					}	
				JSONArray reciveDuration =Outgoingcalls.optJSONArray("Call Duration");
					for (int recive = 0; recive <reciveDuration.length(); recive++) {
						String r= reciveDuration.getString(recive);
						if(r.length()==0){
							r="no";
						}
						duration.add(r);
					}
				JSONArray CallStatusArray =Outgoingcalls.optJSONArray("Call Status");
					for (int recive = 0; recive <CallStatusArray.length(); recive++) {
						CallStatusArray.optString(recive);
						CallStatus.add(CallStatusArray.optString(recive));
						}
					ArrayList<ContentValues> insertOutGoingArray= new ArrayList<ContentValues>();
					for (int i = 0; i < numbers.size(); i++) {
						String phonenumber = numbers.get(i);
						String Start_Time = startTime.get(i);
						String duration_ = duration.get(i);
						String callStatus = CallStatus.get(i);
						if(!duration_.equals("no")){
							ContentValues contentValues = insertOutGoing(phonenumber, Start_Time, duration_, callStatus);
							if(contentValues.size()>0){
								insertOutGoingArray.add(contentValues);
							}
						}
					}
					if(insertOutGoingArray.size()>0){
						Log.v("", String.valueOf(databasehandler.insertOutgoingTbl(insertOutGoingArray)));
					}
				}
			}
		}catch(JSONException e){
		}
		try{
			if(jsObj.has("Incomingcalls")){
				JSONObject Ingoingcalls = jsObj.optJSONObject("Incomingcalls");
				if(Ingoingcalls != null){
					ArrayList<String> numbers= new ArrayList<String>();
					ArrayList<String> startTime= new ArrayList<String>();
					ArrayList<String> duration= new ArrayList<String>();
					ArrayList<String> CallStatus= new ArrayList<String>();

				// Incoming arrays use getJSONArray, so a missing array throws JSONException, which
				// the catch below turns into skipping all incoming rows.
				JSONArray reciveNumber =Ingoingcalls.getJSONArray("Caller Number");
					for (int recive = 0; recive <reciveNumber.length(); recive++) {
						reciveNumber.getString(recive);
						numbers.add(reciveNumber.getString(recive));
					}
				JSONArray reciveStrtTime =Ingoingcalls.getJSONArray("Call Start Time");
					for (int recive = 0; recive <reciveStrtTime.length(); recive++) {
						reciveStrtTime.getString(recive);
						startTime.add(reciveStrtTime.getString(recive));
					}	
					
				JSONArray reciveDuration =Ingoingcalls.getJSONArray("Call Duration");
					for (int recive = 0; recive <reciveDuration.length(); recive++) {
						String r= reciveDuration.getString(recive);
						if(r.length()==0){
							r="no";
						}
						duration.add(r);
					}
				JSONArray CallStatusArray =Ingoingcalls.optJSONArray("Call Status");
					for (int recive = 0; recive <CallStatusArray.length(); recive++) {
						CallStatusArray.optString(recive);
						CallStatus.add(CallStatusArray.optString(recive));
						}
				
					ArrayList<ContentValues> insertIncomingArray= new ArrayList<ContentValues>();
					for (int i = 0; i < numbers.size(); i++) {						
						String phonenumber = numbers.get(i);
						String Start_Time = startTime.get(i);
						String duration_ = duration.get(i);
						String call_status = CallStatus.get(i);
						if(!duration_.equals("no")){
							ContentValues incommingContant = insertIncoming(phonenumber, Start_Time, duration_, call_status);
							if(incommingContant.size()>0){
								insertIncomingArray.add(incommingContant);
							}
						}
					}
					if (insertIncomingArray.size() > 0) {
						Log.v("", String.valueOf(databasehandler.insertIncommingTbl(insertIncomingArray)));
					}
				}
			}
		}catch(JSONException e){
			
		}
}
	
	/**
	 * Returns empty ContentValues when the contact name is "Unknown" or "no". The caller keeps
	 * only non-empty results, so outgoing rows are stored only for known contacts.
	 */
	public ContentValues insertOutGoing(String phonenumber,String Start_Time,String duration,String callStatus){
		String name = databasehandler.ReturnName(phonenumber);
		ContentValues contentvalue = new ContentValues();
		if(!name.equals("Unknown") && !name.equals("no")){
			contentvalue.put("mobileNo", phonenumber);
			contentvalue.put("firstName", name);
			contentvalue.put("KEY_Start_Time", Start_Time);
			contentvalue.put("duration", duration);
			contentvalue.put("pushed", callStatus);
		}	
		return contentvalue;
	}
	/**
	 * Always filled, so incoming rows are stored even when the name is "Unknown".
	 */
	public ContentValues insertIncoming(String phonenumber,String Start_Time,String duration,String callStatus){
		  String name = databasehandler.ReturnName(phonenumber);
		  ContentValues contentvalue = new ContentValues();
		  contentvalue.put("mobileNo", phonenumber);
		  contentvalue.put("firstName", name);
		  contentvalue.put("KEY_Start_Time", Start_Time);
		  contentvalue.put("duration", duration);
		  contentvalue.put("pushed", callStatus);
		return contentvalue;
	}

	@Override
	public void onVolleyResponse(JSONObject result,int requestCode) {
		// Only the recent-calls reply is handled; replies for codes 1, volley_reklambitti and
		// volley_CallDetailsToServer fall through. PhoneDB's log is deleted before parsing and
		// re-inserting, so it is replaced rather than added to.
		if(requestCode == volley_RecentAsynk){
			
			
			if (result != null) {
				phoneDB.deleteLogs();
				recentCallJsonParse(result);
			}
			// pd was created by RecentAsynkVolley, the only sender of this request code, so it
			// exists here.
			pd.dismiss();
			if(swipeLayout != null){
	        	 swipeLayout.setRefreshing(false);
	         }
			 if (result != null) {
					System.out.println("@@@@@ CAllresult  "+result);
				 sharePreferenceClass.setValue_string("call_db_type", "out");
				 
				 
		            try {
		            	// Array-shaped rows are written to PhoneDB with flag "1" for outgoing and
		            	// "0" for incoming; these flags are what queryLog filters on.
		            	JSONArray outgoingArray = result.getJSONArray("Outgoingcalls");
		            	for (int i = 0; i < outgoingArray.length(); i++) {

                            JSONObject jobj = outgoingArray.getJSONObject(i);

                            HashMap<String, String> rectcall_hashmap = new HashMap<String, String>();
                            rectcall_hashmap.put("firstName", jobj.optString("Name"));
                            rectcall_hashmap.put("supercall_user", jobj.optString("Suprcall User"));
                            rectcall_hashmap.put("country_code", jobj.optString("Country Code"));
                            rectcall_hashmap.put("mobileNo", jobj.optString("Receiver Number"));
                            rectcall_hashmap.put("KEY_Start_Time", jobj.optString("Call Start Time"));
                            rectcall_hashmap.put("pushed", jobj.optString("Call Status"));

                            outgoingcall_arraylist.add(rectcall_hashmap);
                            ContentValues cv = new ContentValues();
							cv.put("name", jobj.optString("Name"));
							cv.put("phone_number", jobj.optString("Receiver Number"));
							cv.put("status", jobj.optString("Call Status"));
							cv.put("is_super_user", jobj.optString("Suprcall User"));
							cv.put("Country_Code", jobj.optString("Country Code"));
							cv.put("start_time", jobj.optString("Call Start Time"));
							cv.put("flag", "1");
							cv.put("user_image", jobj.optString("Profile Photo"));
							phoneDB.insertLog(cv);
						}
		            } catch (JSONException e) {
		                e.printStackTrace();
		            }
		            try {
		            	JSONArray incomingArray = result.getJSONArray("Incomingcalls");
		            	for (int i = 0; i < incomingArray.length(); i++) {
		                    JSONObject jobj = incomingArray.getJSONObject(i);
		                    
		                    HashMap<String, String> rectcall_hashmap = new HashMap<String, String>();
		                    rectcall_hashmap.put("firstName", jobj.optString("Name"));
		                    rectcall_hashmap.put("supercall_user", jobj.optString("Suprcall User"));
		                    rectcall_hashmap.put("country_code", jobj.optString("Country Code"));
		                    String number = jobj.optString("Caller Number").replaceAll("/*/", "0").replaceAll("~", "+");
		                    number = jobj.optString("Country Code")+number;
		                    rectcall_hashmap.put("mobileNo", number);
		                    rectcall_hashmap.put("KEY_Start_Time", jobj.optString("Call Start Time"));
		                    rectcall_hashmap.put("pushed", jobj.optString("Call Status"));

		                    ContentValues cv = new ContentValues();
							cv.put("name", jobj.optString("Name"));
							cv.put("phone_number", number);
							cv.put("status", jobj.optString("Call Status"));
							cv.put("is_super_user", jobj.optString("Suprcall User"));
							cv.put("Country_Code", jobj.optString("Country Code"));
							cv.put("start_time", jobj.optString("Call Start Time"));
							cv.put("flag", "0");
							cv.put("user_image", jobj.optString("Profile Photo"));
							phoneDB.insertLog(cv);
		                }
		            	
		            } catch (JSONException e) {
		                e.printStackTrace();
		            }
	            }
			// The list is always reloaded from PhoneDB, even when result is null, so the display
			// shows the database rather than the rows built above.
			outgoingcall_arraylist.clear();
			outgoingcall_arraylist = phoneDB.queryLog("1");
			adapter = new LazyAdapterOfRecent(RecentCallActivity.this, outgoingcall_arraylist);
        	RecentCallActivity_listViewA.setAdapter(adapter);
		}
	}
	
	/**
	 * Reads the map from getCallDetails and posts it through CallDetailsToServer off the UI
	 * thread. The dialled id comes from preferences, not from the map.
	 */
	class AsyncTaskHelper extends AsyncTask<HashMap<String, String>, Void, Void> {

		String retV = "no";

		@Override
		protected Void doInBackground(HashMap<String, String>... params) {
			HashMap<String, String> calldatailHash = params[0];
			String s = calldatailHash.get(otherStaticValue.CallDailNumber);

			String dialledNum_id = sharePreferenceClass
					.getValue_string(otherStaticValue.dialPhone_id_incontactactivity);
			String Duration = calldatailHash.get(otherStaticValue.CallDuration);
			String startTime = calldatailHash.get(otherStaticValue.CallStart);
			String endTime = calldatailHash.get(otherStaticValue.CallEnd);
			Log.e("CallDurationInAsynk",Duration);
			CallDetailsToServer(dialledNum_id, Duration,startTime, endTime);
			return null;
		}
	}

	/**
	 * Records that an ad was shown: the ad URL, the time from getCurrentDate, and the user as "+"
	 * plus country code plus mobile. Code "90" and mobile "5321234567" give "+905321234567". The
	 * reply, under volley_reklambitti, is not handled.
	 */
	private void reklambittiAD(String adURL){
		HashMap<String, String> namevaluepair = new HashMap<String, String>();
		namevaluepair.put("data", "adinsert");
		namevaluepair.put("showname", "SUPRCALL");
		namevaluepair.put("useremail", "+"+sharePreferenceClass
				.getValue_string(otherStaticValue.countryCode)+sharePreferenceClass
				.getValue_string(otherStaticValue.mobile));
		namevaluepair.put("adimage", adURL);
		namevaluepair.put("adtime", getCurrentDate());
		VolleyForAll volley =new	VolleyForAll(RecentCallActivity.this, RecentCallActivity.this);
		
		volley.volleyToNetwork("http://www.ads.example/webservices/point.php", VolleyForAll.HttpRequestType.HTTP_POST, namevaluepair, volley_reklambitti);
	}

	private void showAdRulesAlertOff() {

		final AlertDialog.Builder alert = new AlertDialog.Builder(RecentCallActivity.this);
		alert.setTitle(""); // title
		// A dialog that cannot be cancelled: only OK or Cancel closes it. OK sets "sponser_call"
		// to "off", and Cancel changes nothing.
		alert.setCancelable(false);
		
		String message = getResources().getString(
				R.string.disableSponsoredCall);
		alert.setMessage(message);

		alert.setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});

		alert.setPositiveButton(getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sharePreferenceClass.setValue_string("sponser_call", "off");
						
					}
				});
		alert.show();

	}
	
	private void showAdRulesAlert() {
		
		
		final AlertDialog.Builder alert = new AlertDialog.Builder(RecentCallActivity.this);
		alert.setTitle(""); // title
		alert.setCancelable(false);
		
		String message;
		// The disclaimer text is stored in preferences per language; Turkish uses "disclaimer_tr"
		// and every other language "disclaimer_en".
		if(langues.equals("tr")){
			message=sharePreferenceClass.getValue_string("disclaimer_tr");
		}else{
			message=sharePreferenceClass.getValue_string("disclaimer_en");
		}
		
		alert.setMessage(message);

		alert.setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		alert.setPositiveButton(getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sharePreferenceClass.setValue_string("sponser_call", "on");
						// This goes through startActivity, so the "ads" action is resolved against
						// activities and is not delivered to adReceiver.
						if(sharePreferenceClass.getValue_string("cache_adurl").equalsIgnoreCase("no")){
							startActivity(new Intent().setAction("ads"));
						}
					}
				});
		alert.show();

	}
	
private class  ClickListener implements View.OnClickListener {

	@Override
	public void onClick(View view) {
		// Tapping the current tab does nothing. Other footer tabs start their activity with
		// REORDER_TO_FRONT, reset "call_db_type" to "out", finish this activity and turn off the
		// transition animation.
		if(view == recent){}else if(view== contact){
			RecentCallActivity.this.startActivity(new Intent(RecentCallActivity.this, ContactActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			finish();
			sharePreferenceClass.setValue_string("call_db_type", "out");
			overridePendingTransition(0, 0);
		}else if(view==keypad){
			RecentCallActivity.this.startActivity(new Intent(RecentCallActivity.this, KeypadActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			sharePreferenceClass.setValue_string("call_db_type", "out");
			finish();
			overridePendingTransition(0, 0);
		}else if(view==setting){
			RecentCallActivity.this.startActivity(new Intent(RecentCallActivity.this, SettingActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			sharePreferenceClass.setValue_string("call_db_type", "out");
			finish();
			overridePendingTransition(0, 0);
		}else if(view== RecentCall_outgoing_btn){
			if (langues.equals("tr")) {
				RecentCall_tag_txt.setText(getResources().getString(R.string.outgoingcall_tr));
			} else {
				RecentCall_tag_txt.setText("Outgoing Calls");
			}
				
				RecentCall_incoming_btn.setClickable(true);
				// Empties the old list object, which the previous adapter still holds, before the
				// fresh flag "1" query replaces it. "call_db_type" records which tab is showing.
				if (!outgoingcall_arraylist.isEmpty()) {
					outgoingcall_arraylist.clear();
				}
				RecentCallActivity_listViewA.invalidate();
				outgoingcall_arraylist = phoneDB.queryLog("1");
				sharePreferenceClass.setValue_string("call_db_type", "out");
				adapter = new LazyAdapterOfRecent(RecentCallActivity.this, outgoingcall_arraylist);
				RecentCallActivity_listViewA.setAdapter(adapter);
		}else if(view== RecentCall_incoming_btn){
			if (langues.equals("tr")) {
				RecentCall_tag_txt.setText(getResources().getString(R.string.incommingcall_tr));
			} else {
				RecentCall_tag_txt.setText("Incoming Calls");
			}
				RecentCall_outgoing_btn.setClickable(true);
				if (!incommingcall_arraylist.isEmpty()) {
					incommingcall_arraylist.clear();
				}
				RecentCallActivity_listViewA.invalidate();
				// Flag "0" selects incoming rows, and "call_db_type" becomes "in" while this tab
				// is shown.
				incommingcall_arraylist = phoneDB.queryLog("0");
				sharePreferenceClass.setValue_string("call_db_type", "in");
				adapter = new LazyAdapterOfRecent(RecentCallActivity.this, incommingcall_arraylist);
				RecentCallActivity_listViewA.setAdapter(adapter);
		}
		
	}
	
}

}
