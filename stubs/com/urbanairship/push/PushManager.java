// Stand-in for Urban Airship's PushManager (not served): shows a delivered push with the app's builder and hands it to the app's intent receiver.
package com.urbanairship.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.urbanairship.UAirship;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A push reaches the device as a broadcast to GCMPushReceiver: its extras are the push's
 * key-value pairs, EXTRA_ALERT its text. The intent receiver hears ACTION_PUSH_RECEIVED at once
 * and ACTION_NOTIFICATION_OPENED when the notification is tapped, each with the push's extras.
 */
public class PushManager {

	public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.PUSH_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.NOTIFICATION_OPENED";
	public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";
	public static final String EXTRA_NOTIFICATION_ID = "com.urbanairship.push.NOTIFICATION_ID";

	private static final PushManager shared = new PushManager();

	private final PushPreferences preferences = new PushPreferences();
	private Class<? extends BroadcastReceiver> intentReceiver;
	private PushNotificationBuilder notificationBuilder;
	private int lastNotificationId;

	public static PushManager shared() {
		return shared;
	}

	/**
	 * Registers the device: it gets its push id the first time.
	 */
	public static void enablePush() {
		shared.preferences.setPushEnabled(true);
		if (shared.preferences.getPushId() == null) {
			shared.preferences.setPushId(UUID.randomUUID().toString());
		}
	}

	public PushPreferences getPreferences() {
		return preferences;
	}

	public void setIntentReceiver(Class<? extends BroadcastReceiver> receiver) {
		intentReceiver = receiver;
	}

	public void setNotificationBuilder(PushNotificationBuilder builder) {
		notificationBuilder = builder;
	}

	void deliver(Bundle push) {
		if (!preferences.isPushEnabled() || push == null) {
			return;
		}
		Context context = UAirship.shared().getApplicationContext();
		int notificationId = ++lastNotificationId;
		String alert = push.getString(EXTRA_ALERT);
		if (alert != null && notificationBuilder != null) {
			Map<String, String> extras = new HashMap<String, String>();
			for (String key : push.keySet()) {
				extras.put(key, String.valueOf(push.get(key)));
			}
			Notification notification = notificationBuilder.buildNotification(alert, extras);
			if (preferences.isSoundEnabled()) {
				notification.defaults |= Notification.DEFAULT_SOUND;
			}
			if (preferences.isVibrateEnabled()) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			}
			if (intentReceiver != null) {
				notification.contentIntent = PendingIntent.getBroadcast(context, notificationId,
						receiverIntent(context, ACTION_NOTIFICATION_OPENED, push, notificationId),
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			}
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationId, notification);
		}
		if (intentReceiver != null) {
			context.sendBroadcast(receiverIntent(context, ACTION_PUSH_RECEIVED, push, notificationId));
		}
	}

	private Intent receiverIntent(Context context, String action, Bundle push, int notificationId) {
		return new Intent(action).setClass(context, intentReceiver).putExtras(push).putExtra(EXTRA_NOTIFICATION_ID, notificationId);
	}
}
