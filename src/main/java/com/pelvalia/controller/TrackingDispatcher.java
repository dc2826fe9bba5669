package com.pelvalia.controller;

import com.pelvalia.TrackingListener;

/**
 * A layer's tracking target: its reference images name it to the tracking controller. Tracking
 * reports reach the AR view through the renderer's RenderCallbacks, so registered listeners are
 * not kept.
 */
public class TrackingDispatcher implements TrackingListener {

    public void addListener(TrackingListener listener) {
    }

    public void removeListener(TrackingListener listener) {
    }
}
