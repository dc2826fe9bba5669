package com.pelvalia.localytics;

import com.pelvalia.data.layer.Layer20;

/**
 * Analytics of actions fired on tracked reference images.
 */
public class TrackingEvents {

    public static void trackAction(Layer20 layer, String poiId, String contentType, String referenceImage) {
        LocalyticsTracker.log("tracking_action", "layer", layer.getName(), "poi", poiId, "type", contentType, "image", referenceImage);
    }
}
