/*
 * Sends Google Analytics hits through the EasyTracker instance for the given context. Each send
 * method builds the hit map with the matching MapBuilder helper, stamps the screen name onto the
 * tracker and then sends it. The custom-dimension overload also copies every map entry onto the
 * same tracker before the send.
 */
package com.dorromex.android.mfgo.utils;

import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.Map;
import java.util.Set;

public class TrackingUtils {

	public static void trackEvent(Context ctx, String screenName, String category, String action, String label, int value){	
		Map<String, String> param = buildEvent(category, action, label, value);
		EasyTracker tracker = EasyTracker.getInstance(ctx);
        // "&cd" is the screen name parameter, and set() keeps it on the tracker, so it also rides
        // along with later hits.
        tracker.set("&cd", screenName);
        tracker.send(param);
	}
	
	public static void trackEvent(Context ctx, String screenName, String category, String action, String label, int value, Map<String, String> customDimensions){	
		Map<String, String> param = buildEvent(category, action, label, value);
		EasyTracker tracker = EasyTracker.getInstance(ctx);
        tracker.set("&cd", screenName);
        
        // customDimensions must not be null; its keys are used directly as hit parameter names,
        // and like "&cd" they stay set on the tracker after this call.
        Set<String> keys = customDimensions.keySet();
        for(String key : keys) {
        	String val = customDimensions.get(key);
        	tracker.set(key,val);
        }
        
        tracker.send(param);
	}
	
	
	public static void trackTiming(Context ctx, String screenName, String category, long intervalInMilliseconds, String name, String label){
		Map<String, String> param = buildTiming(category, intervalInMilliseconds, name, label);
		EasyTracker tracker = EasyTracker.getInstance(ctx);
        tracker.set("&cd", screenName);
        tracker.send(param);
	}
	
	/**
	 * The int value from trackEvent is widened to long here, so callers pass plain counts such as
	 * 1.
	 */
	public static Map<String, String> buildEvent(String category, String action, String label, long value){
		return MapBuilder.createEvent(category, action, label, value).build();
	}
	
	public static Map<String, String> buildTiming(String category, long intervalInMilliseconds, String name, String label){
		return MapBuilder.createTiming(category, intervalInMilliseconds, name, label).build();
	}

}
