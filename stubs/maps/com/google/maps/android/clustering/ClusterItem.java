/*
 * Replacement for android-maps-utils' ClusterItem (served only as an AAR that needs the real Maps
 * SDK): the members this app uses.
 */
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
	LatLng getPosition();

	String getTitle();

	String getSnippet();
}
