/*
 * Inherits everything, constructor included, so passive requests on this level behave exactly as
 * FroyoLocationUpdateRequester makes them.
 */
package com.mibedor.feecha.android.location;

import android.location.LocationManager;

/**
 * Gingerbread and above request passive updates the same way Froyo does.
 */
public class GingerbreadLocationUpdateRequester extends FroyoLocationUpdateRequester {

	public GingerbreadLocationUpdateRequester(LocationManager locationManager) {
		super(locationManager);
	}
}
