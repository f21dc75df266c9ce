/*
 * Gives alarm receivers two helpers that decode the intent's action string through
 * WakefulBroadcastAlarmManager, so the encoding is read back the same way it was written.
 */
package com.mibedor.android.util;

import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Reads back what WakefulBroadcastAlarmManager put in the action of an alarm intent: the service
 * class to start and the optional key.
 */
public abstract class BaseWakefulAlarmReceiver extends WakefulBroadcastReceiver {

	protected String getActionKeyFromReceiverIntent(Intent intent) {
		return WakefulBroadcastAlarmManager.getActionKeyClassFromAction(intent.getAction());
	}

	/**
	 * Propagates ClassNotFoundException, so a receiver must handle an action naming a class that
	 * cannot be loaded.
	 */
	protected Class<?> getServiceClassFromReceiverIntent(Intent intent) throws ClassNotFoundException {
		return WakefulBroadcastAlarmManager.getServiceClassFromAction(intent.getAction());
	}
}
