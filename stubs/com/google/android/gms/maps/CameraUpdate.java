// Stand-in for Google Maps' CameraUpdate (play-services-maps as served lacks the called API): a camera move to apply.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdate {

	private final CameraPosition position;
	private final LatLngBounds bounds;
	private final int width;
	private final int height;
	private final int padding;

	CameraUpdate(CameraPosition position) {
		this(position, null, 0, 0, 0);
	}

	/**
	 * A width and height of 0 fit the bounds into the map's own view.
	 */
	CameraUpdate(LatLngBounds bounds, int width, int height, int padding) {
		this(null, bounds, width, height, padding);
	}

	private CameraUpdate(CameraPosition position, LatLngBounds bounds, int width, int height, int padding) {
		this.position = position;
		this.bounds = bounds;
		this.width = width;
		this.height = height;
		this.padding = padding;
	}

	/**
	 * The position this update moves a map to whose view measures viewWidth x viewHeight. Bounds
	 * with no size of their own throw IllegalStateException while the view has no size yet.
	 */
	CameraPosition resolve(int viewWidth, int viewHeight, float density, float tilt) {
		if (position != null) {
			return position;
		}
		int w = width > 0 ? width : viewWidth;
		int h = height > 0 ? height : viewHeight;
		if (w <= 0 || h <= 0) {
			throw new IllegalStateException("Map size can't be 0: the map view has not been laid out yet");
		}
		double west = GoogleMap.worldX(bounds.southwest.longitude);
		double east = GoogleMap.worldX(bounds.northeast.longitude);
		if (east < west) {
			east += 1;
		}
		double north = GoogleMap.worldY(bounds.northeast.latitude);
		double south = GoogleMap.worldY(bounds.southwest.latitude);
		double scale = Math.min((w - 2 * padding) / (east - west), (h - 2 * padding) / (south - north));
		float zoom = (float) (Math.log(scale / (GoogleMap.TILE_SIZE * density)) / Math.log(2));
		LatLng center = new LatLng(GoogleMap.latitudeOf((north + south) / 2), GoogleMap.longitudeOf((west + east) / 2));
		return new CameraPosition(center, zoom, tilt);
	}
}
