/*
 * Connects a geo layer to LayerController. The base class calls request to load POIs, and request
 * hands the call to the data source. onPoiActivated first runs the base handling, then fires the
 * action that findAction picks from the POI's actions. setDataSource must be called before any
 * request, since request uses the data source without a check.
 */
package com.pelvalia.player.geo.controller;

import android.location.Location;

import com.pelvalia.controller.ActionLayer;
import com.pelvalia.controller.LayerController;
import com.pelvalia.data.Action;
import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.search.SearchTask;
import com.pelvalia.util.location.LocationProvider;

import java.util.Map;

/**
 * Session of a geo layer: POIs around the device from its GeoLayerDataSource, whose auto-trigger
 * actions fire when the device comes within their range.
 */
public class GeoLayerController extends LayerController {

    private final ActionLayer innerLayer;
    private GeoLayerDataSource dataSource;

    public GeoLayerController(Layer20 layer, LocationProvider locationProvider) {
        super(layer, locationProvider);
        innerLayer = new ActionLayer(layer, this);
    }

    public void setDataSource(GeoLayerDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    protected ActionLayer getInnerLayer() {
        return innerLayer;
    }

    @Override
    protected SearchTask request(Location location, Map<String, String> parameters) {
        // This controller is passed as the listener, so the loaded POIs are reported back to it.
        return dataSource.load(location, parameters, this);
    }

    @Override
    public void onPoiActivated(POI poi) {
        super.onPoiActivated(poi);
        Action action = findAction(poi.actions);
        if (action != null) {
            triggerAction(poi, action);
        }
    }
}
