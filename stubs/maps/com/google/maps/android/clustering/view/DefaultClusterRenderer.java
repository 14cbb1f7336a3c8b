/*
 * Replacement for android-maps-utils' DefaultClusterRenderer (served only as an AAR that needs the
 * real Maps SDK): it replaces its manager's markers on the map with one per group, or one per item
 * of a group that is not to be drawn as one.
 */
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DefaultClusterRenderer<T extends ClusterItem> {

	private final GoogleMap map;
	private final List<Marker> markers = new ArrayList<Marker>();

	public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
		this.map = map;
	}

	protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
		return cluster.getSize() > 1;
	}

	protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
	}

	protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
	}

	public void onClustersChanged(Set<? extends Cluster<T>> clusters) {
		for (Marker marker : markers) {
			marker.remove();
		}
		markers.clear();
		for (Cluster<T> cluster : clusters) {
			if (shouldRenderAsCluster(cluster)) {
				MarkerOptions markerOptions = new MarkerOptions().position(cluster.getPosition());
				onBeforeClusterRendered(cluster, markerOptions);
				markers.add(map.addMarker(markerOptions));
			} else {
				for (T item : cluster.getItems()) {
					MarkerOptions markerOptions = new MarkerOptions().position(item.getPosition());
					onBeforeClusterItemRendered(item, markerOptions);
					markers.add(map.addMarker(markerOptions));
				}
			}
		}
	}
}
