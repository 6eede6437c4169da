package com.altevel.debug;

/**
 * Debug log of the game code, written to the Android log.
 */
public class Log {

	public static void e(String tag, String message) {
		android.util.Log.e(tag, message);
	}
}
