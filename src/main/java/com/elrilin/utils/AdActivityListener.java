/*
 * Shows a full-screen interstitial ad and, when neither ad-server preference is "ON", fetches and
 * renders an ad from a JSON feed instead. onCreate closes at once without a connection; otherwise
 * it builds a PublisherInterstitialAd whose listener either shows the loaded ad or uses the load
 * as the trigger to send the feed request built by formGetUrl. The JSON reply arrives in
 * onAsyncTaskCompleted, which parses it and passes the fields to showAd. showAd picks image, video
 * or gif rendering from substrings of the media URL, sends a logging request, and starts timers
 * that reveal the close button and end the activity through finishPageAutomatically. The "isvideo"
 * preference ties showAd, the close handler and onConfigurationChanged together.
 */
package com.elrilin.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.elrilin.suprcall.AdUtils;
import com.elrilin.suprcall.ConnectionDetector;
import com.elrilin.suprcall.R;
import com.elrilin.suprcall.SharePreferenceClass;
import com.elrilin.suprcall.newdb.PhoneDB;
import com.elrilin.suprcall.otherStaticValue;
import com.elrilin.suprcall.profile.popup.CheckSuprUser;
import com.elrilin.suprcall.ui.RecentCallActivity;
import com.elrilin.suprcall.widget.AsyncCompleteListener;
import com.elrilin.suprcall.widget.AsyncForAll;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//Google InterstitialAd
public class AdActivityListener extends Activity implements AsyncCompleteListener{
	/**
	 * Assigned only in initialisationAD, so that method must run before any loadAd call.
	 * finishPageAutomatically sets it to null when its timer ends.
	 */
	PublisherInterstitialAd interstitialAd;
	PhoneDB phoneDB;
	SharePreferenceClass preferenceClass;
	ProgressDialog pd;
	RelativeLayout adLayout;
	VideoView adsVideoView;
	ConnectionDetector connectionDetector;
	TextView closeTextView;
	ImageView closeImageView;
	WebView likeWebView;
	/**
	 * First ";"-separated part of the download string, with "http:" added when needed in showAd.
	 * It is a field because the video and webview click handlers read it after showAd returns.
	 */
	String appURL="";
	/**
	 * Assigned only when the video is prepared. It runs for the clip's duration, then reveals the
	 * close image.
	 */
	CountDownTimer videoTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blankadpage);
		preferenceClass=new SharePreferenceClass(this);
		phoneDB=new PhoneDB(this);
		pd=new ProgressDialog(this);
		adLayout=(RelativeLayout) findViewById(R.id.relative_contact_lay);
		likeWebView=(WebView) findViewById(R.id.like_webview);
		connectionDetector=new ConnectionDetector(this);
		// Without a connection the activity finishes before initialisationAD, so interstitialAd is
		// never created on that path.
		if (!connectionDetector.isConnectingToInternet())
			finish();
		else
		{
			// Creates interstitialAd and attaches its listener, so it must precede loadAd. The
			// load result is delivered to InterstitialAdListener.onAdLoaded.
			initialisationAD();
			interstitialAd.loadAd(new PublisherAdRequest.Builder().build());
		}
	}

	/**
	 * Builds the feed query from the stored "Guid", the AdUtils device code, the OS version and
	 * the screen size (index 1 is height, index 0 width). The other parameters are fixed: "&os="+2
	 * yields "2" and "&vr="+1.0+"."+1 yields "1.0.1". Only spaces are encoded, each becoming %20.
	 */
	private String formGetUrl() {
		AdUtils adUtils=new AdUtils(this,this);
		String url="http://s.mntl.co/mobile/get?t=YOUR_AD_TOKEN&g="
		+preferenceClass.getValue_string("Guid")+"&s=suprcall_main"+"&dev="+adUtils.getDeviceCustomCode()

		+"&os="+2+
		"&osv="+adUtils.getOSVersion()+
		"&c="+1+
		"&h="+adUtils.getDimensions()[1]+ // height
		"&w="+adUtils.getDimensions()[0]+ // width
		"&ln=32.02342424234&la=28.234234324"+ //32.02342424234,28.234234324
		"&vr="+1.0+"."+1+
		"&m="+2;
		url=url.replaceAll(" ", "%20");
		return url;
	}

	private void initialisationAD() {
		// Create the interstitial ad and pick its unit ID
		interstitialAd = new PublisherInterstitialAd(this);
		// Preferences are compared case-sensitively with "ON". If DFP is on, the banner unit is
		// used; otherwise, if ADMOB is on, AD_UNIT_ID is used; if neither is on, the banner unit
		// is used again and the ad is only a trigger (see onAdLoaded).
		if (preferenceClass.getValue_string("ADServer-DFP").equals("ON")) {
			System.out.println("ADServer   -DFP  ");
			interstitialAd.setAdUnitId(getResources().getString(R.string.AD_UNIT_ID_BANNER));
		} else if (preferenceClass.getValue_string("ADServer-ADMOB").equals(
				"ON")) {
			System.out.println("ADServer   -ADMOB  ");
			interstitialAd.setAdUnitId(getResources().getString(R.string.AD_UNIT_ID));
		} else {
			System.out.println("");
			interstitialAd.setAdUnitId(getResources().getString(R.string.AD_UNIT_ID_BANNER));
		}
		interstitialAd.setAdListener(new InterstitialAdListener());
	}

	/**
	 * Inner class, so its callbacks can use the outer interstitialAd and preferenceClass fields
	 * and call finish.
	 */
	public class InterstitialAdListener extends AdListener {

		/** Tag for class name. */
		private static final String LOG_TAG = "DfpInterstitialSample";

		/** Text to indicate that the Interstitial is loading. */
		private static final String TEXT_LOADING = "Loading Interstitial...";

		/** Text to indicate that the Interstitial has failed to load. */
		private static final String TEXT_FAILED_TO_LOAD = "Ad Failed to Load";

		/** Text to show on a button to show the Interstitial. */
		private static final String TEXT_SHOW = "Show Interstitial";

		/** Text to indicate that the Interstitial is not ready. */
		private static final String TEXT_NOT_READY = "Interstitial Not Ready";

		@Override
		public void onAdLoaded() {
			Log.d(LOG_TAG, "onAdLoaded");
			System.out.println(LOG_TAG+"onAdLoaded");
			// The ad is shown only if one of the server preferences is "ON". If neither is on, the
			// loaded ad is never shown and the feed request goes out instead, with this activity
			// as the completion listener. If isLoaded is false, a new load is requested.
			if (interstitialAd.isLoaded()) {
				if (preferenceClass.getValue_string("ADServer-DFP").equals("ON")
						|| preferenceClass.getValue_string("ADServer-ADMOB").equals("ON")) {
					interstitialAd.show();
				}
				else
				{
					new AsyncForAll(AdActivityListener.this, AdActivityListener.this).execute(formGetUrl());
				}
			} else {
				interstitialAd.loadAd(new PublisherAdRequest.Builder().build());
			}
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			// The reason text is used only for the log line.
			String errorReason = getErrorReason(errorCode);
			String errorMessage = String.format("onAdFailedToLoad (%s)",
					errorReason);
			// A new ad is requested after every failure, so loading repeats until one succeeds or
			// the activity ends.
			interstitialAd.loadAd(new PublisherAdRequest.Builder().build());
			System.out.println(LOG_TAG + errorMessage);
		}

		@Override
		public void onAdOpened() {
			Log.d(LOG_TAG, "onAdOpened");
			System.out.println(LOG_TAG + "onAdOpened");
			// Starts the 10 s timer that ends the activity even if the user never closes the ad.
			finishPageAutomatically();
		}

		@Override
		public void onAdClosed() {
			Log.d(LOG_TAG, "onAdClosed");
			System.out.println(LOG_TAG + "onAdClosed");
			// Closing the interstitial ends this activity at once.
			finish();
		}

		@Override
		public void onAdLeftApplication() {
			Log.d(LOG_TAG, "onAdLeftApplication");
			System.out.println(LOG_TAG + "onAdLeftApplication");
		}

		/**
		 * Gets a string error reason from an error code.
		 */
		private String getErrorReason(int errorCode) {
			String errorReason = "";
			// Maps the four known PublisherAdRequest codes to text; any other code gives "Unknown
			// error".
			switch (errorCode) {
			case PublisherAdRequest.ERROR_CODE_INTERNAL_ERROR:
				errorReason = "Internal error";
				break;
			case PublisherAdRequest.ERROR_CODE_INVALID_REQUEST:
				errorReason = "Invalid request";
				break;
			case PublisherAdRequest.ERROR_CODE_NETWORK_ERROR:
				errorReason = "Network Error";
				break;
			case PublisherAdRequest.ERROR_CODE_NO_FILL:
				errorReason = "No fill";
				break;
			default:
				errorReason = "Unknown error";
				break;
			}
			return errorReason;
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void showAd(String imageURL, String urlString,
			final String appName, final String impressionURL, final String clickURL) {
		final CheckSuprUser checkSuprUser=new CheckSuprUser(this);
		String[] data=urlString.split(";");
		appURL=data[0];
		String fbURL=data[1];
		// prefix scheme-less (protocol-relative) URLs
		if(!imageURL.contains("http") && !imageURL.contains("https"))
			imageURL="http:"+imageURL;
		if(!appURL.contains("http") && !appURL.contains("https"))
			appURL="http:"+appURL;
		if(!fbURL.contains("http") && !fbURL.contains("https"))
			fbURL="http:"+fbURL;
		final ImageView adsImageView=(ImageView) findViewById(R.id.ads_image);

		// Only the countdown text shows at first; the close image stays hidden until a timer or
		// the video completion reveals it.
		closeTextView=(TextView) findViewById(R.id.ads_close_txt);
		closeTextView.setVisibility(View.VISIBLE);
		closeImageView=(ImageView) findViewById(R.id.ads_close_img);
		closeImageView.setVisibility(View.INVISIBLE);
		closeImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the ad, clears the bitmap and re-enables image taps. It also resets
				// "isvideo" so that landscape is locked again, then finishes.
				adLayout.setVisibility(View.GONE);
				adsImageView.setImageBitmap(null);
				adsImageView.setEnabled(true);
				preferenceClass.setValue_string("isvideo", "false");
				finish();
			}
		});
		adsVideoView=(VideoView) findViewById(R.id.ads_video);
		adsVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				System.out.println("completed");
				// A completed video reveals the close image and schedules the automatic finish.
				// adsVideoView is cleared afterwards.
				closeImageView.setVisibility(View.VISIBLE);
				finishPageAutomatically();
				adsVideoView=null;
			}
		});
		WebView adsWebview=(WebView) findViewById(R.id.ads_webView);

		adsImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openBrowser(clickURL);
				// The image is disabled after the first tap, so later taps don't open the click
				// URL again.
				adsImageView.setEnabled(false);
			}
		});
		adsVideoView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only when CheckSuprUser reports the app as not installed does a tap open appURL
				// and store a row with the app name and is_installed "no". The webview handler
				// below does the same.
				if (!checkSuprUser.ifAppInsalled(appName))
				{
					openBrowser(appURL);
					ContentValues values=new ContentValues();
					values.put("appname", appName);
					values.put("is_installed", "no");
					phoneDB.insertInstalledAppDetails(values);
				}
			}
		});
		adsWebview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!checkSuprUser.ifAppInsalled(appName))
				{
					openBrowser(appURL);
					ContentValues values=new ContentValues();
					values.put("appname", appName);
					values.put("is_installed", "no");
					phoneDB.insertInstalledAppDetails(values);
				}
			}
		});
		// Both branches make likeWebView visible, so login_type does not change the outcome.
		if (preferenceClass.getValue_string("login_type").equalsIgnoreCase("fb")) {
			likeWebView.setVisibility(View.VISIBLE);
		}
		else
			likeWebView.setVisibility(View.VISIBLE);
		// The media type comes from substrings, tested in order: jpg/png/jpeg for an image,
		// mp4/mov for a video, gif for the webview. "x.mp4.jpg" is treated as an image because
		// that test comes first. A URL matching none of them shows no media, but adLayout is still
		// made visible.
		if(imageURL.contains("jpg") || imageURL.contains("png") || imageURL.contains("jpeg"))
		{
			// Logs the impression with the stored country code and mobile number, the encoded
			// image URL and the current date with spaces as %20. Any reply arrives in
			// onAsyncTaskCompleted.
			new AsyncForAll(AdActivityListener.this, AdActivityListener.this)
			.execute("http://www.adpoints.example/webservices/point.php?data=adinsert&showname=SUPRCALL&useremail=+"+preferenceClass.getValue_string(otherStaticValue.countryCode)+preferenceClass.getValue_string(otherStaticValue.mobile)+
					"&adimage="+Uri.encode(imageURL)+"&adtime="+RecentCallActivity.getCurrentDate().replaceAll(" ", "%20"));
			adsImageView.setVisibility(View.VISIBLE);
			adsWebview.setVisibility(View.GONE);
			adsVideoView.setVisibility(View.GONE);
			imageURL=imageURL.replaceAll(" ", "%20");
			showImage(adsImageView, imageURL);
		}
		else if(imageURL.contains("mp4") || imageURL.contains("mov"))
		{
			adsVideoView.setVisibility(View.VISIBLE);
			adsImageView.setVisibility(View.GONE);
			adsWebview.setVisibility(View.GONE);
			// The countdown text is hidden for video; the close image appears from the completion
			// listener or the duration timer.
			closeTextView.setVisibility(View.INVISIBLE);
			//Add MediaController
			MediaController mc = new MediaController(this);
			mc.setAnchorView(adsVideoView);
			mc.setMediaPlayer(adsVideoView);
			Uri video = Uri.parse(imageURL);
			adsVideoView.setVideoURI(video);
			adsVideoView.requestFocus();
			adsVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					// The timer lasts the clip's duration. Together with the completion listener
					// this can call finishPageAutomatically twice, each call starting its own 10 s
					// timer.
					videoTimer = new CountDownTimer(mp.getDuration(), 1000) {

						public void onTick(long millisUntilFinished) {
						}

						public void onFinish() {
				        	closeImageView.setVisibility(View.VISIBLE);
				        	finishPageAutomatically();
						}
					}.start();
				}
			});
			adsVideoView.start();
			
			new AsyncForAll(AdActivityListener.this, AdActivityListener.this)
					.execute("http://www.adpoints.example/webservices/point.php?data=adinsert&showname=SUPRCALL&useremail=+"+preferenceClass.getValue_string(otherStaticValue.countryCode)+preferenceClass.getValue_string(otherStaticValue.mobile)+
					"&adimage="+Uri.encode(imageURL)+"&adtime="+RecentCallActivity.getCurrentDate().replaceAll(" ", "%20"));
			// Setting "isvideo" to "true" lets onConfigurationChanged allow landscape while the
			// video plays.
			preferenceClass.setValue_string("isvideo", "true");
		}
		else if(imageURL.contains("gif"))
		{
			adsWebview.setVisibility(View.VISIBLE);
			adsVideoView.setVisibility(View.GONE);
			adsImageView.setVisibility(View.GONE);
			// The gif is loaded directly as a URL with JavaScript off.
			adsWebview.getSettings().setJavaScriptEnabled(false);
			adsWebview.loadUrl(imageURL);

			new AsyncForAll(AdActivityListener.this, AdActivityListener.this)
					.execute("http://www.adpoints.example/webservices/point.php?data=adinsert&showname=SUPRCALL&useremail=+"+preferenceClass.getValue_string(otherStaticValue.countryCode)+preferenceClass.getValue_string(otherStaticValue.mobile)+
					"&adimage="+Uri.encode(imageURL)+"&adtime="+RecentCallActivity.getCurrentDate().replaceAll(" ", "%20"));
			// The close image appears after 5 s and the activity finishes 10 s later, about 15 s
			// after the gif starts.
			new CountDownTimer(5000,1000) {

				public void onTick(long millisUntilFinished) {}

				public void onFinish() {
		        	closeImageView.setVisibility(View.VISIBLE);
		        	finishPageAutomatically();
				}
			}.start();
		}

	// The ad container is shown last, whichever branch ran.
	adLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * The progress dialog shown here is dismissed only by AnimateFirstDisplayListener, on success
	 * or failure, which also starts the close countdown. Images are cached in memory and on disc.
	 */
	private void showImage(final ImageView adsImageView, String imageURL) {
		ImageLoader imageLoader=ImageLoader.getInstance();
		DisplayImageOptions doption_two=new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true).build();
		ImageLoadingListener animateFirstListener=new AnimateFirstDisplayListener();
		
		pd.setMessage(getResources().getString(R.string.loading));
		pd.show();
		imageLoader.displayImage(imageURL.replace(" ", "%20"), adsImageView, doption_two, animateFirstListener);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// This callback runs only when the activity handles rotation itself. Turning to landscape
		// forces portrait unless "isvideo" is "true"; returning to portrait removes the lock.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            /* LANDSCAPE MODE */
			String isvideo=preferenceClass.getValue_string("isvideo");
			if(!isvideo.equalsIgnoreCase("true"))
			{
				// prevent landscape rotation
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            /* Portrait MODE */
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
	}

	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * Holds URIs that have already faded in, so each URI animates only once. showImage creates
		 * a new listener per call, so the list starts empty.
		 */
		final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			pd.dismiss();
			// The countdown starts only while the video view is hidden, which is always the case
			// on the image path.
			if (adsVideoView.getVisibility() != View.VISIBLE)
			startCountDown(closeTextView, closeImageView);
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			pd.dismiss();
			// The countdown runs after a failure too, so the close image still appears and the
			// activity still ends.
			startCountDown(closeTextView, closeImageView);
		}
	}
	private void openBrowser( String adUrl){
		if (!adUrl.contains("http"))
			adUrl = "http://" + adUrl;

		Intent browserIntent = new Intent(Intent.ACTION_VIEW);
		PackageManager packageManager = this.getPackageManager();
		Uri uri = Uri.parse(adUrl);
		browserIntent.setDataAndType(uri, "text/html");
		// Looks for VIEW handlers of text/html and retargets the intent to any activity whose
		// class name contains "BrowserActivity"; the last match wins. With no match, the generic
		// intent is started.
		List<ResolveInfo> list = packageManager.queryIntentActivities(browserIntent, 0);
		for (ResolveInfo resolveInfo : list) {
			if (resolveInfo.activityInfo.name.contains("BrowserActivity")) {
				browserIntent = packageManager.getLaunchIntentForPackage(resolveInfo.activityInfo.packageName);
				ComponentName comp = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
				browserIntent.setAction(Intent.ACTION_VIEW);
				browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
				browserIntent.setComponent(comp);
				browserIntent.setData(uri);
			}
		}
		startActivity(browserIntent);
	}

	private void startCountDown(final TextView closeTextView,
			final ImageView closeImageView) {
		// Runs for 6 s, ticking each second. With 4200 ms left the label reads "  4 s  " because
		// the division is integer. When it finishes, the close image replaces the text and a
		// finish is scheduled 10 s later, so an image ad can be closed after about 6 s and ends
		// after about 16 s.
		new CountDownTimer(6000, 1000) {

			public void onTick(long millisUntilFinished) {
				closeTextView.setText("  "+millisUntilFinished / 1000 + " s  ");
			}

			public void onFinish() {
				closeTextView.setVisibility(View.GONE);
				closeImageView.setVisibility(View.VISIBLE);
				finishPageAutomatically();
			}
		}.start();
	}

	@Override
	public void onAsyncTaskCompleted(JSONObject resultobj) {
		System.out.println("guid " + resultobj);
		// A null result is ignored. optString returns "" for missing keys, so a reply without
		// "module" falls through to the "Success" check.
		if (resultobj != null) {
			try {
				if (resultobj.optString("module").equalsIgnoreCase("Adinsert"))
				{
					// nothing to do for ad-insert acknowledgements
				}
				else if (resultobj.optString("module").equalsIgnoreCase(
						"Set GUID")) {
					System.out.println("AD RESULT " + resultobj);
				}
				else if (resultobj.optString("module")
						.equalsIgnoreCase("Invite")) {
					if (resultobj.optString("msg").equalsIgnoreCase(
							"Success. Invite info stored in database")) {
						Toast.makeText(this,
								"Invite sent", Toast.LENGTH_LONG).show();
					} else
						Toast.makeText(
								this,
								this.getResources().getString(
										R.string.sms_already_invited),
								Toast.LENGTH_LONG).show();
				}
				else if(resultobj.optString("Success").equalsIgnoreCase("true"))
				{
					// Only the first entry of "Ads" is used. A missing nested object throws
					// JSONException, which is caught below and ends the activity.
					JSONObject adResult=resultobj.getJSONArray("Ads").getJSONObject(0);
					JSONObject jsonMedia=adResult.getJSONObject("Media");
					String imageURL=jsonMedia.optString("Source");
					JSONObject jsonURL=adResult.getJSONObject("Url");
					String impressionURL=jsonURL.optString("Impression");
					// Decodes only the four lowercase escapes %3a, %2f, %3d and %3f, so
					// "%3a%2f%2fx" becomes "://x". [CACHEBUSTER] is then replaced with the current
					// millisecond time.
					impressionURL=impressionURL.replaceAll("%3a", ":");
					impressionURL=impressionURL.replaceAll("%2f", "/");
					impressionURL=impressionURL.replaceAll("%3d", "=");
					impressionURL=impressionURL.replaceAll("%3f", "?");
					System.out.println("impression https:"+impressionURL.replace("[CACHEBUSTER]", System.currentTimeMillis()+""));
					impressionURL=impressionURL.replace("[CACHEBUSTER]", System.currentTimeMillis()+"");
					
					String clickURL=jsonURL.optString("Click");
					clickURL=clickURL.replaceAll("%3a", ":");
					clickURL=clickURL.replaceAll("%2f", "/");
					clickURL=clickURL.replaceAll("%3d", "=");
					clickURL=clickURL.replaceAll("%3f", "?");
					// "http:" is prepended unconditionally, which expects the click URL to start
					// with "//" after decoding.
					clickURL="http:"+clickURL;
					clickURL=clickURL.replace("[CACHEBUSTER]", System.currentTimeMillis()+"");
					System.out.println("impress click"+clickURL.replace("[CACHEBUSTER]", System.currentTimeMillis()+""));
					
					JSONObject jsonDownload=adResult.getJSONObject("Download");
					JSONObject jsonDroid=jsonDownload.getJSONObject("Android");
					String appName=jsonDroid.optString("AppName");
					String urlString=jsonDroid.optString("DownloadUrl");
					int equalsIndex=urlString.indexOf("=");
					urlString=urlString.substring(equalsIndex+1, urlString.length());
					urlString=urlString.replaceAll("%3a", ":");
					urlString=urlString.replaceAll("%2f", "/");
					urlString=urlString.replaceAll("%3d", "=");
					urlString=urlString.replaceAll("%3f", "?");
					JSONObject jsonSocial=adResult.getJSONObject("Social");
					JSONObject facebookURL=jsonSocial.getJSONObject("Facebook");
					String fbURL=facebookURL.optString("PageUrl");
					// "no" stands in for an empty page URL because split drops a trailing empty
					// part, which would leave showAd without data[1].
					if(fbURL.equals(""))
						fbURL="no";
					urlString=urlString+";"+fbURL;
					System.out.println("supr ad lets show");
					showAd(imageURL, urlString,appName,impressionURL,clickURL);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Any malformed ad reply closes the activity.
				finish();
			}
		}
	}
	
	/**
	 * Each call starts its own 10 s timer that logs every tick, then nulls interstitialAd and
	 * finishes. Repeated calls therefore give several timers, and the first to end closes the
	 * activity.
	 */
	private void finishPageAutomatically() {
		CountDownTimer notseenfinish = new CountDownTimer(10000, 1000) {
			public void onTick(long millisUntilFinished) {
				System.out.println("millisUntilFinished  " + millisUntilFinished);
			}

			public void onFinish() {
				System.out.println("millisUntilFinished  finish");
				interstitialAd = null;
				finish();
			}
		};
		notseenfinish.start();
	}
	
	private void dispatchad(){
		System.out.println("millisUntilFinished  dispatchKeyEvent");
		// Sends a back-key press and release to this activity, acting like the user pressing back.
		this.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		this.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
	
}
