package com.microsoft.tag.util.logging;

import android.util.Log;

/**
 * Stand-in for the tag reader SDK's logger: writes to the Android log under the tag "TagLogger".
 */
public class Logger {
	private static final String TAG = "TagLogger";

	public static void d(String message) {
		Log.d(TAG, message);
	}

	public static void d(Throwable t) {
		Log.d(TAG, t.toString(), t);
	}

	public static void error(String message) {
		Log.e(TAG, message);
	}

	public static void flush() {
	}
}
