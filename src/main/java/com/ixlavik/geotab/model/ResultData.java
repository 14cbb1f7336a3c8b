package com.ixlavik.geotab.model;

/**
 * One DeviceStatusInfo. The driver stays as parsed: the string "UnknownDriverId" or a map whose
 * toString reads "{id=..., ...}".
 */
public class ResultData {
	private DeviceResult device;
	private String latitude;
	private String longitude;
	private String speed;
	private String isDriving;
	private String dateTime;
	private Object driver;

	public DeviceResult getDevice() {
		return device;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getSpeed() {
		return speed;
	}

	public String getIsDriving() {
		return isDriving;
	}

	public String getDateTime() {
		return dateTime;
	}

	public Object getDriver() {
		return driver;
	}
}
