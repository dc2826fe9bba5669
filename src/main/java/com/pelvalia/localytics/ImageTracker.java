package com.pelvalia.localytics;

import com.pelvalia.data.layer.Layer20;

import java.util.Set;

/**
 * Analytics of reference images: first sighting with the number of POIs on the image, and how
 * long it stayed visible.
 */
public class ImageTracker {

    private final VisibilityTracker visibility = new VisibilityTracker("image_visible");
    private String layerName;

    public void setLayer(Layer20 layer) {
        layerName = layer.getName();
    }

    public void onVisible(String targetId, Set pois) {
        if (visibility.visible(targetId)) {
            LocalyticsTracker.log("image_seen", "layer", layerName, "id", targetId, "pois", pois == null ? 0 : pois.size());
        }
    }

    public void onLost(String targetId) {
        visibility.lost(targetId, "layer", layerName);
    }
}
