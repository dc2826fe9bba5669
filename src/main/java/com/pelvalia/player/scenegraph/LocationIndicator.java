package com.pelvalia.player.scenegraph;

import android.location.Location;

import com.pelvalia.core.rendering.Renderable;

/**
 * What the location indicator shows: the user's location, the locations of the geo POIs and,
 * when visible, the POI the user is directed to. The stand-in renderer draws nothing, so none of
 * it is kept.
 */
public class LocationIndicator implements Renderable {
	
	public void setUserLocation(Location location) {
	}
	
	public void setPoiLocation(String poiId, Location location) {
	}
	
	public void removePoiLocation(String poiId) {
	}
	
	public void setTarget(String poiId) {
	}
	
	public void setTargetVisible(boolean visible) {
	}
	
}
