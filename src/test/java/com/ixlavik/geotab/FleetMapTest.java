/*
 * Drives the signed-in map screen as a user would: marker grouping, the vehicle info window,
 * directions, display toggles, reloads, logout and failure paths. Each test starts from
 * FleetTestBase.signIn, which waits until the fleet is on the map. The tests then read state back
 * through Robolectric shadows. The vehicle names, positions and values asserted here come from the
 * server's data file, so changing that file means changing these expectations.
 */
package com.ixlavik.geotab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.ixlavik.geotab.constants.DataConsts;
import com.ixlavik.geotab.ui.LoginActivity;
import com.ixlavik.geotab.ui.MainActivity;
import com.ixlavik.geotab.util.HttpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

import stubserver.StandInServer;

public class FleetMapTest extends FleetTestBase {

	@Test
	public void fleetIsShownClusteredWithTheCompanyName() {
		MainActivity main = signIn();
		assertEquals("Lakeside Haulage", ((TextView) main.findViewById(R.id.tv_fleetName)).getText().toString());
		// Framed on all eight, the two moving trucks a mile apart share one untitled badge.
		int groups = 0;
		for (Marker marker : map(main).getMarkers()) {
			// Every marker, grouped or not, must have a drawn icon bitmap.
			assertNotNull(marker.getIcon().bitmap);
			// An untitled marker stands for a group; vehicle markers carry their names.
			if (marker.getTitle() == null) {
				groups++;
			}
		}
		assertEquals(1, groups);
		// vehiclesOnMap zooms to the closest level, where each vehicle has its own marker, so all
		// eight names appear.
		assertEquals(Arrays.asList("Trailer 401", "Trailer 402", "Truck 101", "Truck 102", "Truck 302",
				"Van 201", "Van 202", "Van 301"), vehiclesOnMap(main));
	}

	@Test
	public void tappingVehicleShowsItsDetailsAndTappingGroupZoomsIn() {
		MainActivity main = signIn();
		GoogleMap map = map(main);
		// The untitled marker is the only group, as the first test checks.
		Marker group = null;
		for (Marker marker : map.getMarkers()) {
			if (marker.getTitle() == null) {
				group = marker;
			}
		}
		float zoom = map.getCameraPosition().zoom;
		// Clicking a group is handled (true) and raises the zoom by exactly one level.
		assertTrue(main.onMarkerClick(group));
		assertEquals(zoom + 1, map.getCameraPosition().zoom, 0.001);

		// Zooms fully in so that Truck 101 has a marker of its own to click.
		vehiclesOnMap(main);
		assertTrue(main.onMarkerClick(marker(main, "Truck 101")));
		// infoText waits for each field to leave its "..." placeholder, since some fields fill in
		// only after the server answers.
		assertEquals("Truck 101", infoText(R.id.tv_name));
		assertEquals("G900001001", infoText(R.id.tv_vin));
		assertEquals("49 mph", infoText(R.id.tv_speed));
		assertEquals("233 S Wacker Dr", infoText(R.id.tv_address));
		// Engine hours arrive whole from getEngine, and the odometer arrives in miles from
		// getOdometer, shown here to one decimal.
		assertEquals("200 h", infoText(R.id.tv_engine));
		assertEquals("124.3 mile", infoText(R.id.tv_odometer));
		// The driver reads as first and last name, with the driver id in brackets.
		assertEquals("Alice Smith (d1)", infoText(R.id.tv_driver));
	}

	@Test
	public void directionsStartTheMapsAppFromMyLocation() {
		// Permission is granted up front, so the direction click gets as far as the location
		// check.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		MainActivity main = signIn();
		vehiclesOnMap(main);
		main.onMarkerClick(marker(main, "Van 202"));
		TextView direction = (TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.direction);
		// With permission but no GPS fix yet, the click only shows a toast and starts nothing.
		direction.performClick();
		assertEquals("Location Failure", toastText());
		assertNull(shadowOf(main).getNextStartedActivity());

		// Once a fix exists, the intent goes to the Maps app with the fix as the start and Van
		// 202's position as the destination.
		simulateLocation(41.88, -87.63);
		direction.performClick();
		Intent maps = shadowOf(main).getNextStartedActivity();
		assertEquals("com.google.android.apps.maps", maps.getComponent().getPackageName());
		assertTrue(maps.getDataString(), maps.getDataString().endsWith("saddr=41.88,-87.63&daddr=42.05,-87.9"));
	}

	@Test
	public void mapTypeAndLegendFollowTheirCheckBoxes() {
		MainActivity main = signIn();
		// Each click toggles between the hybrid and normal map types; the legend button likewise
		// opens and closes its popup.
		main.findViewById(R.id.cb_mapType).performClick();
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, map(main).getMapType());
		main.findViewById(R.id.cb_mapType).performClick();
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, map(main).getMapType());

		main.findViewById(R.id.legend).performClick();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		main.findViewById(R.id.legend).performClick();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void refreshReloadsAndKeepsTheSearchTabAndKeyword() {
		MainActivity main = signIn();
		main.findViewById(R.id.rb_search).performClick();
		AutoCompleteTextView keyword = (AutoCompleteTextView) main.findViewById(R.id.et_keyword);
		keyword.setText("van");
		// Suggestions are filtered asynchronously, so the test waits for the three vans before it
		// searches.
		waitFor(() -> keyword.getAdapter().getCount() == 3);
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

		GoogleMap map = map(main);
		View refresh = main.findViewById(R.id.refresh);
		refresh.performClick();
		// Refresh clears the map at once, before any new data arrives.
		assertTrue(map.getMarkers().isEmpty());
		// Waits until the reload has re-enabled the button and the suggestions are back. The extra
		// 100 ms lets delayed main-thread work run before the tab and keyword are checked.
		waitFor(() -> refresh.isEnabled() && keyword.getAdapter().getCount() == 3);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(((RadioButton) main.findViewById(R.id.rb_search)).isChecked());
		assertEquals("van", keyword.getText().toString());
		// The search is applied again, so only the vans are on the map.
		assertEquals(Arrays.asList("Van 201", "Van 202", "Van 301"), vehiclesOnMap(main));
	}

	/** MainActivity reads System.currentTimeMillis, which Robolectric's clock drives once instrumented. */
	@Test
	@Config(instrumentedPackages = "com.ixlavik.geotab.ui")
	public void resumeAfterMoreThanAnHourRefreshes() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, signInIntent());
		MainActivity main = controller.setup().get();
		GoogleMap map = map(main);
		waitFor(() -> !map.getMarkers().isEmpty());
		// Pausing and then moving the clock two hours on makes the data stale by the time of the
		// resume.
		controller.pause();
		ShadowSystemClock.advanceBy(Duration.ofHours(2));
		controller.resume();
		assertEquals("Refreshing the latest data for you", toastText());
		// Markers are cleared as the refresh starts and come back when it completes.
		assertTrue(map.getMarkers().isEmpty());
		waitFor(() -> !map.getMarkers().isEmpty());
	}

	@Test
	public void logoutAsksFirstThenForgetsTheUser() {
		MainActivity main = signIn();
		// The back icon asks first: cancel dismisses the dialog and leaves the activity running.
		main.findViewById(R.id.iv_back).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(main.isFinishing());

		// The back key shows the dialog titled with home_back_msg. Confirm returns to
		// LoginActivity and writes isRemeber as false, which the check's default of true proves
		// was stored.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.home_back_msg),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertFalse(main.getSharedPreferences(DataConsts.SP_USERINFO, 0).getBoolean("isRemeber", true));
	}

	@Test
	public void failedFleetRequestLeadsBackToSignIn() {
		Intent mainIntent = signInIntent();
		// Stopping the server after sign-in makes the map screen's requests fail.
		server.stop();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
		// A dialog with confirm but no cancel button is the failure notice, not the logout
		// question.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.confirm) != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.cancel) == null);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void vehicleWithoutIdAsksOnceWhetherToLogOut() throws IOException {
		server.stop();
		// Vehicle index 7 loses its id. The server field is reassigned so that stopServer shuts
		// this one down, and HttpUtil is pointed at it because it still holds the stopped server's
		// address.
		server = StandInServer.start(0, changedData(data -> data.getAsJsonArray("vehicles").get(7).getAsJsonObject().remove("id")));
		HttpUtil.setLOG_SERVER(server.getAddress());
		MainActivity main = signIn();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(main.getString(R.string.home_back_msg),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
		// After cancel no dialog is left showing, so no second copy of the question stays open.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
	}
}
