/*
 * Handles any broadcast it receives by asking BeaconScanService to restart scanning, but only if
 * periodic scan mode was active. A BleNotSupportedException is caught and ignored.
 */
package com.mibedor.android.ble.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mibedor.android.ble.BeaconScanService;
import com.mibedor.android.ble.BleNotSupportedException;

public class OnBootCompleteReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			BeaconScanService.restartScanIfInPeriodicScanMode(context);
		} catch (BleNotSupportedException e) {
		}
	}
}
