/*
 * getLastBestLocation scans every provider's cached fix, returns the best one wrapped with a
 * freshness flag, and may start a one-shot request on the best enabled provider. The fix from that
 * request reaches the listener set by setChangedLocationListener, after which singleUpdateListener
 * unregisters itself. cancel stops a request that is still waiting.
 */
package com.mibedor.feecha.android.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * For platforms without single updates: when the best cached fix is too old or too inaccurate,
 * it listens to the best enabled provider until one new fix arrives.
 */
public class LegacyLastLocationFinder implements ILastLocationFinder {

	protected LocationManager locationManager;
	protected Criteria criteria;
	protected LocationListener locationListener;

	/**
	 * Passes the first new fix on and stops listening.
	 */
	protected LocationListener singleUpdateListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			if (locationListener != null && location != null) {
				locationListener.onLocationChanged(location);
			}
			// Removed even when the fix is null or no listener is set, so each request yields at
			// most one callback.
			locationManager.removeUpdates(singleUpdateListener);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	public LegacyLastLocationFinder(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		criteria = new Criteria();
		// getBestProvider later picks among enabled providers that meet this coarse accuracy.
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
	}

	/**
	 * The most accurate fix newer than minTime, else the newest older one; null when no provider
	 * has a fix.
	 */
	public FeechaLocation getLastBestLocation(int minDistance, long minTime, boolean isForceUpdate) {
		Location bestResult = null;
		for (String provider : locationManager.getAllProviders()) {
			Location location = locationManager.getLastKnownLocation(provider);
			// Example with minTime 90: a fix at time 95 with accuracy 20 beats one at 100 with
			// accuracy 50. A fix at 80 never beats one newer than 90.
			if (location != null && (bestResult == null || isBetter(location, bestResult, minTime))) {
				bestResult = location;
			}
		}

		boolean fresh = bestResult != null && bestResult.getTime() > minTime && bestResult.getAccuracy() <= minDistance;
		// Without a listener and without force, no request is made and the cached fix is returned
		// as is. A forced call reports fresh as false even when the cache was fresh, since a newer
		// fix may follow.
		if ((locationListener != null && !fresh) || isForceUpdate) {
			String provider = locationManager.getBestProvider(criteria, true);
			if (provider != null) {
				locationManager.requestLocationUpdates(provider, 0, 0, singleUpdateListener);
			}
			fresh = false;
		}

		return bestResult == null ? null : new FeechaLocation(bestResult, fresh);
	}

	private static boolean isBetter(Location location, Location best, long minTime) {
		if (location.getTime() > minTime) {
			return best.getTime() <= minTime || location.getAccuracy() < best.getAccuracy();
		}
		return best.getTime() <= minTime && location.getTime() > best.getTime();
	}

	public void setChangedLocationListener(LocationListener l) {
		this.locationListener = l;
	}

	public void cancel() {
		locationManager.removeUpdates(singleUpdateListener);
	}
}
