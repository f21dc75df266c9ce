package com.mibedor.android.adwalk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On any broadcast received, sets the recurring app data sync alarm, but only if the manager has
 * taken off and no such alarm is set yet.
 */
public class PowerConnectionReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Sets the recurring app data sync alarm only if it isn't set already
		if (!AdWalkManager.isAppSyncDataAlarmSet(context) && AdWalkManager.hasTakenOff(context)) {
			AdWalkManager.setAppDataSyncRecurringAlarm(context);
		}
	}
}
