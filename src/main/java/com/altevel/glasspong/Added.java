package com.altevel.glasspong;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;

public class Added {

	/** Shared origin. Callers never change it. */
	public static final PointF CGPointZero = new PointF(0.0f, 0.0f);

	static BitmapDrawable makeBackground(Bitmap image) {
		return makeBackground(image, true);
	}

	/**
	 * The background in the bitmap's own pixels, whose height the views take their ratio from. A
	 * screen's background fills the view; a panel's (isFill false) stays at its size, centred.
	 */
	static BitmapDrawable makeBackground(Bitmap image, boolean isFill) {
		BitmapDrawable bd = new BitmapDrawable(image);
		bd.setGravity(isFill ? Gravity.FILL : Gravity.CENTER);
		return bd;
	}
}
