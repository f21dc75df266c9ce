/*
 * Contract for activities that open a location picker from a starting point.
 */
package com.mibedor.feecha.android;

import com.mibedor.feecha.android.data.LatLonPoint;

public interface BaseLocationPickerInitiatorActivity {

	void startLocationPicker(final LatLonPoint initalLocation, int zoom,
			long poiId, int cameraMove);
}
