/*
 * Logs analytics events as targets and QR codes appear and disappear, each tagged with the current
 * layer's name.
 */
package com.pelvalia.localytics;

import com.pelvalia.data.layer.Layer20;
import com.pelvalia.player.fragment.PoiListener;

/**
 * Analytics of the targets (reference images and QR codes) appearing and disappearing in a layer.
 */
public class AnalyticsTracker implements PoiListener {

    /**
     * Stays null until setLayer is called, so earlier events log "layer=null".
     */
    private String layerName;

    public void setLayer(Layer20 layer) {
        // Passing a null layer clears the name.
        layerName = layer == null ? null : layer.getName();
    }

    @Override
    public void onPoiAppeared(String id) {
        LocalyticsTracker.log("target_appeared", "layer", layerName, "id", id);
    }

    @Override
    public void onQrCodeLost(String id, String content) {
        // The event name differs from the method name ("qrcode_lost").
        LocalyticsTracker.log("qrcode_lost", "layer", layerName, "id", id, "content", content);
    }

    @Override
    public void onPoiDisappeared(String id) {
        LocalyticsTracker.log("target_disappeared", "layer", layerName, "id", id);
    }

    @Override
    public void onQrCodeFound(String id, String content) {
        // Logged as "qrcode_seen".
        LocalyticsTracker.log("qrcode_seen", "layer", layerName, "id", id, "content", content);
    }
}
