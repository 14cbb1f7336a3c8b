/*
 * Gson fills result by field name, one ResultData per vehicle status.
 */
package com.ixlavik.geotab.model;

import java.util.List;

/**
 * Reply to Get DeviceStatusInfo.
 */
public class VehicleInfo {
	private List<ResultData> result;

	public List<ResultData> getResult() {
		return result;
	}
}
