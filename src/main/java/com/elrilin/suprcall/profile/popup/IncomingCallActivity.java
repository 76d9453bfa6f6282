/*
 * Shows the incoming caller's profile as a transparent, top-aligned, full-width window over other
 * apps and the lock screen. Every field is read from the "super_prefs" values that the call
 * receiver or its lookup filled in. Each text first passes through latinString, which turns tokens
 * such as "u00e7" into letters. The popup closes on a tap on its layout or cross button, on a
 * "close_profile" broadcast while resumed, or ten seconds after creation. While it is created and
 * not yet paused it holds two screen wake locks.
 */
package com.elrilin.suprcall.profile.popup;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrilin.suprcall.LanguesCheckClass;
import com.elrilin.suprcall.R;
import com.elrilin.suprcall.lazy.ImageLoader;
import com.elrilin.suprcall.pushReceiver;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IncomingCallActivity extends Activity {
	Button popof_cross_btn;
	Bundle intentExtras;
	String name, phone,

	lastcalldateofthisnumber, incommingUsername,phone_id;
	String name1 = "";
	String latinName = "";
	LinearLayout popup_layout;

	/**
	 * Keys are hex code text without a backslash. Map lookup is case-sensitive, so upper- and
	 * lower-case hex spellings are each listed. A key given twice with the same letter simply
	 * overwrites itself.
	 */
	private static Map<String, String> tokens = new HashMap<String, String>();
	static {
		tokens.put("u00e7","ç");
		tokens.put("u011f","ğ");
		tokens.put("u015f","ş");
		tokens.put("u00fc","ü");
		tokens.put("u0131","ı");
		tokens.put("u00ff","ÿ");
		tokens.put("u011E","Ğ");
		tokens.put("u015E","Ş");
		tokens.put("u00C7","Ç");
		tokens.put("u00DC","Ü");
		tokens.put("u00f6","ö");
		tokens.put("u00D6","Ö");
		tokens.put("u0130","İ");

		tokens.put("u011e","Ğ"); //Ğ
		tokens.put("u015e","Ş"); //Ş
		tokens.put("u00c7","Ç"); //Ç
		tokens.put("u00dc","Ü"); //Ü
		tokens.put("u00f6","ö"); //ö
		tokens.put("u00d6","Ö"); //Ö
		tokens.put("u0130","İ"); //İ

		// Besides the token keys, the alternation lists literal characters written as Unicode
		// escapes. These have no token entry, so latinString writes them back unchanged.
		String patternString = "(u00e7|u011f|u015f|u00fc|u0131|u011E|u015E|u00C7|u00DC|u00f6|u00D6|u0130|u00ff|u011e|u015e|u00c7|u00dc|u00f6|u00d6|\u00d3|\u00d4|\u00d5|\u00d6|\u00d8|\u00d9|\u00da|\u00db|\u00dc|\u00dd|\u00df|\u00e0|\u00e1|\u00e2|\u00e3|\u00e4|\u00e5|\u00e6|\u00e7|\u00e8|\u00e9|\u00ea|\u00eb|\u00ec|\u00ed|\u00ee|\u00ef|\u00f1|\u00f2|\u00f3|\u00f4|\u00f5|\u00f6|\u00f8|\u00f9|\u00fa|\u00fb|\u00fc|\u00fd|\u00ff|\u0100|\u0101|\u0102|\u0103|\u0104|\u0105|\u0106|\u0107|\u0108|\u0109|\u010a|\u010b|\u010c|\u010d|\u010e|\u010f|\u0110|\u0111|\u0112|\u0113|\u0114|\u0115|\u0116|\u0117|\u0118|\u0119|\u011a|\u011b|\u011c|\u011d|\u011e|\u011f|\u0120|\u0121|\u0122|\u0123|\u0124|\u0125|\u0126|\u0127|\u0128|\u0129|\u012a|\u012b|\u012c|\u012d|\u012e|\u012f|\u0130|\u0131|\u0132|\u0133|\u0134|\u0135|\u0136|\u0137|\u0139|\u013a|\u013b|\u013c|\u013d|\u013e|\u013f|\u0140|\u0141|\u0142|\u0143|\u0144|\u0145|\u0146|\u0147|\u0148|\u0149|\u014c|\u014d|\u014e|\u014f|\u0150|\u0151|\u0152|\u0153|\u0154|\u0155|\u0156|\u0157|\u0158|\u0159|\u015a|\u015b|\u015c|\u015d|\u015e|\u015f|\u0160|\u0161|\u0162|\u0163|\u0164|\u0165|\u0166|\u0167|\u0168|\u0169|\u016a|\u016b|\u016c|\u016d|\u016e|\u016f|\u0170|\u0171|\u0172|\u0173|\u0174|\u0175|\u0176|\u0177|\u0178|\u0179|\u017a|\u017b|\u017c|\u017d|\u017e|\u017f|\u0192|\u01a0|\u01a1|\u01af|\u01b0|\u01cd|\u01ce|\u01cf|\u01d0|\u01d1|\u01d2|\u01d3|\u01d4|\u01d5|\u01d6|\u01d7|\u01d8|\u01d9|\u01da|\u01db|\u01dc|\u01fa|\u01fb|\u01fc|\u01fd|\u01fe|\u01ff)";
		// The pattern is assigned before its field declaration, which the language allows. Giving
		// that declaration an initializer would run after this block and replace the compiled
		// pattern.
		patter = Pattern.compile(patternString);
	}

	private static Pattern patter;

	/**
	 * Replaces every token found with its letter, for example "u00c7ay" becomes "Çay". Text with
	 * no tokens is returned unchanged, and the input must not be null.
	 */
	public static String latinString(String string) {

		Matcher matcher = patter.matcher(string);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			// Mapped letters contain no "$" or "\", so they can go to appendReplacement directly,
			// while unmapped matches are quoted first.
			String replacement = tokens.get(matcher.group(1));
			// Characters without a token mapping are kept as they are
			matcher.appendReplacement(sb, replacement != null ? replacement
					: Matcher.quoteReplacement(matcher.group(1)));
		}
		matcher.appendTail(sb);
		return sb.toString();

	}
	/**
	 * Keeps the raw name and a lower-case, token-decoded copy of it.
	 */
	public void setName(String _name) {
		name1 = _name;

		latinName = latinString(_name).toLowerCase();
	}
	AppPreferences prefs;
	ImageView popoff_image_view;
	TextView popoff_name_txt, popoff_phone_txt, popoff_date_txt,
			popoff_location_txt, aboutme_txt,
			popoff_company_txt, popoff_occu_txt;
	String firstname, lastname, location, company,
			occupation;
	PowerManager.WakeLock wl ;
	PowerManager.WakeLock wl_cpu ;
    KeyguardManager.KeyguardLock kl;

	DevicePolicyManager mDPM;
	ComponentName mAdminName;
	LanguesCheckClass languesCheckClass;
	String langues = "en";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		System.out.println("TO STARTed INCOMINGG CALL ACTIVITY");
  		prefs = new AppPreferences(this, "super_prefs");
		// Static handle to the live popup, cleared in onDestroy only if it still points here.
		callContext = this;

		try {
			// Sends a plain "close" action before building the window; this activity itself
			// listens only for "close_profile".
			Intent i = new Intent();
			i.setAction("close");
			sendBroadcast(i);
            Log.d("IncomingCallActivity: onCreate: ","flag2");
			intentExtras = getIntent().getExtras();
			if (intentExtras != null) {
				name = intentExtras.getString("name");
				phone = intentExtras.getString("phone");
				lastcalldateofthisnumber = intentExtras
						.getString("lastcalldateofthisnumber");
				incommingUsername = intentExtras.getString("incommingUsername");
				phone_id = intentExtras.getString("phone_id");

			}
			// requestWindowFeature must come before setContentView, so the window setup stays
			// between super.onCreate and the layout choice.
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().getAttributes().gravity = Gravity.TOP | Gravity.LEFT
					| Gravity.RIGHT;
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			getWindow().setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			// Not touch-modal, so touches outside the popup reach the windows behind it while the
			// call is ringing.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

			languesCheckClass = new LanguesCheckClass(IncomingCallActivity.this);
			langues = languesCheckClass.GetCurrentLangues();

			// The Turkish and default layouts must both contain every view id looked up below.
			if (langues.equals("tr")) {
				setContentView(R.layout.popup_profile_tr);

			} else {
				setContentView(R.layout.popup_profile);

			}

			popup_layout = (LinearLayout) findViewById(R.id.popup_layout);
			popoff_image_view = (ImageView) findViewById(R.id.popoff_image_view);
			popof_cross_btn = (Button) findViewById(R.id.popof_cross_btn);
			aboutme_txt = (TextView) findViewById(R.id.aboutme_txt);

			imageLoader = new ImageLoader(IncomingCallActivity.this);
			imageLoader.DisplayImage(prefs.getData("Photo"), popoff_image_view);

			popup_layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					finish();
				}
			});
			popof_cross_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					finish();
				}
			});
			popoff_name_txt = (TextView) findViewById(R.id.popoff_name_txt);
			popoff_phone_txt = (TextView) findViewById(R.id.popoff_phone_txt);
			popoff_date_txt = (TextView) findViewById(R.id.popoff_date_txt);
			popoff_location_txt = (TextView) findViewById(R.id.popoff_location_txt);
			popoff_company_txt = (TextView) findViewById(R.id.popoff_company_txt);
			popoff_occu_txt = (TextView) findViewById(R.id.popoff_occu_txt);
			// Copies the extra back into prefs; without extras this stores null.
			prefs.SaveData("lastcalldateofthisnumber",lastcalldateofthisnumber);

			// A stored value of "no" in any case means hide the field, so "No" shows an empty
			// name. Last talk and location are shown without this check.
			if (latinString(prefs.getData("supr_name")).equalsIgnoreCase("no")) {
				popoff_name_txt.setText("");
			} else {
				popoff_name_txt
						.setText(latinString(prefs.getData("supr_name")));
			}

			if (latinString(prefs.getData("supr_phone")).equalsIgnoreCase("no")) {
				popoff_phone_txt.setText("");
			} else {
				popoff_phone_txt.setText(latinString( prefs.getData("supr_phone")));
			}

			popoff_date_txt.setText(latinString(prefs.getData("last_talk")));
			popoff_location_txt.setText(latinString(prefs
					.getData("location")));
			if (latinString(prefs.getData("company")).equalsIgnoreCase("no")) {
				popoff_company_txt.setText("");
			} else {
				popoff_company_txt
						.setText(latinString(prefs.getData("company")));
			}
			if (latinString(prefs.getData("occupation")).equalsIgnoreCase("no")) {
				popoff_occu_txt.setText("");
			} else {
				popoff_occu_txt.setText(latinString(prefs.getData("occupation")));
			}
			if (latinString(prefs.getData("aboutMe")).equalsIgnoreCase("no")) {
				aboutme_txt.setText("");
			} else {
				aboutme_txt.setText(latinString(prefs.getData("aboutMe")));
			}

			System.out.println("location-------"
					+ prefs.getData("location"));

			PowerManager pm = (PowerManager) getApplicationContext()
					.getSystemService(Context.POWER_SERVICE);

			// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken, and
			// ON_AFTER_RELEASE keeps it lit briefly after release in onPause.
			wl = pm.newWakeLock((PowerManager.FULL_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP
					| PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE),
					"IncomingCallActivity");
			wl.acquire();

			wl_cpu=pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "IncomingCallActivity");
			wl_cpu.acquire();

            Log.d("IncomingCallActivity: onCreate: ","flagz");
			String number = getIntent()
					.getStringExtra("incoming_number");
			
		System.out.println("pushReceiver.name "+pushReceiver.name+","+number);

            mAdminName = new ComponentName(this, MyAdminReceiver.class);
            mDPM = (DevicePolicyManager) getSystemService(
                    Context.DEVICE_POLICY_SERVICE);

            KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            // Used by the timer and the back key to re-enable the keyguard when the popup closes.
            kl = km.newKeyguardLock("PopupDialog");

		} catch (Exception e) {
			Log.d("Exception", "" + e.toString());
			e.printStackTrace();
		}

        // Started outside the try, so even a failed setup still closes the popup. The timer runs
        // for 10000 ms with no-op ticks every 1000 ms, then finishes.
        new CountDownTimer(10000, 1000) {

            // Callback fired at the interval specified, here 1 second
            public void onTick(long millisUntilFinished) {

            }

            // Fired when the time is up
            public void onFinish() {
                kl.reenableKeyguard();
                finish();
            }
        }.start();	}

	ImageLoader imageLoader;
	static Context callContext;

	@Override
	public void onAttachedToWindow() {
        // Lets the popup appear over the lock screen, wakes the display, keeps it on while shown
        // and blurs what lies behind.
        this.getWindow().addFlags(

                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED   |

                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON   |

                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON   |

                        WindowManager.LayoutParams.FLAG_BLUR_BEHIND

        );
	}

    /**
     * Re-enables the keyguard as the popup leaves by the back key, matching the timer's close
     * path.
     */
    public void onBackPressed() {
        super.onBackPressed();
        kl.reenableKeyguard();
    }

    /**
     * Registered in onResume and unregistered in onPause, so "close_profile" closes the popup only
     * while it is resumed. Those two calls must stay paired, since unregistering a receiver that
     * is not registered throws.
     */
    BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			closeTHis();
		}
	};

	private void closeTHis() {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter closeFilter = new IntentFilter("close_profile");
		registerReceiver(closeReceiver, closeFilter);
	}

	/**
	 * isHeld guards both releases, because a second pause would otherwise release a lock that is
	 * no longer held and throw.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (wl.isHeld()) {
			wl.release();
		}
		if(wl_cpu.isHeld())
			wl_cpu.release();
		unregisterReceiver(closeReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The identity check keeps a newer popup's handle when an older instance is destroyed
		// after it.
		if (callContext == this)
			callContext = null;
	}

}
