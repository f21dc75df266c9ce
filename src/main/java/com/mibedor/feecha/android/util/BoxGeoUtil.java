package com.mibedor.feecha.android.util;

import com.mibedor.feecha.android.data.Box;
import com.mibedor.feecha.android.data.LatLonPoint;

/**
 * A util class for Box and geo info
 */
public class BoxGeoUtil
{
	/**
	 * Get a Box from the north-west and south-east points of a location id string
	 * 
	 * @param locationId north-west:north-east:south-west:south-east box string
	 * @return Box, or null if the string does not hold four points
	 */
	public static Box boxFromLocationIdString(String locationId)
	{
		Box box = null;
		// Only the first and fourth points are read; the middle two are ignored. Any count other
		// than four gives null, and a null locationId throws.
		String[] GeoPointStrs = locationId.split(":");
		if (GeoPointStrs.length == 4)
		{
			LatLonPoint nwPoint = LatLonPoint.valueOf(GeoPointStrs[0]);
			LatLonPoint sePoint = LatLonPoint.valueOf(GeoPointStrs[3]);
			box = new Box(nwPoint.getLongitudeE6(), nwPoint.getLatitudeE6(), sePoint.getLongitudeE6(), sePoint.getLatitudeE6());
		}
		return box;
	}

	/**
	 * Get location id (in the form of a string) from box
	 *
	 * @return a locationId string NW:NE:SW:SE
	 */
	public static String getLocationIdFromE6Box(Box box) throws NullPointerException
	{
        if (box == null)
        {
            throw new NullPointerException("Box cannot be null");
        }
		
		//Calculate 4 corner points by rearranging Box E6Points
		double nw_lat, nw_lon, ne_lat, ne_lon, sw_lat, sw_lon, se_lat, se_lon;
		
        // The corners are reordered so top >= bottom and right >= left, whatever order the Box
        // holds them in.
        int top = box.top();
        int bottom = box.bottom();
        int left = box.left();
        int right = box.right();
       
        // make sure top is not below bottom
        if (top < bottom)
        {
            int temp = top;
            top = bottom;
            bottom = temp;
        }
        
        // make sure right is not left of left
        if (right < left)
        {
            int temp = right;
            right = left;
            left = temp;
        }
        
        // LatLonPoint E6 is in a micro degree (eg 30.000476 is 30000476 e6),
        nw_lat = (double) top / 1000000D;
        nw_lon = (double) left / 1000000D;
        ne_lat = (double) top / 1000000D;
        ne_lon = (double) right / 1000000D;
        sw_lat = (double) bottom / 1000000D;
        sw_lon = (double) left / 1000000D;
        se_lat = (double) bottom / 1000000D;
        se_lon = (double) right / 1000000D;

		// Each point is lat,lon. For example, top 30000476, bottom 29000000, left 120000000 and
		// right 121500000 give "30.000476,120.0:30.000476,121.5:29.0,120.0:29.0,121.5".
		String locationId = String.valueOf(nw_lat) + "," + nw_lon +
				":" +
				ne_lat + "," + ne_lon +
				":" +
				sw_lat + "," + sw_lon +
				":" +
				se_lat + "," + se_lon;
		
		return locationId;
	}
}
