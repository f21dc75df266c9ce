// Stand-in for Flurry Analytics' FlurryAgent (the served versions lack the called API): an analytics service, not rebuilt; it logs what it is sent.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	/**
	 * Unlike Flurry, no session is kept and no event is stored or uploaded.
	 */
	public static void onStartSession(Context context, String apiKey) {
		Log.d(TAG, "session start");
	}

	public static void onEndSession(Context context) {
		Log.d(TAG, "session end");
	}

	public static void logEvent(String eventId) {
		Log.d(TAG, eventId);
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		Log.d(TAG, eventId + " " + parameters);
	}

	public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
		Log.d(TAG, eventId + " " + parameters + (timed ? " (timed)" : ""));
	}

	public static void endTimedEvent(String eventId, Map<String, String> parameters) {
		Log.d(TAG, eventId + " ended " + parameters);
	}

	public static void onPageView() {
		Log.d(TAG, "page view");
	}
}
