/*
 * Immutable event pairing a Layer20 with a text string, both set once in the constructor and
 * exposed through getters.
 */
package com.pelvalia.player.event;

import com.pelvalia.data.layer.Layer20;

public class LayerTextEvent {

    private final Layer20 layer;
    private final String text;

    public LayerTextEvent(Layer20 layer, String text) {
        this.layer = layer;
        this.text = text;
    }

    public Layer20 getLayer() {
        return layer;
    }

    public String getText() {
        return text;
    }
}
