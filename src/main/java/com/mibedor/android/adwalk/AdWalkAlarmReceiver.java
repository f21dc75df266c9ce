/*
 * Builds the service Intent that an alarm broadcast should start, taking the service class from
 * the receiver intent; if that class cannot be loaded it prints the stack trace and returns null.
 */
package com.mibedor.android.adwalk;

import android.content.Context;
import android.content.Intent;

import com.mibedor.android.util.WakefulAlarmReceiver;

public class AdWalkAlarmReceiver extends WakefulAlarmReceiver {

	@Override
	protected Intent getWakefulServiceIntent(Context context,
			Intent receiverIntent) {
		Class<?> serviceClass = null;
		try {
			serviceClass = getServiceClassFromReceiverIntent(receiverIntent);
			System.out.println("kClass:" + serviceClass);
			return new Intent(context, serviceClass);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

}
