/*
 * Holds three event-name constants whose values differ from their field names; for example,
 * USER_SEEN_AD is "seen_ad".
 */
package com.mibedor.android.adwalk.data;

public class EventNames {

	public static final String USER_SEEN_AD = "seen_ad";

	public static final String BEACON_SENSED = "beacon_sensed";

	public static final String USER_TAPPED_AD_NOTIFICATION = "tapped_ad_notif";

}
