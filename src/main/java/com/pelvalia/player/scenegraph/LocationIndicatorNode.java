package com.pelvalia.player.scenegraph;

import android.content.Context;
import android.location.Location;

import com.pelvalia.player.rendering.ARRenderer;
import com.pelvalia.util.SensorController;

/**
 * Foreground node that shows the location indicator in a screen rectangle (x, y, width, height in
 * pixels, dots of dotSize pixels).
 */
public class LocationIndicatorNode extends JNINode {
	
	private final LocationIndicator indicator = new LocationIndicator();
	
	public LocationIndicatorNode(Context context, SensorController sensorController, ARRenderer renderer,
			float x, float y, float width, float height, float dotSize) {
		super();
		
		setLabel("location-indicator");
		setRenderable(indicator);
	}
	
	public LocationIndicator getIndicator() {
		return indicator;
	}
	
	/**
	 * The last known location, which may be null before the first fix.
	 */
	public void setLocation(Location location) {
		indicator.setUserLocation(location);
	}
	
}
