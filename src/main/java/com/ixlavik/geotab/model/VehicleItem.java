/*
 * Map item for the clustering library that carries a vehicle's position, name, icon drawable id,
 * index, moving flag and type in final fields. The renderer reads mIcon as a drawable key and
 * mType to choose a cluster colour.
 */
package com.ixlavik.geotab.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class VehicleItem implements ClusterItem {
	public final int mIdx;
	public final int mType;
	public final int mIcon;
	public final String mVehicleName;
	private final LatLng mPosition;
	public final boolean isMoving;

	public VehicleItem(LatLng latLng, String name, int iconID, int idx, boolean isMoving, int type) {
		mIdx = idx;
		mPosition = latLng;
		mVehicleName = name;
		mIcon = iconID;
		this.isMoving = isMoving;
		mType = type;
	}

	@Override
	public LatLng getPosition() {
		return mPosition;
	}

	@Override
	public String getTitle() {
		// A null title leaves naming to the renderer, which sets the marker title from
		// mVehicleName.
		return null;
	}

	@Override
	public String getSnippet() {
		return null;
	}
}
