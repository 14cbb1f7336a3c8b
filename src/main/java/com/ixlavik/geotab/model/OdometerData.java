package com.ixlavik.geotab.model;

/**
 * One odometer StatusData record; data is in metres.
 */
public class OdometerData {
	private double data;

	public double getData() {
		return data;
	}
}
