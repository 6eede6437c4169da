package com.altevel.glasspong;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class Const {

	static final String TAG = "Game";

	public static void _LOG(String message) {
		Log.d(TAG, message);
	}

	public static void _LOG_WARN(String message) {
		Log.w(TAG, message);
	}

	public static void _LOG_ERROR(String message) {
		Log.e(TAG, message);
	}

	/**
	 * Detaches the view from its parent and, for a group, empties it, so that the view's own
	 * removeAllViews releases what it holds. Empty slots (null) are skipped.
	 */
	public static void releaseObjFromView(View view) {
		if (view == null) return;
		if (view.getParent() instanceof ViewGroup) ((ViewGroup)view.getParent()).removeView(view);
		if (view instanceof ViewGroup) ((ViewGroup)view).removeAllViews();
	}
}
