// Stand-in for Urban Airship's PushPreferences (not served): the push settings and this device's push id, kept in shared preferences.
package com.urbanairship.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.urbanairship.UAirship;

/**
 * Keeps the push, sound and vibrate flags and the push id in private shared preferences taken from
 * UAirship's application context; each setter writes to disk at once with commit(), and every flag
 * reads false until it is set.
 */
public class PushPreferences {

	private static final String PREFERENCES = "com.urbanairship.push";
	private static final String PUSH_ENABLED = "pushEnabled";
	private static final String PUSH_ID = "pushId";
	private static final String SOUND_ENABLED = "soundEnabled";
	private static final String VIBRATE_ENABLED = "vibrateEnabled";

	private SharedPreferences preferences() {
		return UAirship.shared().getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * Null until push has been enabled on this device.
	 */
	public String getPushId() {
		return preferences().getString(PUSH_ID, null);
	}

	void setPushId(String pushId) {
		preferences().edit().putString(PUSH_ID, pushId).commit();
	}

	boolean isPushEnabled() {
		return preferences().getBoolean(PUSH_ENABLED, false);
	}

	void setPushEnabled(boolean enabled) {
		preferences().edit().putBoolean(PUSH_ENABLED, enabled).commit();
	}

	boolean isSoundEnabled() {
		return preferences().getBoolean(SOUND_ENABLED, false);
	}

	public void setSoundEnabled(boolean enabled) {
		preferences().edit().putBoolean(SOUND_ENABLED, enabled).commit();
	}

	boolean isVibrateEnabled() {
		return preferences().getBoolean(VIBRATE_ENABLED, false);
	}

	public void setVibrateEnabled(boolean enabled) {
		preferences().edit().putBoolean(VIBRATE_ENABLED, enabled).commit();
	}
}
