package com.pelvalia.player.scenegraph;

import com.pelvalia.util.SensorController;

/**
 * The node the geo overlays of a layer hang under, standing for the observer; only layers built
 * with the sensors (the device orientation) get one.
 */
public class LayerSource extends JNINode {
	
	public LayerSource(SensorController sensorController) {
		super();
		
		setLabel("source");
	}
	
}
