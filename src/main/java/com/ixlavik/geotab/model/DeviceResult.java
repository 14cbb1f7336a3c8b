package com.ixlavik.geotab.model;

/**
 * One device; DeviceStatusInfo's device reference fills only the id.
 */
public class DeviceResult {
	private String id;
	private String name;
	private String deviceType;
	private String serialNumber;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getSerialNumber() {
		return serialNumber;
	}
}
