// Stand-in for Crittercism's crash reporting (the served versions lack the called API): not rebuilt; it logs what it is sent.
package com.crittercism.app;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class Crittercism {

	private static final String TAG = "Crittercism";

	/**
	 * Unlike Crittercism's SDK, init installs no crash handler here, so no crash is ever reported.
	 */
	public static void init(Context context, String appId) {
		Log.d(TAG, "init");
	}

	public static void setUsername(String username) {
		Log.d(TAG, "username " + username);
	}

	public static void setMetadata(JSONObject metadata) {
		Log.d(TAG, "metadata " + metadata);
	}
}
