// Stand-in for Urban Airship's CustomPushNotificationBuilder (not served): a notification drawn from the app's own layout.
package com.urbanairship.push;

import android.app.Notification;
import android.content.Context;
import android.widget.RemoteViews;

import com.urbanairship.UAirship;

import java.util.Map;

public class CustomPushNotificationBuilder implements PushNotificationBuilder {

	public int statusBarIconDrawableId;
	public int layout;
	public int layoutIconDrawableId;
	public int layoutIconId;
	public int layoutSubjectId;
	public int layoutMessageId;

	/**
	 * The subject line is the app's label and the message line the push's alert.
	 */
	@Override
	public Notification buildNotification(String alert, Map<String, String> extras) {
		Context context = UAirship.shared().getApplicationContext();
		RemoteViews content = new RemoteViews(context.getPackageName(), layout);
		content.setImageViewResource(layoutIconId, layoutIconDrawableId);
		content.setTextViewText(layoutSubjectId, context.getApplicationInfo().loadLabel(context.getPackageManager()));
		content.setTextViewText(layoutMessageId, alert);
		return new Notification.Builder(context).setSmallIcon(statusBarIconDrawableId).setContent(content)
				.setTicker(alert).setAutoCancel(true).build();
	}
}
