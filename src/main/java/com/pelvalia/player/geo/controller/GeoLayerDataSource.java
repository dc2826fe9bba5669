/*
 * Builds the POI URL from the layer, location and parameters, then starts a SearchTask that parses
 * the reply as a PoiResponse and reports to the listener.
 */
package com.pelvalia.player.geo.controller;

import android.location.Location;

import com.pelvalia.data.layer.Layer20;
import com.pelvalia.loader.LayerLoader;
import com.pelvalia.loader.PoiResponse;
import com.pelvalia.search.SearchListener;
import com.pelvalia.search.SearchTask;

import java.util.Map;

/**
 * Loads the POIs of a geo layer around a location.
 */
public class GeoLayerDataSource {

    private final Layer20 layer;

    public GeoLayerDataSource(Layer20 layer) {
        this.layer = layer;
    }

    public SearchTask load(Location location, Map<String, String> parameters, SearchListener listener) {
        // Null is passed in place of a request body, so this load sends none.
        return new SearchTask(LayerLoader.poisUrl(layer, location, parameters), null, new PoiResponse(layer), listener).start();
    }
}
