// Stand-in for Google Maps' Marker (play-services-maps as served lacks the called API): a marker the map keeps.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public class Marker {

	/** Size in pixels of a marker drawn without an image. */
	private static final int DEFAULT_SIZE = 48;

	private final LatLng position;
	private final BitmapDescriptor icon;
	private final float anchorU;
	private final float anchorV;
	private final GoogleMap map;

	public Marker(MarkerOptions options, GoogleMap map) {
		this.position = options.position;
		this.icon = options.icon;
		this.anchorU = options.anchorU;
		this.anchorV = options.anchorV;
		this.map = map;
	}

	public LatLng getPosition() {
		return position;
	}

	public void remove() {
		map.removeMarker(this);
	}

	public void showInfoWindow() {
		map.showInfoWindow(this);
	}

	/**
	 * Whether a tap dx, dy pixels away from the marker's anchored point falls on its image.
	 */
	public boolean isTappedAt(float dx, float dy) {
		int width = icon != null && icon.bitmap != null ? icon.bitmap.getWidth() : DEFAULT_SIZE;
		int height = icon != null && icon.bitmap != null ? icon.bitmap.getHeight() : DEFAULT_SIZE;
		// With the default anchor 0.5, 1 and no image, a tap hits for dx from -24 to 24 and dy
		// from -48 to 0.
		float left = -anchorU * width;
		float top = -anchorV * height;
		return dx >= left && dx < left + width && dy >= top && dy < top + height;
	}
}
