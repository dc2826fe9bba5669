package com.pelvalia.controller;

import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;

import java.util.List;

/**
 * The POI selection of a layer session (LayerController.getSelection()). It keeps the selected
 * POI and tells its ArEventListeners when the selection changes.
 */
public interface ArViewController {

    POI getFocusedPoi();

    void addListener(ArEventListener eventListener);

    void addViewListener(ArViewListener viewListener);

    void select(POI poi, boolean fromUser);

    void onLayerChanged(Layer20 currentLayer, int cameraCount);

    void onPoisChanged(Layer20 currentLayer, List poiList, List uniqueSearchValues, List selectionPath);

    void removeListener(ArEventListener eventListener);

    void removeViewListener(ArViewListener viewListener);

    /**
     * A locked selection is driven by the controller alone; touch picking is off meanwhile.
     */
    boolean isLocked();
}
