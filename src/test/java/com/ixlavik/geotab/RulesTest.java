/*
 * Robolectric tests that pin down rules of the app's helpers: keyword matching, reading GPS time
 * strings, great-circle distance, the vehicle search adapter's filter, and the JSON bodies
 * RequestParamsManager builds. The adapter tests run its filter off the main thread and wait on a
 * flag through FleetTestBase.waitFor. The request test must first store a signed-in user in the
 * user-info preferences and a session id on GeoApplication, because the bodies after login carry
 * those values.
 */
package com.ixlavik.geotab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.ixlavik.geotab.adapter.VehicleSearchAdapter;
import com.ixlavik.geotab.constants.DataConsts;
import com.ixlavik.geotab.manager.GeoTabLocationManager;
import com.ixlavik.geotab.manager.RequestParamsManager;
import com.ixlavik.geotab.util.Utils;

import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void matchFindsPartsAndEveryWordOfTheSearch() {
		// Matching ignores case and surrounding spaces, and a word may be a part of the name, as
		// "TRUCK" is of "Truck 101".
		assertTrue(Utils.match("Truck 101", " TRUCK "));
		// Word order is free, but each word must occur: "alice jones" fails on "Alice Smith"
		// because "jones" is missing.
		assertTrue(Utils.match("Alice Smith (d1)", "smith alice"));
		assertFalse(Utils.match("Alice Smith", "alice jones"));
		// A one-letter first word is skipped wherever it recurs.
		assertTrue(Utils.match("Bob Jones", "a jones a"));
		// Empty text never matches, and a null search returns false instead of throwing.
		assertFalse(Utils.match("", "a"));
		assertFalse(Utils.match("Van", null));
	}

	@Test
	public void gpsTimeIsReadAsUtcWithItsMilliseconds() {
		// The string has no zone, yet it is read as UTC, and the milliseconds are kept when
		// present and taken as zero when absent.
		assertEquals(Instant.parse("2026-12-17T09:30:15.250Z").toEpochMilli(),
				Utils.getStringToCal("2026-12-17T09:30:15.250").getTime());
		assertEquals(Instant.parse("2026-12-17T09:30:15Z").toEpochMilli(),
				Utils.getStringToCal("2026-12-17T09:30:15").getTime());
	}

	@Test
	public void distanceIsGreatCircleMiles() {
		GeoTabLocationManager manager = new GeoTabLocationManager(RuntimeEnvironment.getApplication());
		// One degree of latitude along a meridian comes out near 69.2, so the result is in miles;
		// the same point gives exactly 0.
		assertEquals(69.2, manager.getDistance(41.0, -87.0, 42.0, -87.0), 0.1);
		assertEquals(0, manager.getDistance(41.0, -87.0, 41.0, -87.0), 0);
		// From 179.5 to -179.5 is one degree across the 180th meridian, the same as from 0 to 1 at
		// the equator, so longitude wraps.
		assertEquals(manager.getDistance(0, 179.5, 0, -179.5), manager.getDistance(0, 0, 0, 1), 1e-9);
	}

	private static Map<String, String> vehicle(String name, String driverID, String driverName) {
		Map<String, String> vehicle = new HashMap<String, String>();
		vehicle.put("name", name);
		vehicle.put("driverID", driverID);
		vehicle.put("driverName", driverName);
		return vehicle;
	}

	/**
	 * The one-element array lets the completion lambda set a flag the waiting loop can see. Each
	 * row is the text of the TextView that getView builds with no view to reuse.
	 */
	private static List<String> filter(VehicleSearchAdapter adapter, String keyword) {
		boolean[] done = new boolean[1];
		adapter.getFilter().filter(keyword, count -> done[0] = true);
		FleetTestBase.waitFor(() -> done[0]);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(((TextView) adapter.getView(i, null, null)).getText().toString());
		}
		return rows;
	}

	@Test
	public void suggestionsMatchNameDriverIdAndDriverNameAndKeepTheirIndices() {
		List<Map<String, String>> vehicles = Arrays.asList(vehicle("Truck 101", "d1", "Alice Smith"),
				vehicle("Van 201", "", null), vehicle("Truck 302", "b7", "Bob Jones"));
		VehicleSearchAdapter adapter = new VehicleSearchAdapter(vehicles, RuntimeEnvironment.getApplication(), null);
		// A row shows "name/driverID". In numbers, each row keeps the index of its vehicle in the
		// list given to the adapter, here 0 and 2.
		assertEquals(Arrays.asList("Truck 101/d1", "Truck 302/b7"), filter(adapter, "truck"));
		assertEquals(Arrays.asList(0, 2), adapter.numbers);
		// A vehicle with an empty driver id shows its name alone.
		assertEquals(Arrays.asList("Van 201"), filter(adapter, "van"));
		assertEquals(Arrays.asList(1), adapter.numbers);
		// A search in the "driver name (id)" form finds the vehicle, with or without a space
		// before the parenthesis, and with only part of the name.
		assertEquals(Arrays.asList("Truck 302/b7"), filter(adapter, "Bob Jones(b7)"));
		assertEquals(Arrays.asList("Truck 101/d1"), filter(adapter, "smith (d1)"));
		assertEquals(Arrays.asList(), filter(adapter, "zzz"));
		// Picking a suggestion puts only the vehicle's name into the text box.
		assertEquals("Van 201", adapter.getFilter().convertResultToString(vehicles.get(1)));
	}

	private static JSONObject body(org.apache.http.HttpEntity entity) throws Exception {
		return new JSONObject(EntityUtils.toString(entity));
	}

	@Test
	public void requestBodiesCarryTheSignedInUserAndTheirSearch() throws Exception {
		GeoApplication app = GeoApplication.instance;
		// commit writes synchronously, so the database and user name are stored before the manager
		// builds its bodies.
		app.getSharedPreferences(DataConsts.SP_USERINFO, 0).edit().putString("database", "demo_fleet")
				.putString("username", "dispatch@lakeside.example").commit();
		app.setSessionid("s1");
		RequestParamsManager manager = new RequestParamsManager();

		JSONObject login = body(manager.getLogRequestParams("u", "p", "db")).getJSONObject("params");
		assertEquals("db", login.getString("database"));
		// The login body uses the arguments it is given, not the stored user, and carries no
		// credentials.
		assertFalse(login.has("credentials"));

		JSONObject fleet = body(manager.getMyFleetDataRequestParams());
		assertEquals("Get", fleet.getString("method"));
		assertEquals("Device", fleet.getJSONObject("params").getString("typeName"));
		JSONObject credentials = fleet.getJSONObject("params").getJSONObject("credentials");
		assertEquals("demo_fleet", credentials.getString("database"));
		assertEquals("dispatch@lakeside.example", credentials.getString("userName"));
		assertEquals("s1", credentials.getString("sessionId"));

		JSONObject address = body(manager.getVehicleAddressRequstParams("43.65", "-79.38", "b1")).getJSONObject("params");
		// Latitude and longitude strings become the numbers y and x, in that swapped order.
		assertEquals(-79.38, address.getJSONArray("coordinates").getJSONObject(0).getDouble("x"), 0);
		assertEquals(43.65, address.getJSONArray("coordinates").getJSONObject(0).getDouble("y"), 0);
		// A latitude that is not a number gives an empty JSON object as the body rather than an
		// exception.
		assertEquals("{}", EntityUtils.toString(manager.getVehicleAddressRequstParams("north", "-79.38", "b1")));

		JSONObject odometer = body(manager.getOdometerRequestParams("b1", "2025-01-01T00:00:00.000Z"))
				.getJSONObject("params").getJSONObject("search");
		assertEquals("b1", odometer.getJSONObject("deviceSearch").getString("id"));
		// The single date given is used for both ends of the range.
		assertEquals(odometer.getString("fromDate"), odometer.getString("toDate"));
		assertEquals("DiagnosticOdometerAdjustmentId", odometer.getJSONObject("diagnosticSearch").getString("id"));
		assertEquals("DiagnosticEngineHoursAdjustmentId", body(manager.getEngineParams("b1", "2025-01-01"))
				.getJSONObject("params").getJSONObject("search").getJSONObject("diagnosticSearch").getString("id"));
		// The driver-name request asks only for users marked as drivers.
		assertTrue(body(manager.getDriverNameParams()).getJSONObject("params").getJSONObject("search").getBoolean("isDriver"));
	}
}
