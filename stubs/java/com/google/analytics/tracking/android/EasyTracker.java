package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the analytics SDK's shared tracker: one per process; an activity's start is
 * logged as a screen view named after the activity.
 */
public class EasyTracker extends Tracker {
	private static EasyTracker instance;

	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public void activityStart(Activity activity) {
		set("&cd", activity.getClass().getCanonicalName());
		send(MapBuilder.createAppView().build());
	}

	public void activityStop(Activity activity) {
	}
}
