package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the analytics SDK's tracker: keeps the parameters set on it and logs each hit
 * (those parameters with the hit's own) under the tag "Analytics" instead of sending it.
 */
public class Tracker {
	public static final String TAG = "Analytics";
	private final Map<String, String> params = new HashMap<String, String>();

	public void set(String key, String value) {
		params.put(key, value);
	}

	public void send(Map<String, String> hit) {
		Map<String, String> all = new TreeMap<String, String>(params);
		all.putAll(hit);
		Log.i(TAG, all.toString());
	}
}
