/*
 * Lets a test observe and alter beacon scanning: one method rewrites each scan result, and the
 * others report scan completion, advert sightings and taps, and event uploads.
 */
package com.mibedor.android.ble;

import com.mibedor.android.ble.data.BeaconView;

import java.util.List;

/**
 * Test hook added through BeaconScanService.addTestListener; called only while
 * BeaconScanService.TESTING_STATE is true.
 */
public interface TestListener {

    /**
     * Returns the list that replaces the scan result before it is scheduled on and broadcast.
     */
    List<BeaconView> modifyData(List<BeaconView> beaconList);

    void onScanComplete(List<BeaconView> beaconList);

    void onAdvertSeen();

    void onAdvertNotifTapped();

    void beaconEventsSent();

    void advertEventsSent();
}
