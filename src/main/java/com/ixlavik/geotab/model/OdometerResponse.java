/*
 * Carries a result list of OdometerData entries, read and replaced through its accessors.
 */
package com.ixlavik.geotab.model;

import java.util.List;

public class OdometerResponse {
	private List<OdometerData> result;

	public List<OdometerData> getResult() {
		return result;
	}

	public void setResult(List<OdometerData> result) {
		this.result = result;
	}
}
