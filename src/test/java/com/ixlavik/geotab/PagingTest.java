/*
 * Checks that a fleet too large for one screen is split into pages of 300 markers, with the group
 * buttons stepping forward and back. The paging is checked for the whole fleet and for the
 * vehicles inside the near-me circle. The page label reads current/total.
 */
package com.ixlavik.geotab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixlavik.geotab.ui.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.List;

public class PagingTest extends FleetTestBase {

	/** The shipped data with its eight vehicles copied to 650, each with its own id, name and place. */
	@Override
	protected String dataFile() throws IOException {
		// Copy i takes vehicle i % 8 and latitude 41 + i * 0.001, so P0 sits at 41.000 and P649 at
		// 41.649, and no two copies share a position.
		return changedData(data -> {
			JsonArray vehicles = data.getAsJsonArray("vehicles");
			JsonArray many = new JsonArray();
			for (int i = 0; i < 650; i++) {
				JsonObject vehicle = vehicles.get(i % vehicles.size()).getAsJsonObject().deepCopy();
				vehicle.addProperty("id", "p" + i);
				vehicle.addProperty("name", "P" + i);
				vehicle.addProperty("latitude", 41 + i * 0.001);
				many.add(vehicle);
			}
			data.add("vehicles", many);
		});
	}

	private static String page(MainActivity main) {
		return ((TextView) main.findViewById(R.id.groupPage)).getText().toString();
	}

	private static void assertPage(MainActivity main, String label, int size, String first) {
		assertEquals(label, page(main));
		// vehiclesOnMap zooms fully in, so the count is the number of vehicle markers on the
		// current page.
		List<String> vehicles = vehiclesOnMap(main);
		assertEquals(size, vehicles.size());
		assertTrue(vehicles.contains(first));
	}

	@Test
	public void nextAndPreviousPageThroughThreeHundredAtATime() {
		MainActivity main = signIn();
		assertEquals(View.VISIBLE, main.findViewById(R.id.group).getVisibility());
		assertPage(main, "1/3", 300, "P0");
		// group steps forward and group1 steps back; neither goes past the first or last page.
		View next = main.findViewById(R.id.group);
		View previous = main.findViewById(R.id.group1);
		previous.performClick();
		assertPage(main, "1/3", 300, "P0");
		next.performClick();
		assertPage(main, "2/3", 300, "P300");
		next.performClick();
		// 650 = 300 + 300 + 50, so page three holds P600 to P649.
		assertPage(main, "3/3", 50, "P600");
		next.performClick();
		assertPage(main, "3/3", 50, "P649");
		previous.performClick();
		// Going back shows full pages again: P300 to P599, then P0 to P299.
		assertPage(main, "2/3", 300, "P599");
		previous.performClick();
		assertPage(main, "1/3", 300, "P299");
	}

	@Test
	public void nearMeWithMoreThanThreeHundredInsideTheCirclePagesThem() {
		simulateLocation(41.3, -87.65);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		MainActivity main = signIn();
		main.findViewById(R.id.rb_nearMe).performClick();
		waitFor(() -> !map(main).getMarkers().isEmpty());

		// 40 miles hold all but the 81 copies of the vehicle far to the west: 569, in two pages.
		SeekBar bar = (SeekBar) main.findViewById(R.id.bar);
		bar.setProgress(140);
		main.onStopTrackingTouch(bar);
		waitFor(() -> "1/2".equals(page(main)));
		assertEquals(View.VISIBLE, main.findViewById(R.id.group).getVisibility());
		assertPage(main, "1/2", 300, "P0");
		// Next shows the following vehicles, each under its own name.
		main.findViewById(R.id.group).performClick();
		// 569 − 300 leaves 269 on the second page.
		assertPage(main, "2/2", 269, "P649");
	}
}
