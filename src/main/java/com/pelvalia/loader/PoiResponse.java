/*
 * Parses the "pois" array of a successful answer into POIs for the layer given at construction.
 */
package com.pelvalia.loader;

import com.pelvalia.data.POI;
import com.pelvalia.data.PoiParser;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.events.SearchResultEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The POIs of a layer ("pois"), parsed for that layer.
 */
public class PoiResponse extends SearchResultEvent {

    private final Layer20 layer;
    /**
     * Each read only appends, so the same answer read twice holds its POIs twice.
     */
    public final List<POI> pois = new ArrayList<POI>();

    public PoiResponse(Layer20 layer) {
        this.layer = layer;
    }

    @Override
    protected void readContent(JSONObject json) throws JSONException {
        JSONArray array = json.optJSONArray("pois");
        // A missing "pois" array gives an empty list and is not an error.
        for (int i = 0; array != null && i < array.length(); i++) {
            // Each POI is parsed against this response's layer, and the POIs keep the order of the
            // array.
            pois.add(PoiParser.parseAnchor(layer, array.getJSONObject(i), null));
        }
    }
}
