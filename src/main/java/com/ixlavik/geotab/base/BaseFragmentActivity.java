/*
 * Base for fragment activities that host a Google Map with clustered vehicle markers. It
 * implements the user-controller callbacks, OnMapReadyCallback and four ClusterManager click
 * listeners, each with an empty body. Subclasses override only what they use. Nothing here
 * registers the listeners or requests the map, so a subclass must do that itself.
 */
package com.ixlavik.geotab.base;

import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.ixlavik.geotab.controller.user.UserControllerCallback;
import com.ixlavik.geotab.model.DeviceData;
import com.ixlavik.geotab.model.DriverNameList;
import com.ixlavik.geotab.model.VehicleInfo;
import com.ixlavik.geotab.model.VehicleItem;

import java.util.Map;

public class BaseFragmentActivity extends FragmentActivity implements OnMapReadyCallback, UserControllerCallback, ClusterManager.OnClusterClickListener<VehicleItem>, ClusterManager.OnClusterInfoWindowClickListener<VehicleItem>, ClusterManager.OnClusterItemClickListener<VehicleItem>, ClusterManager.OnClusterItemInfoWindowClickListener<VehicleItem> {

	@Override
	public void httpFail() {

	}

	@Override
	public void onLoginResult(Map<String, String> result) {

	}

	@Override
	public void onListdatabase(String[] databases) {

	}

	@Override
	public void onGetOdometer(double odometer) {

	}

	@Override
	public void onGetEngine(int engineHours) {

	}

	@Override
	public void onGetVehicleAddress(Map<String, String> address) {

	}

	@Override
	public void onGetDriverName(DriverNameList driverNameList, String driverId) {

	}

	@Override
	public void onGetSystemSettings(Map<String, String> mapList) {

	}

	@Override
	public void onGetMyFleetDataResult(DeviceData myfleetData) {

	}

	@Override
	public void onGetMyFleetCoordinateData(VehicleInfo info) {

	}

	/**
	 * Empty, so nothing is drawn when the map becomes ready unless a subclass sets up the map and
	 * its cluster manager here.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {

	}

	/**
	 * Returning false leaves the cluster click unconsumed, so the map library's default marker
	 * handling still runs.
	 */
	@Override
	public boolean onClusterClick(Cluster<VehicleItem> cluster) {
		return false;
	}

	@Override
	public void onClusterInfoWindowClick(Cluster<VehicleItem> cluster) {
	}

	/**
	 * As with clusters, false lets the default single-marker behaviour, such as showing its info
	 * window, proceed.
	 */
	@Override
	public boolean onClusterItemClick(VehicleItem vehicleItem) {
		return false;
	}

	@Override
	public void onClusterItemInfoWindowClick(VehicleItem vehicleItem) {
	}
}
