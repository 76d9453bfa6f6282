/*
 * The constructor builds an ongoing, lowest-priority notification and posts it at once. Its custom
 * layout carries three tap targets, and each one starts HelperActivity through a service
 * PendingIntent whose "DO" extra names the action. The instance itself is never posted: the posted
 * notification is a separate one made with Notification.Builder.
 */
package com.elrilin.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.elrilin.suprcall.R;

/**
 * The favourites bar's own ongoing notification, posted on creation. Its picture adds a favourite
 * ("radio"), its image opens the app ("volume") and its remove button turns the bar off ("top").
 * It takes slot 6, after the five favourites: id 6 and request codes 60-62.
 */
@SuppressWarnings("deprecation")
public class MyNotification extends Notification {

	public MyNotification(Context ctx) {
		Notification notification = new Notification.Builder(ctx).getNotification();
		notification.when = System.currentTimeMillis();
		notification.tickerText = "Suprcall";
		notification.icon = R.drawable.ic_launcher;
		// PRIORITY_MIN exists only from Jelly Bean on, so older systems keep the default priority.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) notification.priority = Notification.PRIORITY_MIN;
		RemoteViews view = new RemoteViews(ctx.getPackageName(), R.layout.notification_layout);
		view.setOnClickPendingIntent(R.id.radio, helper(ctx, "radio", 60));
		view.setOnClickPendingIntent(R.id.image, helper(ctx, "volume", 61));
		view.setViewVisibility(R.id.top, View.VISIBLE);
		view.setOnClickPendingIntent(R.id.top, helper(ctx, "top", 62));
		notification.contentView = view;
		// Ongoing notifications cannot be swiped away, so the bar stays until the app cancels id
		// 6.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).notify(6, notification);
	}

	/**
	 * Separate request codes keep the three PendingIntents apart. Intents that differ only in
	 * extras would otherwise resolve to one shared PendingIntent carrying a single action.
	 */
	private static PendingIntent helper(Context ctx, String action, int requestCode) {
		return PendingIntent.getService(ctx, requestCode, new Intent(ctx, HelperActivity.class).putExtra("DO", action), 0);
	}
}
