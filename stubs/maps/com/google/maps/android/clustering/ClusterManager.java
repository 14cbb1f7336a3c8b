/*
 * Replacement for android-maps-utils' ClusterManager (served only as an AAR that needs the real
 * Maps SDK): it groups its items by nearness at the camera's zoom and hands the groups to its
 * renderer, again whenever the camera comes to rest.
 */
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener {

	/**
	 * Items closer than this many screen pixels, across and down, join one group.
	 */
	private static final double CLUSTER_SPAN_PX = 100;

	private final GoogleMap map;
	private final List<T> items = new ArrayList<T>();
	private DefaultClusterRenderer<T> renderer;

	public ClusterManager(Context context, GoogleMap map) {
		this.map = map;
	}

	public void setRenderer(DefaultClusterRenderer<T> renderer) {
		this.renderer = renderer;
	}

	public void addItem(T item) {
		items.add(item);
	}

	public void clearItems() {
		items.clear();
	}

	/**
	 * Each item joins the first group whose first item lies within the span of it, at the zoom
	 * the camera has now, or starts a group of its own.
	 */
	public void cluster() {
		double span = CLUSTER_SPAN_PX / (256 * Math.pow(2, map.getCameraPosition().zoom));
		List<Cluster<T>> clusters = new ArrayList<Cluster<T>>();
		for (T item : items) {
			Cluster<T> near = null;
			LatLng position = item.getPosition();
			for (Cluster<T> cluster : clusters) {
				if (Math.abs(x(cluster.getPosition()) - x(position)) <= span
						&& Math.abs(y(cluster.getPosition()) - y(position)) <= span) {
					near = cluster;
					break;
				}
			}
			if (near == null) {
				near = new Cluster<T>(position);
				clusters.add(near);
			}
			near.items.add(item);
		}
		renderer.onClustersChanged(new HashSet<Cluster<T>>(clusters));
	}

	private static double x(LatLng position) {
		return position.longitude / 360;
	}

	private static double y(LatLng position) {
		return CameraUpdateFactory.mercatorY(position.latitude);
	}

	@Override
	public void onCameraIdle() {
		cluster();
	}

	/**
	 * Marker taps reach the map's own OnMarkerClickListener, which this app sets to its activity,
	 * so the four listeners below are never called here.
	 */
	public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
	}

	public void setOnClusterInfoWindowClickListener(OnClusterInfoWindowClickListener<T> listener) {
	}

	public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
	}

	public void setOnClusterItemInfoWindowClickListener(OnClusterItemInfoWindowClickListener<T> listener) {
	}

	public interface OnClusterClickListener<T extends ClusterItem> {
		boolean onClusterClick(Cluster<T> cluster);
	}

	public interface OnClusterInfoWindowClickListener<T extends ClusterItem> {
		void onClusterInfoWindowClick(Cluster<T> cluster);
	}

	public interface OnClusterItemClickListener<T extends ClusterItem> {
		boolean onClusterItemClick(T item);
	}

	public interface OnClusterItemInfoWindowClickListener<T extends ClusterItem> {
		void onClusterItemInfoWindowClick(T item);
	}
}
