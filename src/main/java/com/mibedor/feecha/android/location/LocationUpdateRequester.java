/*
 * Subclasses share the LocationManager passed to the constructor. A caller picks the subclass for
 * the device's platform level, then calls requestPassiveLocationUpdates, and the PendingIntent
 * receives each update.
 */
package com.mibedor.feecha.android.location;

import android.app.PendingIntent;
import android.location.LocationManager;

/**
 * Asks the platform for passive location updates, delivered to a PendingIntent. Subclasses pick
 * the way each platform level allows.
 */
public abstract class LocationUpdateRequester {

	protected LocationManager locationManager;

	protected LocationUpdateRequester(LocationManager locationManager) {
		this.locationManager = locationManager;
	}

	public abstract void requestPassiveLocationUpdates(long intervalMillis, long minimumDistance, PendingIntent pendingIntent);
}
