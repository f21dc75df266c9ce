/*
 * Groups a batch of Event objects with a map of device details and three scan-wait values in a
 * bean with getters and setters. The public string constants are key names; no code in this class
 * reads them.
 */
package com.mibedor.android.adwalk.data;

import java.util.List;
import java.util.Map;

public class EventData {

	public static final String APP_ID = "app_id";

	public static final String UDID = "udid";
	public static final String BLE_ENABLED_DEVICE = "ble_enabled_device";
	public static final String FEECHA_UUID = "f_uuid";
	public static final String OS = "os";
	public static final String OS_VERSION = "os_version";

	/**
	 * No field gets a default value: the longs start at zero and the map and list start at null.
	 */
	private long longScanWait;
	private long shortScanWait;
	private long firstScanWait;
	private Map<String, String> deviceInfo;
	/**
	 * Holds the list reference given to setEvents without copying it.
	 */
	private List<Event> events;

	public EventData() {
	}

	public long getLongScanWait() {
		return longScanWait;
	}

	public void setLongScanWait(final long longScanWait) {
		this.longScanWait = longScanWait;
	}

	public long getShortScanWait() {
		return shortScanWait;
	}

	public void setShortScanWait(final long shortScanWait) {
		this.shortScanWait = shortScanWait;
	}

	public long getFirstScanWait() {
		return firstScanWait;
	}

	public void setFirstScanWait(final long firstScanWait) {
		this.firstScanWait = firstScanWait;
	}

	public Map<String, String> getDeviceInfo() {
		return deviceInfo;
	}

	public void setDeviceInfo(final Map<String, String> deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public List<Event> getEvents() {
		return events;
	}

	public void setEvents(final List<Event> events) {
		this.events = events;
	}

}
