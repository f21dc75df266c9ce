// Stand-in for Urban Airship's PushNotificationBuilder (not served): makes the notification a push shows.
package com.urbanairship.push;

import android.app.Notification;

import java.util.Map;

/**
 * Turns a push alert and its extras into the Notification to show.
 */
public interface PushNotificationBuilder {

	Notification buildNotification(String alert, Map<String, String> extras);
}
