/*
 * Immutable pairing of a Layer20 with a POI, both fixed at construction and exposed through
 * getters; neither is checked for null.
 */
package com.pelvalia.player.event;

import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;

public class LayerPoi {

    private final Layer20 layer;
    private final POI poi;

    public LayerPoi(Layer20 layer, POI poi) {
        this.layer = layer;
        this.poi = poi;
    }

    public Layer20 getLayer() {
        return layer;
    }

    public POI getPoi() {
        return poi;
    }
}
