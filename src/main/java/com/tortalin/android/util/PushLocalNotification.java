/*
 * Posts a local notification that opens the Capitastar activity when tapped, then wakes the screen
 * for up to 15 seconds. Both overloads set the shared notification_alert flag, build the launch
 * intent, attach title and message extras (plus a web URL in the second overload) when push_type
 * is not -1, wrap it in a back stack with TaskStackBuilder and post it with push_type as the
 * notification id.
 */
package com.tortalin.android.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.tortalin.capitastar.activity.Capitastar;
import com.kbeanie.imagechooser.R;

public class PushLocalNotification {
	/**
	 * Set to true by every call here and never reset in this class.
	 */
	public static boolean notification_alert = false;
	public static final int PUSH_NOTIFICATION_ONLY = -1;
	public static final int PUSH_NOTIFICATION_DIALOG = 1;
	public static final String BEACON_PUSH = "BEACON";
	public static final String PUSH_TITLE = "title";
	public static final String PUSH_MESSAGE = "message";
	public static final String PUSH_WEB = "web_url";
	
	public static void createNotification(Context context, String title, String message, int push_type){
		notification_alert = true;
		
		Intent local_intent = new Intent(context, Capitastar.class);
		// CLEAR_TOP with SINGLE_TOP reuses a running Capitastar instance instead of stacking a new
		// one; NEW_TASK lets a non-activity context start it.
		local_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		
		// Any push_type of 0 or more marks the intent with the BEACON action and extras; -1 opens
		// the activity with a plain intent.
		if(push_type > PUSH_NOTIFICATION_ONLY){
			local_intent.setAction(BEACON_PUSH);
			local_intent.putExtra(PUSH_TITLE, title);
			local_intent.putExtra(PUSH_MESSAGE, message);
		}
		
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
				.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
				.setContentTitle(title)
				.setContentText(message)
				.setSmallIcon(R.drawable.ic_launcher)
				.setAutoCancel(true);
		
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addParentStack(Capitastar.class);
		stackBuilder.addNextIntent(local_intent);
		// Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier pending intent of this
		// request code before making one that carries the new extras.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT);
		notificationBuilder.setContentIntent(resultPendingIntent);
		
		
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The id is push_type, so a new notification replaces an earlier one of the same type; -1
		// notifications replace each other as well.
		notificationManager.notify(push_type, notificationBuilder.build());	//if push_type == 1 -> replace the previous one (use for alert dialog)
		
		//turn device screen on
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "TAG");
		// The timeout releases the wake lock after 15000 ms without an explicit release;
		// ON_AFTER_RELEASE keeps the screen on briefly after that.
		wl.acquire(15000);
	}
	
	/**
	 * Same steps as the overload above, adding the web_url extra; a change to one usually needs
	 * the same change in the other.
	 */
	public static void createNotification(Context context, String title, String message, String web_url, int push_type){
		notification_alert = true;
		
		Intent local_intent = new Intent(context, Capitastar.class);
		local_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		
		if(push_type > PUSH_NOTIFICATION_ONLY){
			local_intent.setAction(BEACON_PUSH);
			local_intent.putExtra(PUSH_TITLE, title);
			local_intent.putExtra(PUSH_MESSAGE, message);
			local_intent.putExtra(PUSH_WEB, web_url);
		}
		
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
				.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
				.setContentTitle(title)
				.setContentText(message)
				.setSmallIcon(R.drawable.ic_launcher)
				.setAutoCancel(true);
		
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addParentStack(Capitastar.class);
		stackBuilder.addNextIntent(local_intent);
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT);
		notificationBuilder.setContentIntent(resultPendingIntent);
		
		
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(push_type, notificationBuilder.build());	//if push_type == 1 -> replace the previous one (use for alert dialog)
		
		//turn device screen on
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "TAG");
		wl.acquire(15000);
	}
}
