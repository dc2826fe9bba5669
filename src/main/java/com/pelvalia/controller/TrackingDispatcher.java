package com.pelvalia.controller;

import com.pelvalia.TrackingListener;
import com.pelvalia.tracking.TrackingController;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each tracking report on to every registered TrackingListener. A layer's reference images
 * name it as their tracking target.
 */
public class TrackingDispatcher implements TrackingListener {

    private final CopyOnWriteArrayList<TrackingListener> listeners = new CopyOnWriteArrayList<TrackingListener>();

    public void addListener(TrackingListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(TrackingListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void updateTracking(TrackingController controller, String[] trackedIds) {
        for (TrackingListener listener : listeners) {
            listener.updateTracking(controller, trackedIds);
        }
    }
}
