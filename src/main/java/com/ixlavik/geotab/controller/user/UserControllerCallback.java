/*
 * Receives every outcome of UserController: httpFail for transport failures or unreadable replies,
 * and one method per request. onLoginResult gets null on an error reply, and onListdatabase gets
 * null when the list can't be had.
 */
package com.ixlavik.geotab.controller.user;

import com.ixlavik.geotab.model.DeviceData;
import com.ixlavik.geotab.model.DriverNameList;
import com.ixlavik.geotab.model.VehicleInfo;

import java.util.Map;

public interface UserControllerCallback {
	void httpFail();

	void onLoginResult(Map<String, String> result);

	void onListdatabase(String[] databases);

	void onGetOdometer(double odometer);

	void onGetEngine(int engineHours);

	void onGetVehicleAddress(Map<String, String> address);

	void onGetDriverName(DriverNameList driverNameList, String driverId);

	void onGetSystemSettings(Map<String, String> mapList);

	void onGetMyFleetDataResult(DeviceData myfleetData);

	void onGetMyFleetCoordinateData(VehicleInfo info);
}
