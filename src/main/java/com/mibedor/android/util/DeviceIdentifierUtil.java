/*
 * Caches the id at two levels: a static field for this process and a private preferences file
 * across restarts.
 */
package com.mibedor.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * Identifies this device by a UUID made from ANDROID_ID (a random one where the platform has
 * none). It is kept in preferences, so every call returns the same string.
 */
public class DeviceIdentifierUtil {

	private static final String PREFS_FILE = "device_id.xml";
	private static final String PREFS_DEVICE_ID = "device_id";

	private static String uuid;

	public static synchronized String generateUuid(Context context) {
		if (uuid == null) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
			uuid = prefs.getString(PREFS_DEVICE_ID, null);

			if (uuid == null) {
				String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				// nameUUIDFromBytes makes a name-based UUID, so the same ANDROID_ID always yields
				// the same id; getBytes uses the platform default charset.
				uuid = (androidId != null ? UUID.nameUUIDFromBytes(androidId.getBytes()) : UUID.randomUUID()).toString();
				// commit writes synchronously, so the id is stored before it is first returned.
				prefs.edit().putString(PREFS_DEVICE_ID, uuid).commit();
			}
		}
		return uuid;
	}
}
