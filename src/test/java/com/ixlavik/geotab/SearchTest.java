/*
 * UI tests of MainActivity's search panel after signIn from FleetTestBase, run against the fleet
 * the test data serves. They type into the keyword box, pick suggestions, press the search button
 * or the keyboard's search action, and answer the voice recognizer. Each step checks which
 * vehicles the map shows, the info panel, or the toast.
 */
package com.ixlavik.geotab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;

import com.ixlavik.geotab.adapter.VehicleSearchAdapter;
import com.ixlavik.geotab.ui.MainActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchTest extends FleetTestBase {

	/**
	 * The names the map shows after a keyboard or voice search that finds nothing.
	 */
	private static final List<String> WHOLE_FLEET = Arrays.asList("Trailer 401", "Trailer 402", "Truck 101",
			"Truck 102", "Truck 302", "Van 201", "Van 202", "Van 301");

	/**
	 * Setting the text starts the adapter's filter asynchronously, so the helper waits until the
	 * suggestion count reaches the expected number.
	 */
	private static VehicleSearchAdapter typeKeyword(AutoCompleteTextView keyword, String text, int matches) {
		keyword.setText(text);
		VehicleSearchAdapter adapter = (VehicleSearchAdapter) keyword.getAdapter();
		waitFor(() -> adapter.getCount() == matches);
		return adapter;
	}

	@Test
	public void searchShowsMatchesAndPickedSuggestion() {
		MainActivity main = signIn();
		main.findViewById(R.id.rb_search).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_searchLayout).getVisibility());
		main.findViewById(R.id.btn_search).performClick();
		// Searching with an empty keyword only shows the not_input toast.
		assertEquals(main.getString(R.string.not_input), toastText());

		AutoCompleteTextView keyword = (AutoCompleteTextView) main.findViewById(R.id.et_keyword);
		typeKeyword(keyword, "truck", 3);
		// The keyboard's search action puts every match on the map.
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(Arrays.asList("Truck 101", "Truck 102", "Truck 302"), vehiclesOnMap(main));

		VehicleSearchAdapter adapter = typeKeyword(keyword, "van 2", 2);
		// For "van 2" the suggestions are Van 201 and Van 202, so position 1 picks Van 202. The
		// map and the info panel then show that vehicle alone, and pressing search again keeps it.
		keyword.getOnItemClickListener().onItemClick(null, null, 1, 1);
		assertEquals(Arrays.asList("Van 202"), vehiclesOnMap(main));
		assertEquals("Van 202", infoText(R.id.tv_name));
		main.findViewById(R.id.btn_search).performClick();
		assertEquals(Arrays.asList("Van 202"), vehiclesOnMap(main));

		typeKeyword(keyword, "zzz", 0);
		// With no match, the button shows the no_vehicle toast, while the keyboard action goes
		// back to the whole fleet.
		main.findViewById(R.id.btn_search).performClick();
		assertEquals(main.getString(R.string.no_vehicle), toastText());
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(WHOLE_FLEET, vehiclesOnMap(main));
	}

	/** Presses the voice button until the customers list has arrived, then answers the recognizer. */
	private static void speak(MainActivity main, String words) {
		// The array lets the polling lambda hand the started intent back.
		Intent[] request = new Intent[1];
		waitFor(() -> {
			main.findViewById(R.id.btn_voice).performClick();
			request[0] = shadowOf(main).getNextStartedActivity();
			return request[0] != null;
		});
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request[0].getAction());
		ArrayList<String> results = new ArrayList<String>(Arrays.asList(words));
		shadowOf(main).receiveResult(request[0], Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, results));
	}

	@Test
	public void voiceSearchFiltersLikeSearch() {
		MainActivity main = signIn();
		main.findViewById(R.id.rb_search).performClick();
		speak(main, "van");
		// Spoken words filter as typed ones do, and a full name leaves one vehicle with its info
		// shown.
		assertEquals(Arrays.asList("Van 201", "Van 202", "Van 301"), vehiclesOnMap(main));
		speak(main, "Trailer 402");
		assertEquals(Arrays.asList("Trailer 402"), vehiclesOnMap(main));
		assertEquals("Trailer 402", infoText(R.id.tv_name));
		speak(main, "zzz");
		assertEquals(main.getString(R.string.no_vehicle), toastText());
		assertEquals(WHOLE_FLEET, vehiclesOnMap(main));
	}
}
