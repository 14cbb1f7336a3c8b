/*
 * Requests a screen can make of the server. Each answer arrives later through
 * UserControllerCallback rather than as a return value, and cancleRequest cancels the ones still
 * pending.
 */
package com.ixlavik.geotab.controller.user;

import android.content.Context;

public interface UserControllerInterface {
	void login(Context context, String user, String pwd, String database, String server);

	void listdatabase();

	void getDriverName(Context context, String driverId);

	void getSystemSettings(Context context);

	void getMyFleetCoordinateData(Context context);

	void getMyFleetData(Context context);

	void getVehicleAddress(Context context, String lat, String lng, String id);

	void getEngine(Context context, String id, String date);

	void getOdometer(Context context, String id, String date);

	void cancleRequest();
}
