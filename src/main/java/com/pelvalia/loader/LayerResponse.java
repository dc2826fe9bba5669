/*
 * Holds the layer definition from a successful answer to GET layers/{name}.
 */
package com.pelvalia.loader;

import com.pelvalia.data.layer.Layer20;
import com.pelvalia.events.SearchResultEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A layer definition ("layer").
 */
public class LayerResponse extends SearchResultEvent {

    private Layer20 layer;

    /**
     * Stays null until an answer with error code 0 has been read.
     */
    public Layer20 getLayer() {
        return layer;
    }

    @Override
    protected void readContent(JSONObject json) throws JSONException {
        // A missing "layer" object throws JSONException, and the layer then stays null.
        layer = Layer20.fromJson(json.getJSONObject("layer"));
    }
}
