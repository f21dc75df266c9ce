/*
 * Defines the key strings for an event's data map. Event.Builder uses the advert, location and
 * closest-beacon keys.
 */
package com.mibedor.android.adwalk.data;

public class EventDataParamKeys {

	public static final String ADVERT_ID = "advert_id";
	public static final String BLUETOOTH_ON = "bluetooth_on";
	public static final String PREVIOUS_SCAN_WAIT_TIME = "last_scan_wait_time";
	public static final String USER_LAT_LON = "user_lat_lon";

	/**
	 * The five closest-beacon keys are built from this prefix, so CLOSEST_BEACON_TX is
	 * "closest_beacon_tx". Changing the prefix renames all five keys.
	 */
	public static final String CLOSEST_BEACON_PREFIX = "closest_beacon";

	public static final String CLOSEST_BEACON_DISTANCE = CLOSEST_BEACON_PREFIX + "_distance";
	public static final String CLOSEST_BEACON_FULL_ID = CLOSEST_BEACON_PREFIX + "_full_id";
	public static final String CLOSEST_BEACON_PROXIMITY = CLOSEST_BEACON_PREFIX + "_proximity";
	public static final String CLOSEST_BEACON_TX = CLOSEST_BEACON_PREFIX + "_tx";
	public static final String CLOSEST_BEACON_UUID = CLOSEST_BEACON_PREFIX + "_uuid";
	
}
