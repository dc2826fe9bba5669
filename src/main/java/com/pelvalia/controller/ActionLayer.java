package com.pelvalia.controller;

import android.location.Location;

import com.pelvalia.data.Action;
import com.pelvalia.data.GeoPOI;
import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;

import java.util.HashSet;
import java.util.Set;

/**
 * Fires the auto-trigger actions of a layer's POIs: a POI whose auto-trigger action is in range
 * of the location is reported once to the IdleObserver.
 */
public class ActionLayer {

    private final IdleObserver idleObserver;
    /**
     * Ids of the POIs whose auto-trigger already fired.
     */
    protected final Set<String> triggeredPoiIds = new HashSet<String>();
    private Location lastLocation;

    public ActionLayer(Layer20 layer, IdleObserver idleObserver) {
        this.idleObserver = idleObserver;
    }

    /**
     * An action fires when it is an auto-trigger not yet fired for the POI and the POI lies
     * within its range (a range of 0 means any distance).
     */
    protected boolean shouldTrigger(POI poi, Action action) {
        return action.isAutoTrigger() && !triggeredPoiIds.contains(poi.id)
                && (action.getAutoTriggerRange() == 0 || poi.distance <= action.getAutoTriggerRange());
    }

    public void onLocationChanged(Location location) {
        lastLocation = location;
    }

    /**
     * Without a location the last one seen is used; with none at all nothing fires.
     */
    public void processPoi(POI poi, Location location) {
        if (location == null) {
            location = lastLocation;
        }
        if (location == null || poi.actions == null) {
            return;
        }
        if (poi instanceof GeoPOI) {
            ((GeoPOI) poi).updateFromLocation(location);
        }
        for (Action action : poi.actions) {
            if (shouldTrigger(poi, action)) {
                triggeredPoiIds.add(poi.id);
                idleObserver.onPoiActivated(poi);
                return;
            }
        }
    }
}
