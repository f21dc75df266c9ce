/*
 * Picks the freshest cached location across all providers without asking for a new fix.
 */
package com.mibedor.android.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Location helpers for the library.
 */
public class LocationUtil {

	/**
	 * The newest last known fix of any provider as {latitude, longitude}, or null when there is none
	 * or the app may not read it.
	 */
	public static double[] getLastKnownLocation(Context context) {
		Location newest = null;
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : locationManager.getAllProviders()) {
				Location location = locationManager.getLastKnownLocation(provider);
				// Only fix times are compared, so a newer network fix beats an older GPS fix
				// whatever their accuracy.
				if (location != null && (newest == null || location.getTime() > newest.getTime())) {
					newest = location;
				}
			}
		} catch (SecurityException e) {
			return null;
		}
		// Returns a new two-element array with latitude first.
		return newest == null ? null : new double[] { newest.getLatitude(), newest.getLongitude() };
	}
}
