/*
 * Receives the point a location picker chose, along with the int directTo.
 */
package com.mibedor.feecha.android;

import com.mibedor.feecha.android.data.LatLonPoint;

public interface LocationPickerResultCallback {
	public void locationPickerResult(LatLonPoint locationChosen, int directTo);
}
