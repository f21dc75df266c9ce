package com.mibedor.feecha.android.location;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.List;

/**
 * Picks the best cached fix across all providers. When that fix is too old or too inaccurate, it
 * asks GPS and network for one more fix, delivered by broadcast.
 */
public class GingerbreadLastLocationFinder implements ILastLocationFinder {

	protected static String TAG = "LastLocationFinder";
	protected Context context;
	protected LocationManager locationManager;
	protected Criteria criteria;
	protected PendingIntent singleUpatePI;
	protected LocationListener locationListener;
	protected static String SINGLE_LOCATION_UPDATE_ACTION = "com.radioactiveyak.places.SINGLE_LOCATION_UPDATE_ACTION";
	/**
	 * The receiver unregisters itself first, so it handles at most one update per registration.
	 */
	protected BroadcastReceiver singleUpdateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// unregister receiver
			try {
				if(isReceiverRegistered){
					context.unregisterReceiver(singleUpdateReceiver);
					isReceiverRegistered = false;
				}
			} catch (Exception e) {
				isReceiverRegistered = false;
				e.printStackTrace();
			}

			String locationKey = LocationManager.KEY_LOCATION_CHANGED;
			Location location = (Location) intent.getExtras().get(locationKey);

			if (locationListener != null && location != null) {
				locationListener.onLocationChanged(location);
			}

			// Removes any pending request on the same PendingIntent, so only the first fix to
			// arrive from either provider is delivered.
			locationManager.removeUpdates(singleUpatePI);
		}
	};
	/**
	 * Guards register and unregister, since unregistering a receiver that is not registered
	 * throws.
	 */
	private boolean isReceiverRegistered;
	public GingerbreadLastLocationFinder(Context context) {
		this.context = context;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		criteria = new Criteria();

		// Use coarse accuracy when the network provider is enabled
		if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		} else {
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
		}

		Intent updateIntent = new Intent(SINGLE_LOCATION_UPDATE_ACTION);
		// FLAG_UPDATE_CURRENT keeps a single PendingIntent for this action, shared by both
		// providers and cancelled through removeUpdates.
		singleUpatePI = PendingIntent.getBroadcast(context, 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * This method returns null if last location is null
	 * @param minDistance
	 * @param minTime
	 * @return
	 */
	@SuppressLint("NewApi")
	public FeechaLocation getLastBestLocation(int minDistance, long minTime, boolean isForceUpdate) {
		boolean fresh = true;
		Location bestResult = null;
		float bestAccuracy = Float.MAX_VALUE;
		long bestTime = Long.MIN_VALUE;

		List<String> matchingProviders = locationManager.getAllProviders();

		for (String provider : matchingProviders) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null) {
				float accuracy = location.getAccuracy();
				long time = location.getTime();

				// Among fixes newer than minTime, the most accurate wins. Only when none is newer
				// is the newest older fix kept, and a fix exactly at minTime is never chosen. With
				// minTime 1000, (1200, 50 m) and (1500, 20 m) pick the second; with only (800) and
				// (900), it picks 900.
				if (time > minTime && accuracy < bestAccuracy) {
					bestResult = location;
					bestAccuracy = accuracy;
					bestTime = time;
				} else if (time < minTime && bestAccuracy == Float.MAX_VALUE && time > bestTime) {
					bestResult = location;
					bestTime = time;
				}
			}
		}

		// If the best result is stale or has no accuracy, or the force flag has
		// been set, we're going to have our devices re-locate.
		if ((locationListener != null) && (bestTime < minTime || bestAccuracy > minDistance) || isForceUpdate) {
            // Reached when a listener is set and the fix is stale or less accurate than
            // minDistance, or whenever isForceUpdate is set, since && binds before ||. A
            // stale-only pick leaves bestAccuracy at Float.MAX_VALUE, so it also counts as
            // inaccurate.
            IntentFilter locIntentFilter = new IntentFilter(SINGLE_LOCATION_UPDATE_ACTION);
            try{
                if(!isReceiverRegistered) {
                    context.registerReceiver(singleUpdateReceiver, locIntentFilter);
                    isReceiverRegistered = true;
                }
            }catch(Exception e){
                e.printStackTrace();
            }

			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, singleUpatePI);
			}

			if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, singleUpatePI);
			}

			// The returned fix is the cached one while a new one is on its way.
			fresh = false;
		}

		// Null only when no provider had any last known location.
		return bestResult == null ? null : new FeechaLocation(bestResult, fresh);
	}

	/**
	 *  Register a listener for changed locations. If {@link #getLastBestLocation} returns 
	 *  a stale or inaccurate location, the device will {@link LocationManager#requestSingleUpdate(String, PendingIntent) request} 
	 *  a location update and notify this listener when a result is received.
	 * @param l
	 */
	public void setChangedLocationListener(LocationListener l) {
		this.locationListener = l;
	}

	/**
	 * Cancel all pending single location update requests, and unregister any related broadcast receivers.
	 */
	public void cancel() {
		locationManager.removeUpdates(singleUpatePI);
		try{
			if(isReceiverRegistered) {
				context.unregisterReceiver(singleUpdateReceiver);
				isReceiverRegistered = false;
			}
		}catch(Exception e){
			isReceiverRegistered = false;
			e.printStackTrace();
		}
	}

}
