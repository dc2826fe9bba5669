package com.pelvalia.player.scenegraph;

import android.location.Location;
import android.view.MotionEvent;

import com.pelvalia.core.rendering.PickResult;
import com.pelvalia.core.rendering.Renderable;

import java.util.HashMap;
import java.util.Map;

/**
 * What the location indicator shows: the user's location, the locations of the geo POIs and,
 * when visible, the POI the user is directed to.
 */
public class LocationIndicator implements Renderable {
	
	private Location userLocation;
	private final Map<String, Location> poiLocations = new HashMap<String, Location>();
	private String target;
	private boolean targetVisible;
	
	public void setUserLocation(Location location) {
		userLocation = location;
	}
	
	public void setPoiLocation(String poiId, Location location) {
		poiLocations.put(poiId, location);
	}
	
	public void removePoiLocation(String poiId) {
		poiLocations.remove(poiId);
	}
	
	public void setTarget(String poiId) {
		target = poiId;
	}
	
	public void setTargetVisible(boolean visible) {
		targetVisible = visible;
	}
	
	@Override
	public void reset() {
	}
	
	@Override
	public boolean isTouchSupported() {
		return false;
	}
	
	@Override
	public boolean handleTouch(MotionEvent event, PickResult result) {
		return false;
	}
	
}
