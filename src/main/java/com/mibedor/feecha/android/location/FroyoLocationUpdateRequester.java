/*
 * Requests updates from the platform's passive provider, so the PendingIntent receives fixes that
 * other requests produce, limited by the given interval and distance.
 */
package com.mibedor.feecha.android.location;

import android.app.PendingIntent;
import android.location.LocationManager;

public class FroyoLocationUpdateRequester extends LocationUpdateRequester {
	
	public FroyoLocationUpdateRequester(LocationManager locationManager) {
		super(locationManager);
	}
	
	@Override
	public void requestPassiveLocationUpdates(long intervalMillis, long minimumDistance, PendingIntent pendingIntent) {
		locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, intervalMillis, minimumDistance, pendingIntent);		
	}
}
