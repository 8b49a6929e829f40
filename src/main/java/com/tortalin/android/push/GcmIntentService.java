package com.tortalin.android.push;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.tortalin.android.util.LogUtil;
import com.tortalin.capitastar.activity.Capitastar;
import com.tortalin.capitastar.util.CapitastarConst;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.pritarel.capitastar.china.R;

import java.util.Calendar;
import java.util.HashMap;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public class GcmIntentService extends IntentService {
	/**
	 * Set to true every time a notification is built and never reset in this class.
	 */
	public static boolean notification_alert = false;

	public static final int		PUSH_TYPE_OFFER						= 1;
	public static final int		PUSH_TYPE_GAME_SHOOTINGSTAR			= 2;
	public static final int		PUSH_TYPE_GAME_SHOOTINGGAME_CNY		= 3;
	public static final int		PUSH_TYPE_PAGE						= 4;

	public static final String	PUSH_ACTION_OFFER					= "OFFER";
	public static final String	PUSH_ACTION_GAME_SHOOTINGSTAR		= "GAME_SHOOTINGSTAR";
	public static final String	PUSH_ACTION_GAME_SHOOTINGGAME_CNY	= "GAME_SHOOTINGGAME_CNY";
	public static final String	PUSH_ACTION_PAGE					= "PAGE";

	NotificationCompat.Builder	builder;
	/**
	 * Starts at 0 for each service instance and is only advanced by the id-carrying
	 * sendNotification.
	 */
	int							count								= 0;
	/**
	 * Keyed by the push's id string, so a repeated id overwrites its earlier count.
	 */
	private HashMap<String, Integer> logNotification				= new HashMap<String, Integer>();

	public GcmIntentService() {
		super("GcmIntentService");
	}

	static final String			TAG					= "GCMIntentService";

	public static final int		NOTIFICATION_ID		= 1;
	private NotificationManager	mNotificationManager;

	@Override
	protected void onHandleIntent(Intent intent) {
		LogUtil.L("onHandleIntent");
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		// An intent with no extras posts nothing and goes straight to releasing the wake lock.
		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			// Pushes tagged type "baidu" are handled as ordinary messages whatever getMessageType
			// reported.
			if (extras.containsKey("type") && extras.get("type").equals("baidu")) {
				messageType = GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE;
			}

			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				sendNotification(getString(R.string.error_gcm_senderror) + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				sendNotification(getString(R.string.error_gcm_deletedmessage) + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				// This loop represents the service doing some work.
				for (int i = 0; i < 5; i++) {
					Log.i(TAG, "Working... " + (i + 1) + "/5 @ " + SystemClock.elapsedRealtime());
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
					}
				}

				Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());

				// Post notification of received message.
				if (extras.containsKey("offer_id")) {
					sendNotification(extras.getString("message"), extras.getString("offer_id"), PUSH_TYPE_OFFER);
				}
				else if (extras.containsKey("shooting_star")) {
					sendNotification(extras.getString("message"), extras.getString("shooting_star"), PUSH_TYPE_GAME_SHOOTINGSTAR);
				}
				else if (extras.containsKey("cny")) {
					sendNotification(extras.getString("message"), extras.getString("cny"), PUSH_TYPE_GAME_SHOOTINGGAME_CNY);
				}
				else if (extras.containsKey("page")) {
					sendNotification(extras.getString("message"), extras.getString("page"), PUSH_TYPE_PAGE);
				}
				else {
					sendNotification(extras.getString("message"));
				}
				Log.i(TAG, "Received: " + extras.toString());
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	// Put the message into a "normal" notification
	private void sendNotification(String msg) {
		// A null id and type -1 match no branch in createNotification, so the title stays the
		// default and the tap intent has no action.
		createNotification(msg, -1, null, -1);
	}

	// Put the message into a notification and post it. This is just one
	// implementation of a notification. Other alternatives include using
	// notification actions.
	private void sendNotification(String msg, String offer, int type) {
		createNotification(msg, count, offer, type);

		// Log that we have a notification
		logNotification.put(offer, count);
		// Increment count (so all notifications are incrementally stored)
		count++;
	}

	@SuppressWarnings("deprecation")
	private void createNotification(String msg, int count, String offer_id, int type) {
		notification_alert = true;

		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent notificationIntent = new Intent(this, Capitastar.class);
		if (offer_id != null) {
			if (type == PUSH_TYPE_OFFER) {
				notificationIntent.setAction(PUSH_ACTION_OFFER);
				notificationIntent.putExtra(PUSH_ACTION_OFFER, offer_id);
			} else if (type == PUSH_TYPE_GAME_SHOOTINGSTAR) {
				// When ENVIRON_FLAG is 1, game pushes open Capitastar with no action or extra.
				if (CapitastarConst.ENVIRON_FLAG != 1) {
					notificationIntent.setAction(PUSH_ACTION_GAME_SHOOTINGSTAR);
					notificationIntent.putExtra(PUSH_ACTION_GAME_SHOOTINGSTAR, 2);
				}
			} else if (type == PUSH_TYPE_GAME_SHOOTINGGAME_CNY) {
				if (CapitastarConst.ENVIRON_FLAG != 1) {
					notificationIntent.setAction(PUSH_ACTION_GAME_SHOOTINGGAME_CNY);
					notificationIntent.putExtra(PUSH_ACTION_GAME_SHOOTINGGAME_CNY, 5);
				}
			} else if (type == PUSH_TYPE_PAGE) {
				// Only the "mystar" page gets an action. Any other page id opens Capitastar
				// plainly, with a blank title.
				if (offer_id.equals("mystar")) {
					notificationIntent.setAction(PUSH_ACTION_PAGE);
					notificationIntent.putExtra(PUSH_ACTION_PAGE, 1);
				}
			}
		}

		String pushTitle = "CAPITASTAR Offers";
		if (type == PUSH_TYPE_OFFER) {
			pushTitle = "CAPITASTAR Offers";
		}
		else if (type == PUSH_TYPE_GAME_SHOOTINGSTAR) {
			pushTitle = "CAPITASTAR Game Christmas Lightup";
		}
		else if (type == PUSH_TYPE_GAME_SHOOTINGGAME_CNY) {
			pushTitle = "CAPITASTAR CNY Game";
		}
		else if (type == PUSH_TYPE_PAGE) {
			if (offer_id.equals("mystar")) {
				pushTitle = "CAPITASTAR My STAR$\u00ae";
			}
			else {
				// invalid
				pushTitle = "";
			}
		}

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this)
				.setDefaults(
						Notification.DEFAULT_SOUND
								| Notification.DEFAULT_VIBRATE
								| Notification.DEFAULT_LIGHTS)
				.setSmallIcon(com.kbeanie.imagechooser.R.drawable.ic_launcher)
				.setContentTitle(pushTitle).setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setContentText(msg).setAutoCancel(true);

		// Redirect the user based on the push type
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		// Builds the back stack from the manifest parents of Capitastar, so Back from the opened
		// screen goes through them.
		stackBuilder.addParentStack(Capitastar.class);
		stackBuilder.addNextIntent(notificationIntent);
		// Each notification uses a time-based request code, so a new push does not cancel the
		// PendingIntent of an earlier notification whose intent differs only in extras.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
				(int) Calendar.getInstance().getTimeInMillis(),
				PendingIntent.FLAG_CANCEL_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);

		if (offer_id != null) { // set the grouping of each unique offer
			// The id "-1" is handled like a missing id.
			if (!offer_id.equals("-1")) {
				int notificationId;
				try {
					// A numeric id becomes the notification id, so a repeat push for the same
					// offer replaces the earlier notification.
					notificationId = Integer.parseInt(offer_id);
				} catch (NumberFormatException e) {
					// non-numeric ids such as "mystar" get a time-based id
					notificationId = (int) Calendar.getInstance().getTimeInMillis();
				}
				mNotificationManager.notify(notificationId,
						mBuilder.build());
			} else { // a time-based id keeps each non-offer push separate
				mNotificationManager.notify(
						(int) Calendar.getInstance().getTimeInMillis(),
						mBuilder.build());
			}
		} else {
			mNotificationManager.notify(
					(int) Calendar.getInstance().getTimeInMillis(),
					mBuilder.build());
		}
	}
}
