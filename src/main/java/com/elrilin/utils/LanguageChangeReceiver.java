/*
 * Posts the favourite-contact notifications whenever this receiver gets a broadcast, whatever its
 * action. It first posts a bare placeholder notification under id 10. It then hands the work to a
 * background thread kept alive by goAsync, which reads every PhoneDB favourite row with a
 * non-empty name and posts an ongoing notification for it under the row's fav_count. Each
 * notification's views carry PendingIntents to HelperActivity tagged "Favourite", "top" and
 * "image" plus that count, and the slot's name and number are saved to preferences for
 * HelperActivity to read back.
 */
package com.elrilin.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.StrictMode;
import android.view.View;
import android.widget.RemoteViews;

import com.elrilin.suprcall.R;
import com.elrilin.suprcall.SharePreferenceClass;
import com.elrilin.suprcall.newdb.PhoneDB;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LanguageChangeReceiver extends BroadcastReceiver
{
	PhoneDB phoneDB;
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		phoneDB=new PhoneDB(context);
		// The context and preference fields set here are used later by generateNotification and
		// setListenersfavourite on the worker thread, so this step must come before the thread
		// starts.
		this.context=context;
		preferenceClass=new SharePreferenceClass(context);
		
		// The new policy only logs violations. This replaces the default policy, which would throw
		// NetworkOnMainThreadException on any network use on this thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build();
		StrictMode.setThreadPolicy(policy);

		mNotificationManager=(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		System.out.println("INTENT L"+intent.getAction());

		// The placeholder has only a time, ticker and icon; its id 10 does not collide with the
		// slot ids 1 to 5.
		long when = System.currentTimeMillis();
		Notification.Builder builder = new Notification.Builder(context);
		Notification notification = builder.getNotification();
		notification.when = when;
		notification.tickerText = "Suprcall";
		notification.icon = R.drawable.ic_launcher;
		mNotificationManager.notify(10, notification);
		
		// one notification per stored favourite contact, built on another thread because each
		// downloads its picture
		final PendingResult result=goAsync();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Cursor c=phoneDB.queryFavContacts();
				while(c.moveToNext())
				{
					// Rows blanked by a HelperActivity "topN" command have an empty fav_name and
					// get no notification.
					if(!c.getString(c.getColumnIndex("fav_name")).equals(""))
					{
						System.out.println("@@@@@@ "+c.getString(c.getColumnIndex("fav_name"))+"    "+c.getString(c.getColumnIndex("fav_number"))+"    "+c.getInt(c.getColumnIndex("fav_count")));
						generateNotification(c.getString(c.getColumnIndex("fav_name")),c.getString(c.getColumnIndex("fav_number")),c.getString(c.getColumnIndex("fav_img")),c.getInt(c.getColumnIndex("fav_count")));
					}
				}
				c.close();
				result.finish();
			}
		}).start();
	}
	SharePreferenceClass preferenceClass;
	Context context;

	private NotificationManager mNotificationManager;

	
	private void generateNotification(String name,final String number,String img,int count) 
	{
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		int icon = R.drawable.ic_launcher;
		CharSequence tickerText = "Suprcall";
		long when = System.currentTimeMillis();
		Notification notification;

		@SuppressWarnings("deprecation")
		Notification.Builder builder =  new Notification.Builder(context);

		notification = builder.getNotification();
		notification.when = when;
		notification.tickerText = tickerText;
		notification.icon = icon;
		
		
		// Notification priority exists only from API 16, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			notification.priority = Notification.PRIORITY_MIN;
		}
		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_layout);
		
		
		setListenersfavourite(contentView,count,name,number,img);
		notification.contentView = contentView;
		// An ongoing notification cannot be swiped away; it is removed by the "top"+count button,
		// which makes HelperActivity cancel id count.
		notification.flags |=Notification.FLAG_ONGOING_EVENT;
		// Posting under id count means a rebuild replaces that slot's existing notification
		// instead of adding a new one.
		mNotificationManager.notify(count, notification);
	}
	
	public void setListenersfavourite(RemoteViews view,int count,String name,String number,String img)
	{
		Intent favourite = new Intent(context,HelperActivity.class);
		preferenceClass.setValue_string("FavouriteNAME"+count, name);
		preferenceClass.setValue_string("FavouriteNUMBER"+count, number);
		
		favourite.putExtra("DO", "Favourite"+count);
		// Request codes are built by appending a digit to count, e.g. count 3 gives 30, 31 and 32
		// for its three buttons. Intent equality ignores extras, so identical codes would make
		// these PendingIntents collapse into one.
		PendingIntent pFavourite=PendingIntent.getService(context, Integer.parseInt(count+"0"), favourite,0);
		view.setOnClickPendingIntent(R.id.llayout, pFavourite);
		
		// Downloads the picture on the calling thread; a null bitmap on failure leaves the image
		// view without a bitmap.
		view.setImageViewBitmap(R.id.radio, getBitmapFromURL(img));
		
		view.setTextViewText(R.id.favouriteName, name);
		view.setTextViewText(R.id.favouriteNumber, number);
		
		view.setViewVisibility(R.id.top, View.VISIBLE);
		
		Intent Remove = new Intent(context,HelperActivity.class);
		Remove.putExtra("DO", "top"+count);
		PendingIntent pRemove=PendingIntent.getService(context, Integer.parseInt(count+"1"), Remove,0);
		view.setOnClickPendingIntent(R.id.top, pRemove);
		
		Intent image = new Intent(context,HelperActivity.class);
		image.putExtra("DO", "image"+count);
		PendingIntent pImage=PendingIntent.getService(context, Integer.parseInt(count+"2"), image,0);
		view.setOnClickPendingIntent(R.id.radio, pImage);
		
		Intent reboot = new Intent(context,HelperActivity.class);
		reboot.putExtra("DO", "reboot");
		PendingIntent pReboot=PendingIntent.getService(context, 5, reboot,0);
		view.setOnClickPendingIntent(R.id.image, pReboot);
		
		Intent top = new Intent(context,HelperActivity.class);
		top.putExtra("DO", "top");
		PendingIntent.getService(context, 3, top,PendingIntent.FLAG_CANCEL_CURRENT);

		Intent app = new Intent(context,HelperActivity.class);
		app.putExtra("DO", "app");
		PendingIntent pApp=PendingIntent.getService(context, 4, app,0);

		
		// The same view was given pReboot above; this later call replaces it, so a tap on
		// R.id.image sends "app".
		view.setOnClickPendingIntent(R.id.image, pApp);
	}
	
	/**
	 * Uses the manager field set in onReceive, so it works only after a broadcast has been
	 * handled; id 1 is slot 1's notification.
	 */
	public void cancelNotification() 
	{
		mNotificationManager.cancel(1);
	}
	/**
	 * Blocks on the network, so it must not run on the main thread; it returns null on any
	 * IOException and also when BitmapFactory cannot decode the stream.
	 */
	public static Bitmap getBitmapFromURL(String src) 
	{
	    try 
	    {
	        URL url = new URL(src);
	        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        InputStream input = connection.getInputStream();
	        Bitmap myBitmap = BitmapFactory.decodeStream(input);
	        input.close();
	        connection.disconnect();
	        return myBitmap;
	    } 
	    catch (IOException e) 
	    {
	        return null;
	    }
	}
}
