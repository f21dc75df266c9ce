// Stand-in for Google Maps' UiSettings (play-services-maps as served lacks the called API): the map's controls and gestures.
package com.google.android.gms.maps;

/**
 * Only scrollGesturesEnabled can be read outside this class; the other flags are stored, never
 * read, and so change nothing.
 */
public class UiSettings {

	private boolean compassEnabled = true;
	private boolean myLocationButtonEnabled = true;
	private boolean zoomControlsEnabled = true;
	private boolean rotateGesturesEnabled = true;
	boolean scrollGesturesEnabled = true;
	private boolean zoomGesturesEnabled = true;

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGesturesEnabled = enabled;
	}

	public void setScrollGesturesEnabled(boolean enabled) {
		scrollGesturesEnabled = enabled;
	}

	public void setZoomGesturesEnabled(boolean enabled) {
		zoomGesturesEnabled = enabled;
	}
}
