/*
 * Contract for finding the best last known location, listening for refreshed fixes, and cancelling
 * pending requests.
 */
package com.mibedor.feecha.android.location;

import android.location.LocationListener;

public interface ILastLocationFinder {
	public FeechaLocation getLastBestLocation(int minDistance, long minTime, boolean isForceUpdate);
	public void setChangedLocationListener(LocationListener l);
	public void cancel();
}
