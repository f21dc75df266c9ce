package com.mibedor.android.adwalk;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import java.util.concurrent.TimeUnit;

/**
 * After boot, once the manager has taken off, schedules sync only for event types that have stored
 * events: beacon at one minute, advert at two. It always sets the recurring app data sync.
 */
public class OnBootCompleteReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (AdWalkManager.hasTakenOff(context)) { // only run if manager has taken off
			if (AdWalkManager.instance(context).hasStoredBeaconEvents()) {
				// stored beacon events are left to sync: set alarm to sync them in 1 min
				AdWalkManager.instance(context).setEventsDataSyncAlarm(TimeUnit.MINUTES.toMillis(1), true);
			}
			
			if (AdWalkManager.instance(context).hasStoredAdvertEvents()) {
				// same for advert events, synced in 2 mins
				AdWalkManager.instance(context).setEventsDataSyncAlarm(TimeUnit.MINUTES.toMillis(2), false);
			}
			
			// Set recurring app data sync
			AdWalkManager.setAppDataSyncRecurringAlarm(context);
		}
	}
}
