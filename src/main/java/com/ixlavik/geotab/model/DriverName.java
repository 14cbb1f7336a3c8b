/*
 * Gson fills these three fields by name from one JSON object; absent fields stay null.
 */
package com.ixlavik.geotab.model;

public class DriverName {
	private String id;
	private String firstName;
	private String lastName;

	public String getId() {
		return id;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}
}
