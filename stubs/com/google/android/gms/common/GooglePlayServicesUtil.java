// Stand-in for Google Play services' GooglePlayServicesUtil (not served): the services here are the stand-ins in stubs/.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

	/**
	 * The maps stand-in ships with the app, so the services are there on every device.
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		// The library checks the installed services and can return other codes.
		return ConnectionResult.SUCCESS;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity).setMessage("Google Play services are not available (" + errorCode + ")")
				.setPositiveButton(android.R.string.ok, null).create();
	}
}
