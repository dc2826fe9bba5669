package com.pelvalia.player.event;

import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;

/**
 * A POI of the layer was selected (focused); the POI is null when the selection is cleared.
 */
public class AugmentFocusEvent extends LayerPoi {

    public AugmentFocusEvent(Layer20 layer, POI poi) {
        super(layer, poi);
    }
}
