package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics SDK's hit builder: the parameter map of a screen view, an event or
 * a timing.
 */
public class MapBuilder {
	private final Map<String, String> map = new HashMap<String, String>();

	private MapBuilder(String type) {
		map.put("&t", type);
	}

	private MapBuilder put(String key, Object value) {
		// This stub leaves null values out of the map, whereas the analytics SDK's own builder
		// stores the key with a null value.
		if (value != null) {
			map.put(key, value.toString());
		}
		return this;
	}

	public static MapBuilder createAppView() {
		return new MapBuilder("appview");
	}

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		return new MapBuilder("event").put("&ec", category).put("&ea", action).put("&el", label).put("&ev", value);
	}

	public static MapBuilder createTiming(String category, Long intervalInMilliseconds, String name, String label) {
		return new MapBuilder("timing").put("&utc", category).put("&utt", intervalInMilliseconds).put("&utv", name).put("&utl", label);
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(map);
	}
}
