/*
 * Gives activities an empty implementation of each UserControllerCallback method. A subclass
 * overrides only the results it cares about, and the rest are ignored. onCreate only passes the
 * call on to Activity.
 */
package com.ixlavik.geotab.base;

import android.app.Activity;
import android.os.Bundle;

import com.ixlavik.geotab.controller.user.UserControllerCallback;
import com.ixlavik.geotab.model.DeviceData;
import com.ixlavik.geotab.model.DriverNameList;
import com.ixlavik.geotab.model.VehicleInfo;

import java.util.Map;

public class BaseActivity extends Activity implements UserControllerCallback {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Empty by default, so a failed request has no visible effect unless a subclass overrides
	 * this.
	 */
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

	/**
	 * The driver ID is passed alongside the list, so an override can tell which request this
	 * result answers.
	 */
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

}
