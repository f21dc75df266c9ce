// Stand-in for Google Maps' PolygonOptions (play-services-maps as served lacks the called API): an outline the map keeps.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The points and stroke are stored but have no getters, unlike the library's class.
 */
public class PolygonOptions {

	private final List<LatLng> points = new ArrayList<LatLng>();
	private int strokeColor;
	private float strokeWidth;

	public PolygonOptions add(LatLng point) {
		points.add(point);
		return this;
	}

	public PolygonOptions strokeColor(int color) {
		this.strokeColor = color;
		return this;
	}

	public PolygonOptions strokeWidth(float width) {
		this.strokeWidth = width;
		return this;
	}
}
