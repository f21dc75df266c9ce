/*
 * Shared tuning values and platform-level flags for the location code. MAX_DISTANCE is 150 / 2 =
 * 75, and MAX_TIME is 1000 * 60 * 15 = 900000 ms. The SUPPORTS flags compare the running SDK level
 * with each release once, when the class loads.
 */
package com.mibedor.feecha.android.location;

import android.os.Build;

public class LocationConstants {

	public static int DEFAULT_RADIUS = 150;
	public static int MAX_DISTANCE = DEFAULT_RADIUS / 2;
	public static long MAX_TIME = 1000 * 60 * 15; // 15 Mins

	/**
	 * Copied at class load, so later changes to MAX_DISTANCE or MAX_TIME do not reach the passive
	 * values.
	 */
	public static int PASSIVE_MAX_DISTANCE = MAX_DISTANCE;
	public static long PASSIVE_MAX_TIME = MAX_TIME;

	public static boolean USE_GPS_WHEN_ACTIVITY_VISIBLE = true;

	public static boolean DISABLE_PASSIVE_LOCATION_WHEN_USER_EXIT = false;

	public static boolean SUPPORTS_GINGERBREAD = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	public static boolean SUPPORTS_HONEYCOMB = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	public static boolean SUPPORTS_FROYO = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	public static boolean SUPPORTS_ECLAIR = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;

	public static String ACTIVE_LOCATION_UPDATE_PROVIDER_DISABLED = "com.mibedor.feecha.active_location_update_provider_disabled";
}
