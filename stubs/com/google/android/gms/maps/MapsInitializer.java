// Stand-in for Google Maps' MapsInitializer (play-services-maps as served lacks the called API).
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class MapsInitializer {

	/**
	 * Only checks that the services are available; the library's initialize also readies its
	 * factories, such as BitmapDescriptorFactory.
	 */
	public static void initialize(Context context) throws GooglePlayServicesNotAvailableException {
		int state = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		if (state != ConnectionResult.SUCCESS) {
			throw new GooglePlayServicesNotAvailableException(state);
		}
	}
}
