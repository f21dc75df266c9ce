package com.mibedor.android.adwalk;

import android.content.Context;
import android.content.Intent;

import com.mibedor.android.util.WakefulAlarmReceiver;

/**
 * Starts the service class named in the alarm intent, and keeps the receiver generic.
 */
public class AdWalkAlarmReceiver extends WakefulAlarmReceiver {

	@Override
	protected Intent getWakefulServiceIntent(Context context,
			Intent receiverIntent) {
		Class<?> kClass = null;
		try {
			Intent serviceIntent = receiverIntent;
			kClass = getServiceClassFromReceiverIntent(serviceIntent);
			System.out.println("kClass:" + kClass);
			// If the named class can't be found, the trace is printed and null is returned.
			Intent iServiceIntent = new Intent(context, kClass);
			return iServiceIntent;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

}
