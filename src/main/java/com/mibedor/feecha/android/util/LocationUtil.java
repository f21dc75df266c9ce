/*
 * Picks a device location from the system LocationManager, checks whether location providers are
 * on, and maps a point to a region. getLastBestLocation looks at every provider's last known fix,
 * keeps the best one and turns it into a LatLonPoint, or returns the caller's fallback point.
 * getCurrentRegion tests a point against fixed region boxes one after another.
 */
package com.mibedor.feecha.android.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.mibedor.feecha.android.data.BoxArea;
import com.mibedor.feecha.android.data.LatLonPoint;
import com.mibedor.feecha.android.data.Region;
import com.mibedor.feecha.android.location.LocationConstants;

import java.util.List;

public class LocationUtil {
	public static LatLonPoint DEFAULT_LOCATION = new LatLonPoint(1.287528, 103.833882);
	
    public static LatLonPoint getLastBestLocation(Context ctx, LatLonPoint defaultLocation) {
    	Location bestResult = null;
    	float bestAccuracy = Float.MAX_VALUE;
    	long bestTime = Long.MIN_VALUE;
    
    	// Fixes stamped after this cutoff count as recent; MAX_TIME is subtracted from the current
    	// time in milliseconds.
    	long minTime = DateUtil.getTimeInMs() - LocationConstants.MAX_TIME;
    
    	LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
    	List<String> matchingProviders = locationManager.getAllProviders();
    	for (String provider : matchingProviders) {
    		Location location = locationManager.getLastKnownLocation(provider);
    		if (location != null) {
    			float accuracy = location.getAccuracy();
    			long time = location.getTime();
    	
    			// A recent fix replaces the current choice when its accuracy value is smaller. For
    			// example, recent fixes of 50 then 20 leave the 20 one.
    			if (time > minTime && accuracy < bestAccuracy) {
    				bestResult = location;
    				bestAccuracy = accuracy;
    				bestTime = time;
    			}
    			else if (time < minTime && 
    				bestAccuracy == Float.MAX_VALUE && time > bestTime) {
    				// A stale fix is taken only while no recent fix has been chosen, because
    				// bestAccuracy is still at its start value, and then the newest stale fix
    				// wins. A recent fix seen later still replaces it, and a fix stamped exactly
    				// at minTime matches neither branch.
    				bestResult = location;
    				bestTime = time;
    			}
    		}
    	}

    	return bestResult == null ? defaultLocation : new LatLonPoint(bestResult.getLatitude(), bestResult.getLongitude());
    }    	
    
    public static boolean isLocationEnabled(Context ctx) {
    	return isNetworkLocationEnabled(ctx) || isGPSLocationEnabled(ctx);
    }
    
    public static boolean isNetworkLocationEnabled(Context ctx) {
    	LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
    	return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
    
    public static boolean isGPSLocationEnabled(Context ctx) {
    	LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
    	return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
    
    /**
     * Boxes are tested in the order Singapore, Malayasia_East, Malayasia_West, Japan, so the first
     * box containing the point wins; a point in none of them returns null.
     */
    public static Region getCurrentRegion(LatLonPoint location) {
		Region region = null;
		BoxArea box = new BoxArea(Region.Singapore);
		if(box.isPointInArea(location)) {
			region = Region.Singapore;			
		} else {		
			box = new BoxArea(Region.Malayasia_East);
			if(box.isPointInArea(location)) {
				region = Region.Malayasia_East;
			} else {
				box = new BoxArea(Region.Malayasia_West);
				if(box.isPointInArea(location)) {
					region = Region.Malayasia_West;
				} else {
					box = new BoxArea(Region.Japan);
					if(box.isPointInArea(location)) {
						region = Region.Japan;
					}
				}
			}
		}
		return region;
    }
}
