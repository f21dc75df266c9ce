/*
 * Carries the location, device token and time zone offset of an init request. Setting a location
 * also records a copy in the static lastInitLocation, which all instances share and which starts
 * at (0,0).
 */
package com.mibedor.feecha.android.data;

public class Init {

	private LatLonPoint location;
	private String deviceToken;
	private float tz;
	public static final int INIT_DISTANCE_THRESHOLD = 400;

	public static LatLonPoint lastInitLocation = new LatLonPoint(0, 0);

	public LatLonPoint getLocation() {
		return location;
	}

	public void setLocation(LatLonPoint location) {
		this.location = location;
		// A null location is stored in the field first, then getLatitude throws and the shared
		// copy is left unchanged.
		lastInitLocation = new LatLonPoint(location.getLatitude(), location.getLongitude());
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public float getTz() {
		return tz;
	}

	public void setTz(float tz) {
		this.tz = tz;
	}

}
