package com.pelvalia.player.event;

import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;

/**
 * A POI of the layer was shown on screen.
 */
public class AugmentShownEvent extends LayerPoi {

    public AugmentShownEvent(Layer20 layer, POI poi) {
        super(layer, poi);
    }
}
