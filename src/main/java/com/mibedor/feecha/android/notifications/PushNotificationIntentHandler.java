/*
 * Every broadcast except a notification-opened action returns at once. For an opened one, the
 * push's extras are copied onto SplitActivity's intent, and the two id extras are rewritten as
 * longs before the activity starts.
 */
package com.mibedor.feecha.android.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mibedor.feecha.android.split.SplitActivity;
import com.urbanairship.push.PushManager;

/**
 * Urban Airship's intent receiver. A tapped push notification opens SplitActivity with the push's
 * extras, which SplitActivity.updateActivityState reads; a push that only arrived changes nothing.
 */
public class PushNotificationIntentHandler extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!PushManager.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			return;
		}
		Intent splitIntent = SplitActivity.getSplitActivityIntent(context);
		// Copies all extras first, so the id conversion below overwrites the copied text under the
		// same keys.
		splitIntent.putExtras(intent);
		// The ids arrive as text and are read as longs.
		for (String idKey : new String[] { SplitActivity.PUSH_FEECHA_ID, SplitActivity.PUSH_COMMENT_ID }) {
			if (intent.hasExtra(idKey)) {
				// "42" becomes 42L. Text that is not a whole number, such as "12a", makes
				// Long.parseLong throw NumberFormatException.
				splitIntent.putExtra(idKey, Long.parseLong(intent.getStringExtra(idKey)));
			}
		}
		context.startActivity(splitIntent);
	}
}
