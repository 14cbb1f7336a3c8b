/*
 * Checks the near-me tab: the location permission request, a circle around the device's fix, and a
 * vehicle list limited to that circle. It also checks that moving the radius bar redraws the
 * circle and reloads the vehicles.
 */
package com.ixlavik.geotab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.SeekBar;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.ixlavik.geotab.ui.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

public class NearMeTest extends FleetTestBase {

	@Test
	public void nearMeAsksForLocationThenShowsVehiclesInsideTheCircle() {
		simulateLocation(41.88, -87.63);
		MainActivity main = signIn();
		GoogleMap map = map(main);

		// Without permission, the tab asks for fine location and draws no circle yet.
		main.findViewById(R.id.rb_nearMe).performClick();
		assertTrue(map.getCircles().isEmpty());
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// The permission result is fed back by hand so that the activity continues as if the user
		// had allowed it.
		main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
				new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED});
		waitFor(() -> !map.getMarkers().isEmpty());
		Circle circle = map.getCircles().get(0);
		// The first circle has a radius of 5 miles in metres around the fix, and only three
		// vehicles fall inside it.
		assertEquals(5 * 1609.344, circle.getRadius(), 0.001);
		assertEquals(41.88, circle.getCenter().latitude, 0);
		assertEquals(Arrays.asList("Truck 101", "Truck 102", "Van 201"), vehiclesOnMap(main));

		SeekBar bar = (SeekBar) main.findViewById(R.id.bar);
		// Progress 140 is expected to read as 40 miles. The old circle is replaced, not added to.
		bar.setProgress(140);
		main.onStopTrackingTouch(bar);
		assertEquals("Selected radius is 40 miles", toastText());
		assertEquals(1, map.getCircles().size());
		assertEquals(40 * 1609.344, map.getCircles().get(0).getRadius(), 0.001);
		waitFor(() -> !map.getMarkers().isEmpty());
		assertEquals(Arrays.asList("Trailer 401", "Truck 101", "Truck 102", "Truck 302", "Van 201", "Van 202",
				"Van 301"), vehiclesOnMap(main));
	}
}
