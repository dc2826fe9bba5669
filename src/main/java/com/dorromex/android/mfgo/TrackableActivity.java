/*
 * Base activity that reports start and stop to the analytics tracker along with the lifecycle. It
 * also offers helpers that set the screen name and then send a page view or an event. The shorter
 * trackEvent overloads fill action and label with empty strings and value with 0, and all of them
 * end in the five-argument form.
 */
package com.dorromex.android.mfgo;

import android.app.Activity;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.Map;

/**
 * base class to extend to get easy event tracing
 */
public class TrackableActivity extends Activity {

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    protected void trackPageView(String screenName) {
        Tracker easyTracker = EasyTracker.getInstance(this);
        // &cd sets the screen name on the shared tracker, so it also applies to hits sent after
        // this one until it is set again.
        easyTracker.set("&cd", screenName);
        easyTracker.send(MapBuilder.createAppView().build());
    }

    protected void trackEvent(String screenName, String category) {
        trackEvent(screenName, category, "");
    }

    protected void trackEvent(String screenName, String category, String action) {
        trackEvent(screenName, category, action, "");
    }

    protected void trackEvent(String screenName, String category, String action, String label) {
        trackEvent(screenName, category, action, label, 0);
    }

    protected void trackEvent(String screenName, String category, String action, String label, int value) {
        Map<String, String> build = buildEvent(category, action, label, value);
        EasyTracker easyTracker = EasyTracker.getInstance(this);
        easyTracker.set("&cd", screenName);
        easyTracker.send(build);
    }

    /**
     * The int value passed in from trackEvent widens to long for the event builder.
     */
    private Map<String, String> buildEvent(String category, String action, String label, long value) {
        return MapBuilder.createEvent(category, action, label, value).build();
    }
}
