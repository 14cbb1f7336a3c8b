/*
 * Stand-in for the Google Maps SDK's CameraUpdateFactory (the SDK is not served here).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

	private static final float MAX_ZOOM = 21;

	public static CameraUpdate newLatLng(LatLng latLng) {
		return new CameraUpdate(latLng, Float.NaN);
	}

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(latLng, zoom);
	}

	/**
	 * The bounds' centre at the largest zoom at which they fit the width and height less the
	 * padding, a world being 256 px wide at zoom 0 (Web Mercator).
	 */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
		LatLng sw = bounds.southwest;
		LatLng ne = bounds.northeast;
		double spanX = (ne.longitude - sw.longitude) / 360;
		double spanY = mercatorY(sw.latitude) - mercatorY(ne.latitude);
		double zoomX = Math.log((width - 2 * padding) / (256 * spanX)) / Math.log(2);
		double zoomY = Math.log((height - 2 * padding) / (256 * spanY)) / Math.log(2);
		LatLng center = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
		return new CameraUpdate(center, (float) Math.min(MAX_ZOOM, Math.min(zoomX, zoomY)));
	}

	/**
	 * Latitude as a share of the world's height, 0 at the top.
	 */
	public static double mercatorY(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}
}
