// Stand-in for Urban Airship's UAirship (not served): holds the application the push stand-in works in.
package com.urbanairship;

import android.app.Application;
import android.content.Context;

public class UAirship {

	private static UAirship shared;

	private final Context applicationContext;

	private UAirship(Context applicationContext) {
		this.applicationContext = applicationContext;
	}

	public static void takeOff(Application application, AirshipConfigOptions options) {
		shared = new UAirship(application.getApplicationContext());
	}

	public static UAirship shared() {
		if (shared == null) {
			throw new IllegalStateException("UAirship.takeOff has not been called");
		}
		return shared;
	}

	public Context getApplicationContext() {
		return applicationContext;
	}
}
