/*
 * Shows a toast with a custom layout. The constructor inflates the toast layout, sets the body
 * text and builds a separate inner Toast with that view and duration. show() displays that inner
 * toast, not this instance.
 */
package com.ixlavik.geotab.componet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlavik.geotab.R;

public class GeoTabToast extends Toast {

	private Context context;
	private String body;
	private int time;
	private Toast toast;
	private TextView bodyText;

	public GeoTabToast(Context context, String body, int time) {
		super(context);
		this.context = context;
		this.body = body;
		this.time = time;
		init();
	}

	private void init() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.toast, null);
		// Alpha runs from 0 to 255, so 120 leaves the background a little under half opaque.
		view.getBackground().setAlpha(120);
		bodyText = view.findViewById(R.id.text);
		bodyText.setText(body);
		toast = new Toast(context);
		// The value is passed straight through, so callers should give Toast.LENGTH_SHORT or
		// Toast.LENGTH_LONG.
		toast.setDuration(time);
		toast.setView(view);
	}

	@Override
	public void show() {
		toast.show();
	}
}
