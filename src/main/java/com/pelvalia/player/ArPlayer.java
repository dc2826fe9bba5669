package com.pelvalia.player;

import com.pelvalia.data.Action;
import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;

/**
 * The host that runs the actions of layers, POIs and QR codes.
 */
public interface ArPlayer {
	void executeAction(Layer20 layer, POI poi, Action action);
}
