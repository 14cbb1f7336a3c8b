package com.ixlavik.geotab.model;

import java.util.List;

/**
 * Reply to Get Device.
 */
public class DeviceData {
	private List<DeviceResult> result;

	public List<DeviceResult> getResult() {
		return result;
	}
}
