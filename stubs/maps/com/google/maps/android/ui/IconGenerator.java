/*
 * Replacement for android-maps-utils' IconGenerator (served only as an AAR that needs the real
 * Maps SDK): draws its background and content view into a bitmap.
 */
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

public class IconGenerator {

	private Drawable background;
	private View contentView;

	public IconGenerator(Context context) {
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setContentView(View contentView) {
		this.contentView = contentView;
	}

	public Bitmap makeIcon() {
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		contentView.measure(unspecified, unspecified);
		int width = Math.max(1, contentView.getMeasuredWidth());
		int height = Math.max(1, contentView.getMeasuredHeight());
		contentView.layout(0, 0, width, height);
		Bitmap icon = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(icon);
		if (background != null) {
			background.setBounds(0, 0, width, height);
			background.draw(canvas);
		}
		contentView.draw(canvas);
		return icon;
	}

	/**
	 * The text is the content view's to show: the caller sets it on its own TextView.
	 */
	public Bitmap makeIcon(String text) {
		return makeIcon();
	}
}
