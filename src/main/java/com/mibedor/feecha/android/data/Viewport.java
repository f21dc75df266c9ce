package com.mibedor.feecha.android.data;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Viewport {

	private LatLonPoint northeast;
	private LatLonPoint southwest;
	
	public LatLonPoint getNortheast() {
		return northeast;
	}
	public void setNortheast(LatLonPoint northeast) {
		this.northeast = northeast;
	}
	public LatLonPoint getSouthwest() {
		return southwest;
	}
	public void setSouthwest(LatLonPoint southwest) {
		this.southwest = southwest;
	}
	
	/**
	 * Returns whether the point lies between the southwest and northeast corners,
	 * in both latitude and longitude. Boxes that wrap around are not handled.
	 * @param point the point to check
	 * @return true if the point is in the box
	 */
	public boolean isPointInBox(LatLonPoint point){
		// All four edges are inclusive. For example, with southwest (1,103) and northeast (2,104),
		// point (1,103.5) is inside. A null corner or point throws.
		return !(!(point.getLatitude() >= southwest.getLatitude()) || !(point.getLongitude() >= southwest.getLongitude()) 
				|| !(point.getLongitude() <= northeast.getLongitude()) || !(point.getLatitude() <= northeast.getLatitude()) );
	}
		
	
}
