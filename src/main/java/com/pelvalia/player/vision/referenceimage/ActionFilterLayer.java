package com.pelvalia.player.vision.referenceimage;

import android.location.Location;

import com.pelvalia.controller.ActionLayer;
import com.pelvalia.controller.IdleObserver;
import com.pelvalia.data.Action;
import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;

/**
 * Action layer for reference-image tracking. It fires only auto-trigger actions and never uses
 * location.
 */
public class ActionFilterLayer extends ActionLayer {

    private final static String TAG = ActionFilterLayer.class.getSimpleName();
    private final Location fallbackLocation;

    public ActionFilterLayer(Layer20 layer, IdleObserver idleObserver) {
        super(layer, idleObserver);
        // This Location carries TAG as its provider and no fix. The same instance stands in for
        // every null location.
        fallbackLocation = new Location(TAG);
    }

    @Override
    protected boolean shouldTrigger(POI poi, Action action) {
        // Skips POIs whose id is already in triggeredPoiIds.
        return action.isAutoTrigger() && !triggeredPoiIds.contains(poi.id);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Ignore the update, we don't use the location at all.
    }

    @Override
    public void processPoi(POI poi, Location location) {
        // Sometimes there is no location yet, but we want to show autoTriggers,
        // so just pass a fallback Location to avoid skipping the autoActions.
        // As this layer ignores the location, this works fine.
        if (location == null) {
            location = fallbackLocation;
        }

        super.processPoi(poi, location);
    }

}
