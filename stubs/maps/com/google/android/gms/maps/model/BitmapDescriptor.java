/*
 * Stand-in for the Google Maps SDK's BitmapDescriptor (the SDK is not served here): the image a
 * marker shows.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
	public final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
