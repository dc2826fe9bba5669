package com.pelvalia.player.event;

import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;

/**
 * A POI of the layer was clicked.
 */
public class AugmentClickEvent extends LayerPoi {

    public AugmentClickEvent(Layer20 layer, POI poi) {
        super(layer, poi);
    }
}
