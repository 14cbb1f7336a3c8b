package com.ixlavik.geotab;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixlavik.geotab.ui.LoginActivity;
import com.ixlavik.geotab.ui.MainActivity;
import com.ixlavik.geotab.util.HttpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stubserver.StandInServer;

/**
 * Starts the stand-in server for each test and drives the app as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FleetTestBase {

	protected static final String USER = "dispatch@lakeside.example";
	protected static final String PASSWORD = "secret";
	protected static final String DATABASE = "demo_fleet";

	protected StandInServer server;

	private static final String SHIPPED_DATA = "stubs/server/data.json";

	protected String dataFile() throws IOException {
		return SHIPPED_DATA;
	}

	/** The shipped data after the given change, in a file of its own. */
	protected static String changedData(Consumer<JsonObject> change) throws IOException {
		String text = new String(Files.readAllBytes(Paths.get(SHIPPED_DATA)), StandardCharsets.UTF_8);
		JsonObject data = JsonParser.parseString(text).getAsJsonObject();
		change.accept(data);
		File file = File.createTempFile("fleet", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
		return file.getPath();
	}

	@Before
	public void startServer() throws IOException {
		server = StandInServer.start(0, dataFile());
		HttpUtil.setLOG_SERVER(server.getAddress());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds, as replies arrive from other threads. */
	protected static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	protected static LoginActivity startLogin() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/** Types the fields (the database row is shown first) and presses the login button. */
	protected static void submitLogin(LoginActivity login, String user, String password, String database) {
		((EditText) login.findViewById(R.id.et_userName)).setText(user);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.cb_showmore).performClick();
		((EditText) login.findViewById(R.id.et_database)).setText(database);
		login.findViewById(R.id.btn_login).performClick();
	}

	/** The activity that the given one started, once it has started one. */
	protected static Intent nextStarted(android.app.Activity activity) {
		List<Intent> started = new ArrayList<Intent>();
		waitFor(() -> {
			Intent intent = shadowOf(activity).getNextStartedActivity();
			return intent != null && started.add(intent);
		});
		return started.get(0);
	}

	/** Makes the given point the device's last GPS fix. */
	protected static void simulateLocation(double latitude, double longitude) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(here);
	}

	/** Signs in with the data's user and gives the intent that opens the map. */
	protected static Intent signInIntent() {
		LoginActivity login = startLogin();
		submitLogin(login, USER, PASSWORD, DATABASE);
		return nextStarted(login);
	}

	/** Signs in and opens the map that the sign-in starts, once the fleet is on it. */
	protected MainActivity signIn() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, signInIntent()).setup().get();
		waitFor(() -> !map(main).getMarkers().isEmpty());
		return main;
	}

	protected static GoogleMap map(MainActivity main) {
		GoogleMap[] map = new GoogleMap[1];
		((MapFragment) main.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(googleMap -> map[0] = googleMap);
		shadowOf(Looper.getMainLooper()).idle();
		return map[0];
	}

	/** Zooms in as far as the map goes, so that each vehicle has its own titled marker. */
	protected static List<String> vehiclesOnMap(MainActivity main) {
		GoogleMap map = map(main);
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, 21));
		List<String> names = new ArrayList<String>();
		for (Marker marker : map.getMarkers()) {
			names.add(marker.getTitle());
		}
		Collections.sort(names);
		return names;
	}

	protected static Marker marker(MainActivity main, String title) {
		for (Marker marker : map(main).getMarkers()) {
			if (title.equals(marker.getTitle())) {
				return marker;
			}
		}
		throw new AssertionError("no marker " + title);
	}

	protected static String toastText() {
		Toast toast = ShadowToast.getLatestToast();
		View view = toast == null ? null : toast.getView();
		return view == null ? ShadowToast.getTextOfLatestToast() : ((TextView) view.findViewById(R.id.text)).getText().toString();
	}

	/** A text of the info window, once the server has answered what it asks for. */
	protected static String infoText(int id) {
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		TextView text = (TextView) window.getContentView().findViewById(id);
		waitFor(() -> !"...".contentEquals(text.getText()));
		return text.getText().toString();
	}
}
