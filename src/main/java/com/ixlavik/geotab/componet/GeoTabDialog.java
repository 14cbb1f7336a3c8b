/*
 * Builds a custom-styled confirmation dialog with either one or two buttons. The constructor
 * chosen fixes the button count, and onCreate calls init to inflate the matching layout. init
 * fills in the title and button texts and sizes the window. Button taps go through one inner
 * listener class, which maps the view ID to doConfirm or doCancel on the ClickListenerInterface.
 * The interface is given through setClicklistener and must be set before any button can be tapped.
 */
package com.ixlavik.geotab.componet;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixlavik.geotab.R;

public class GeoTabDialog extends Dialog {

	/**
	 * Each dialog keeps its own, so building another dialog before this one's onCreate does not
	 * change which layout this one inflates.
	 */
	private int BUTTON_NUMBER;
	/**
	 * No null check guards this in onClick, so a tap before setClicklistener has been called
	 * throws.
	 */
	private ClickListenerInterface clickListenerInterface;
	private Context context;
	private String title;
	/**
	 * Only set by the four-argument constructor; single-button dialogs leave it null and never
	 * read it.
	 */
	private String cacelButtonText;
	private String confirmButtonText;

	/**
	 * Selects the dialog layout in init: TWO_BUTTON uses dialog, ONE_BUTTON uses dialog_one.
	 */
	private static final int TWO_BUTTON = 0;
	private static final int ONE_BUTTON = 1;

	public GeoTabDialog(Context context, String title, String confirm, String cancel) {
		super(context, R.style.Theme_dialog);
		this.context = context;
		this.title = title;
		this.confirmButtonText = confirm;
		this.cacelButtonText = cancel;
		BUTTON_NUMBER = TWO_BUTTON;
	}

	public GeoTabDialog(Context context, String title, String confirm) {
		super(context, R.style.Theme_dialog);
		this.context = context;
		this.title = title;
		this.confirmButtonText = confirm;
		BUTTON_NUMBER = ONE_BUTTON;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init needs the dialog's window to exist, which it does once super.onCreate has run.
		init();
	}

	public void init() {
		View view;
		LayoutInflater inflater = LayoutInflater.from(context);
		if (BUTTON_NUMBER == TWO_BUTTON) {
			view = inflater.inflate(R.layout.dialog, null);
		} else {
			view = inflater.inflate(R.layout.dialog_one, null);
		}
		this.setContentView(view);
		TextView menuTitle = view.findViewById(R.id.title);
		TextView confirm = view.findViewById(R.id.confirm);
		// The cancel view is looked up and wired only for two-button dialogs.
		if (BUTTON_NUMBER == TWO_BUTTON) {
			TextView cancel = view.findViewById(R.id.cancel);
			cancel.setText(cacelButtonText);
			cancel.setOnClickListener(new clickListener());
		}
		menuTitle.setText(title);
		confirm.setText(confirmButtonText);
		confirm.setOnClickListener(new clickListener());
		Window dialogWindow = getWindow();

		// dialog takes 80% of the screen width
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = context.getResources().getDisplayMetrics();
		// On a screen 1080 pixels wide this gives 864; the cast truncates any fraction.
		lp.width = (int) (d.widthPixels * 0.80);
		dialogWindow.setAttributes(lp);
	}

	public void setClicklistener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}

	/**
	 * A new instance is attached to each button; the same class serves both because it branches on
	 * the clicked view's ID.
	 */
	private class clickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
				case R.id.confirm:
					clickListenerInterface.doConfirm();
					break;
				case R.id.cancel:
					clickListenerInterface.doCancel();
					break;
			}
		}
	}

	public interface ClickListenerInterface {
		void doConfirm();

		void doCancel();
	}

}
