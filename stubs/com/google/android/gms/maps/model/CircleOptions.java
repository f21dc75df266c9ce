// Stand-in for Google Maps' CircleOptions (play-services-maps as served lacks the called API): an outline the map keeps.
package com.google.android.gms.maps.model;

/**
 * The values are stored but have no getters, unlike the library's class.
 */
public class CircleOptions {

	private LatLng center;
	private double radius;
	private int strokeColor;
	private float strokeWidth;

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	public CircleOptions radius(double radius) {
		this.radius = radius;
		return this;
	}

	public CircleOptions strokeColor(int color) {
		this.strokeColor = color;
		return this;
	}

	public CircleOptions strokeWidth(float width) {
		this.strokeWidth = width;
		return this;
	}
}
