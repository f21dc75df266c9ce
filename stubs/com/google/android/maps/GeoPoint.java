// Stand-in for the Google Maps API v1 add-on's GeoPoint (not served): a point in microdegrees.
package com.google.android.maps;

public class GeoPoint {

	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}

	/** Through the getters, so a subclass that keeps its own coordinates compares by them. */
	@Override
	public int hashCode() {
		return 31 * getLatitudeE6() + getLongitudeE6();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof GeoPoint))
			return false;
		GeoPoint other = (GeoPoint) obj;
		return getLatitudeE6() == other.getLatitudeE6() && getLongitudeE6() == other.getLongitudeE6();
	}
}
