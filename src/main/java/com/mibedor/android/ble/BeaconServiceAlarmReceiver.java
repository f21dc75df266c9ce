package com.mibedor.android.ble;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Beacon Alarm Receiver:  Receive the alarms and start the Beacon Scanning Service.
 */
public class BeaconServiceAlarmReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // On devices without BLE the exception is swallowed, so the alarm does nothing.
        try {
            BeaconScanService.startScanService(context);
        } catch (BleNotSupportedException e) {

        }
    }
}
