// Stand-in for Urban Airship's push receiver (not served): takes a push delivered to the device and hands it to PushManager.
package com.urbanairship.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		PushManager.shared().deliver(intent.getExtras());
	}
}
