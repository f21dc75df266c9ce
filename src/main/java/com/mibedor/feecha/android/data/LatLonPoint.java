/*
 * Keeps a point as decimal degrees in two doubles, on top of the microdegree GeoPoint it extends.
 * The E6 getters are computed from the doubles each time, so the setters change what they return.
 * The class also parses and prints "latitude,longitude" strings.
 */
package com.mibedor.feecha.android.data;

import com.google.android.maps.GeoPoint;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LatLonPoint extends GeoPoint{

	private double latitude;
	private double longitude;
	
	public LatLonPoint() {
		// Leaves both doubles at 0.0, matching the super(0, 0) call.
		super(0, 0);
	}
	
	/**
	 * Use for decimal coordinates
	 * @param lat
	 * @param lng
	 */
	public LatLonPoint(double lat, double lng){
		// The int cast truncates toward zero, for example 1.3521234567 becomes 1352123
		// microdegrees, while the doubles keep full precision.
		super((int)(lat * 1E6), (int)(lng * 1E6));
		latitude = lat;
		longitude = lng;
	}
	
	public LatLonPoint(int e6Lat, int e6Lng){
		super(e6Lat, e6Lng);
		// Dividing by the double 1E6 gives decimal degrees, for example 1352123 becomes 1.352123.
		latitude = e6Lat/1E6;
		longitude = e6Lng/1E6;
	}
	
	public LatLonPoint(GeoPoint point){
		super(point.getLatitudeE6(), point.getLongitudeE6());
		latitude = point.getLatitudeE6()/1E6;
		longitude = point.getLongitudeE6()/1E6;
	}
	
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) throws IllegalArgumentException {
		// Accepts -90 to 90 inclusive. NaN fails both comparisons and throws. setLat and
		// setLatitudeE6 store without this check.
		if(latitude >= -90 && latitude <= 90)
			this.latitude = latitude;
		else
			throw new IllegalArgumentException("Latitude must be between -90 & 90");
	}
	
	public void setLat(double latitude){
		this.latitude = latitude;
	}
	
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	
	public void setLng(double longitude){
		this.longitude = longitude;
	}
	
	@Override
	public int getLatitudeE6(){
		// Truncates toward zero, so -0.5000009 gives -500000.
		return (int)(this.latitude*1E6);
	}
	@Override
	public int getLongitudeE6(){
		return (int)(this.longitude*1E6);
	}
	
	public void setLatitudeE6(int latitudeE6){
		this.latitude = latitudeE6/1E6;
	}
	public void setLongitudeE6(int longitudeE6){
		this.longitude = longitudeE6/1E6;
	}
	
	public static LatLonPoint valueOf(String geoString){
		
		// Only the first two comma-separated parts are read, and extra parts are ignored. Double
		// parsing trims surrounding spaces, so "1.35, 103.82" gives (1.35, 103.82). Only a
		// NumberFormatException is turned into null. Input without a comma throws
		// ArrayIndexOutOfBoundsException, and null input throws NullPointerException.
		String[] latLong = geoString.split(",");
		
		LatLonPoint point = null;
		
		try{
			Double latitude = new Double(latLong[0]);
			Double longitude = new Double(latLong[1]);
			
			point = new LatLonPoint(latitude.doubleValue(), longitude.doubleValue());
		}catch(NumberFormatException e){
			return null;
		}
		
		return point;
	}
	
	/**
	 * Returns the point in the following format: latitude,longitude
	 * as described by the degree decimal format
	 */
	public String toDecimalString(){
		// Uses Double.toString, so very small values come out in exponent form, for example 0.0001
		// prints as "1.0E-4". valueOf still parses that form back.
		return getLatitude() + "," + getLongitude();
	}
	
	/**
	 * Returns the point in the following format: latitude,longitude
	 * as microdegree integers (E6)
	 */
	public String toE6String(){
		return getLatitudeE6() + "," + getLongitudeE6();
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		// Mixes the superclass hash with the bit patterns of both doubles, matching equals.
		int result = super.hashCode();
		long temp;
		temp = Double.doubleToLongBits(latitude);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(longitude);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Equality also needs the superclass to agree. The doubles are compared bit for bit, so
		// 0.0 and -0.0 differ and NaN equals NaN.
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		LatLonPoint other = (LatLonPoint) obj;
		if (Double.doubleToLongBits(latitude) != Double
				.doubleToLongBits(other.latitude))
			return false;
		if (Double.doubleToLongBits(longitude) != Double
				.doubleToLongBits(other.longitude))
			return false;
		return true;
	}
	
}
