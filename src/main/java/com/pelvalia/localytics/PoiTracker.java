/*
 * Logs how long each QR code stays visible, keyed by target id, as "qrcode_visible" events.
 */
package com.pelvalia.localytics;

import com.pelvalia.player.scenegraph.QRCodeNode;

/**
 * Analytics of how long QR codes stay visible.
 */
public class PoiTracker {

    private final VisibilityTracker visibility = new VisibilityTracker("qrcode_visible");

    public void onVisible(String targetId, QRCodeNode node) {
        // Only the id is used. A repeat sighting keeps the first timestamp.
        visibility.visible(targetId);
    }

    public void onLost(String targetId) {
        // Logs only if the id was marked visible before.
        visibility.lost(targetId);
    }
}
