/*
 * Stand-in for the Google Maps SDK's Circle (the SDK is not served here): one circle of a
 * GoogleMap stand-in.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
	private final List<Circle> map;
	private final CircleOptions options;

	public Circle(List<Circle> map, CircleOptions options) {
		this.map = map;
		this.options = options;
	}

	public LatLng getCenter() {
		return options.center;
	}

	public double getRadius() {
		return options.radius;
	}

	public void remove() {
		map.remove(this);
	}
}
