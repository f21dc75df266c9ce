/*
 * Picks location and strict-mode implementations by the running SDK level, using the flags in
 * LocationConstants. Gingerbread and later get the Gingerbread finder and requester, and older
 * levels get the legacy finder and the Froyo requester. Strict mode is the Honeycomb one from
 * Honeycomb on and the legacy one on Gingerbread; below Gingerbread getStrictMode returns null,
 * which callers must handle.
 */
package com.mibedor.feecha.android.location;

import android.content.Context;
import android.location.LocationManager;

public class PlatformSpecificImplementationFactory {
	
	public static ILastLocationFinder getLastLocationFinder(Context context) {
		return LocationConstants.SUPPORTS_GINGERBREAD ? 
				new GingerbreadLastLocationFinder(context) : 
				new LegacyLastLocationFinder(context);
	}
	
	public static IStrictMode getStrictMode() {
		return LocationConstants.SUPPORTS_HONEYCOMB ? 
				new HoneycombStrictMode() : 
					LocationConstants.SUPPORTS_GINGERBREAD ? 
							new LegacyStrictMode() : 
								null;
	}
	
	public static LocationUpdateRequester getLocationUpdateRequester(LocationManager locationManager) {
		return LocationConstants.SUPPORTS_GINGERBREAD ? 
				new GingerbreadLocationUpdateRequester(locationManager) : 
				new FroyoLocationUpdateRequester(locationManager);
	}
}
