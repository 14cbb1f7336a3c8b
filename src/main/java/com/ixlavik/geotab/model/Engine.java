package com.ixlavik.geotab.model;

/**
 * One engine-hours StatusData record; data is in seconds.
 */
public class Engine {
	private double data;

	public double getData() {
		return data;
	}
}
