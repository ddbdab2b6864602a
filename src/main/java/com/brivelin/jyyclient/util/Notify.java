/*
 * Posts one status-bar notification with the given text under a title resource, which opens target
 * when tapped. Every call uses NOTIFY_ID, so a new notification replaces the one before it.
 */
package com.brivelin.jyyclient.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.brivelin.jiaoyuyun.client.android.R;

/**
 * 状态栏通知
 */
public class Notify {
	private static final String CHANNEL = "notify";
	private static final int NOTIFY_ID = 1;

	/**
	 * 显示一条通知，点击后打开target
	 */
	public static void notifcation(Context context, String text, Intent target, int titleResId) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		String title = context.getString(titleResId);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From Android 8 a notification must have a channel; creating a channel with an
			// existing id does not make a second one.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, title, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		// NEW_TASK lets the activity start from a context that is not an activity.
		target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// With request code 0 and FLAG_UPDATE_CURRENT, each call updates the same PendingIntent
		// with the newest target's extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, target,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(title).setContentText(text)
				.setContentIntent(pendingIntent).setAutoCancel(true);
		manager.notify(NOTIFY_ID, builder.build());
	}
}
