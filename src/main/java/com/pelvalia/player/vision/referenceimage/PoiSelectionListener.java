package com.pelvalia.player.vision.referenceimage;

import com.pelvalia.controller.ArEventListener;
import com.pelvalia.controller.ArViewController;
import com.pelvalia.controller.ArViewListener;
import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Minimal ArViewController that only keeps the selected POI and forwards it to event listeners.
 * View listeners are ignored, there is never a focused POI, and the selection is never locked.
 */
public class PoiSelectionListener implements ArViewController {

    /**
     * Raw set of ArEventListener. Adding the same listener twice keeps one entry.
     */
    private Set listeners = new HashSet();
    private POI selectedPoi;

    @Override
    public POI getFocusedPoi() {
        return null;
    }

    @Override
    public void addListener(ArEventListener eventListener) {
        synchronized (listeners) {
            listeners.add(eventListener);
        }
    }

    @Override
    public void addViewListener(ArViewListener viewListener) {

    }

    @Override
    public void select(POI poi, boolean fromUser) {
        // Identity comparison: selecting the same POI again sends nothing. Selecting null after a
        // POI notifies listeners with null.
        if (selectedPoi != poi) {
            this.selectedPoi = poi;
            notifyListeners();
        }
    }

    @Override
    public void onLayerChanged(Layer20 currentLayer, int cameraCount) {

    }

    @Override
    public void onPoisChanged(Layer20 currentLayer, List poiList, List uniqueSearchValues, List selectionPath) {

    }

    @Override
    public void removeListener(ArEventListener eventListener) {
        synchronized (listeners) {
            listeners.remove(eventListener);
        }
    }

    @Override
    public void removeViewListener(ArViewListener viewListener) {

    }

    @Override
    public boolean isLocked() {
        return false;
    }

    public void notifyListeners() {
        // Copied under the lock that add and remove take, so the set may change during the calls.
        Object[] copy;
        synchronized (listeners) {
            copy = listeners.toArray();
        }
        for (Object eventListener : copy) {
            ArEventListener arEventListener = (ArEventListener) eventListener;
            if (null != arEventListener) {
                // Always passes false for fromUser, whatever select received.
                arEventListener.setSelectedPoi(selectedPoi, false);
            }
        }
    }

}
