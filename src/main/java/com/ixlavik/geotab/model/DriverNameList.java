/*
 * Wraps a list of DriverName values under a field named result, with a getter and a setter.
 */
package com.ixlavik.geotab.model;

import java.util.List;

public class DriverNameList {
	List<DriverName> result;
	
	public List<DriverName> getResult() {
		return result;
	}
	public void setResult(List<DriverName> result) {
		this.result = result;
	}
}
