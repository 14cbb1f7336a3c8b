/*
 * Wraps the list of Engine entries under a field named result.
 */
package com.ixlavik.geotab.model;

import java.util.List;

public class EngineData {
	private List<Engine> result;

	public List<Engine> getResult() {
		return result;
	}

	public void setResult(List<Engine> result) {
		this.result = result;
	}
}
