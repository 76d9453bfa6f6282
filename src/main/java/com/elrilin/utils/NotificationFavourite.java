/*
 * Builds and posts an ongoing, minimum-priority notification for one saved favourite contact,
 * using a custom remote layout filled from shared preferences. The constructor does all the work:
 * it creates the notification, has setListenersfavourite fill the layout and wire its click
 * targets, and then posts it. The preference value FavouriteCount is shared state throughout. It
 * is the notification id, the suffix of the preference keys and intent commands, and the prefix of
 * the pending-intent request codes. So it must be set before construction, along with
 * FavouriteName, FavouriteNumber and Favouriteimage.
 */
package com.elrilin.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.RemoteViews;

import com.elrilin.suprcall.R;
import com.elrilin.suprcall.SharePreferenceClass;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressWarnings("deprecation")
public class NotificationFavourite extends Notification{

	private Context ctx;
	private NotificationManager mNotificationManager;
	private SharePreferenceClass preferenceClass;
	public NotificationFavourite(Context ctx) {


		this.ctx = ctx;
		mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		CharSequence tickerText = "Suprcall";
		long when = System.currentTimeMillis();
		Notification.Builder builder = new Notification.Builder(ctx);
		preferenceClass = new SharePreferenceClass(ctx);
        Notification notification ;
		notification = builder.getNotification();
		
		notification.when = when;
		notification.tickerText = tickerText;
		notification.icon = R.drawable.ic_launcher;
		// The priority field exists only from Jelly Bean onward, hence the version check; minimum
		// priority keeps the entry low in the shade.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) notification.priority     = Notification.PRIORITY_MIN;

		
		
		RemoteViews contentView = new RemoteViews(ctx.getPackageName(), R.layout.notification_layout);
        
        setListenersfavourite(contentView);
        notification.contentView = contentView;
		
		// The ongoing flag keeps the user from swiping the entry away.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		


		
		
		// Using FavouriteCount as the id gives each favourite its own entry; posting again with
		// the same count replaces the earlier entry.
		mNotificationManager.notify(preferenceClass.getValue_int("FavouriteCount"), notification);
	}
	
	

	
	/**
	 * Copies the current favourite into keys indexed by FavouriteCount (count 3 gives
	 * FavouriteNAME3 and FavouriteNUMBER3), so the values outlive later overwrites of the
	 * unindexed keys.
	 */
	public  void setListenersfavourite(RemoteViews view){
        
        
        Intent favourite = new Intent(ctx, HelperActivity.class);
        preferenceClass.setValue_string("FavouriteNAME"+preferenceClass.getValue_int("FavouriteCount"), preferenceClass.getValue_string("FavouriteName"));
        preferenceClass.setValue_string("FavouriteNUMBER"+preferenceClass.getValue_int("FavouriteCount"), preferenceClass.getValue_string("FavouriteNumber"));
        favourite.putExtra("DO", "Favourite"+preferenceClass.getValue_int("FavouriteCount"));
        // Request codes are the count with a digit appended: count 3 gives 30, 31 and 32 for the
        // three per-entry intents, while the fixed codes 5 and 4 are shared by every entry.
        // Distinct codes keep pending intents apart, since differing extras alone do not.
        PendingIntent pFavourite = PendingIntent.getService(ctx,Integer.parseInt(preferenceClass.getValue_int("FavouriteCount")+"0"), favourite,0);
        view.setOnClickPendingIntent(R.id.llayout, pFavourite);
        
        // Downloads the image synchronously, so the constructor blocks until the fetch ends or
        // fails.
        view.setImageViewBitmap(R.id.radio, getBitmapFromURL(preferenceClass.getValue_string("Favouriteimage")));
        view.setTextViewText(R.id.favouriteName, preferenceClass.getValue_string("FavouriteName"));
        view.setTextViewText(R.id.favouriteNumber, preferenceClass.getValue_string("FavouriteNumber"));
        view.setViewVisibility(R.id.top, View.VISIBLE);
        
      //remove   
        
        Intent remove = new Intent(ctx, HelperActivity.class);
        remove.putExtra("DO", "top"+preferenceClass.getValue_int("FavouriteCount"));
        PendingIntent pRemove = PendingIntent.getService(ctx,Integer.parseInt(preferenceClass.getValue_int("FavouriteCount")+"1"), remove,0);
        view.setOnClickPendingIntent(R.id.top, pRemove);
        
      Intent image = new Intent(ctx, HelperActivity.class);
      image.putExtra("DO", "image"+preferenceClass.getValue_int("FavouriteCount"));
      PendingIntent pImage = PendingIntent.getService(ctx,Integer.parseInt(preferenceClass.getValue_int("FavouriteCount")+"2"), image,0);
      view.setOnClickPendingIntent(R.id.radio, pImage);
      
    Intent reboot = new Intent(ctx, HelperActivity.class);
    reboot.putExtra("DO", "reboot");
    PendingIntent pReboot = PendingIntent.getService(ctx, 5, reboot,0);
    view.setOnClickPendingIntent(R.id.image, pReboot);
      
    Intent app = new Intent(ctx, HelperActivity.class);
    app.putExtra("DO", "app");
    PendingIntent pApp = PendingIntent.getService(ctx, 4, app,0);
    view.setOnClickPendingIntent(R.id.image, pApp);

        
}



public void cancelNotification() {
    mNotificationManager.cancel(1);

}


/**
 * Falls back to the bundled user image when decoding yields null or any step throws, such as a
 * malformed URL or a failed connection.
 */
public Bitmap getBitmapFromURL(String src) {

Bitmap bitmap;
	try {

	    URL url = new URL(src);
	    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	    connection.setDoInput(true);
	    connection.connect();
	    InputStream input = connection.getInputStream();
	    bitmap = BitmapFactory.decodeStream(input);
	    input.close();
	    connection.disconnect();
	    if(bitmap==null)
	        bitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.suprcalluser);
		    }
		    catch (Exception e) {
		    bitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.suprcalluser);
		    return bitmap;
		    }
		    return bitmap;
			}

}
