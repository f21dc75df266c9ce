/*
 * Handles any broadcast it receives by restarting periodic scanning through BeaconScanService, but
 * only when no periodic scan is already running. A BleNotSupportedException is caught and ignored.
 */
package com.mibedor.android.ble.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mibedor.android.ble.BeaconScanService;
import com.mibedor.android.ble.BleNotSupportedException;

public class PowerConnectionReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			if (!BeaconScanService.isPeriodicScanInProgress(context))
				BeaconScanService.restartScanIfInPeriodicScanMode(context);
		} catch (BleNotSupportedException e) {
		}
	}
}
