/*
 * Replacement for android-maps-utils' Cluster (served only as an AAR that needs the real Maps
 * SDK): items grouped around the position of the first of them.
 */
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Cluster<T extends ClusterItem> {
	private final LatLng position;
	final List<T> items = new ArrayList<T>();

	Cluster(LatLng position) {
		this.position = position;
	}

	public LatLng getPosition() {
		return position;
	}

	public Collection<T> getItems() {
		return items;
	}

	public int getSize() {
		return items.size();
	}
}
