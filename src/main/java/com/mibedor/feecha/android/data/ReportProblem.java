/*
 * Mutable bean with one getter and setter per field, so a report can be filled step by step and
 * mapped by property name.
 */
package com.mibedor.feecha.android.data;

/**
 * A problem report from the contact-us screen, with the app, device and user it came from.
 */
public class ReportProblem {

	private String description;
	/**
	 * Token of the device the report was sent from, set by the caller.
	 */
	private String deviceToken;
	private String appVersion;
	private String osPlatform;
	private String osVersion;
	/**
	 * A primitive long, so it reads 0 when never set.
	 */
	private long reportTime;
	private String email;
	/**
	 * Stays null when no location was attached.
	 */
	private LatLonPoint location;
	/**
	 * Primitive, so an unset user id is 0 rather than null; 0 therefore cannot be told apart from
	 * a real id of 0.
	 */
	private long userId;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getOsPlatform() {
		return osPlatform;
	}

	public void setOsPlatform(String osPlatform) {
		this.osPlatform = osPlatform;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public long getReportTime() {
		return reportTime;
	}

	public void setReportTime(long reportTime) {
		this.reportTime = reportTime;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public LatLonPoint getLocation() {
		return location;
	}

	public void setLocation(LatLonPoint location) {
		this.location = location;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}
}
