package com.pelvalia.localytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs how long each target stays visible: from its first sighting until it is lost.
 */
class VisibilityTracker {

    private final String event;
    private final Map<String, Long> visibleSince = new HashMap<String, Long>();

    VisibilityTracker(String event) {
        this.event = event;
    }

    /**
     * True at the first sighting of the target.
     */
    boolean visible(String id) {
        if (visibleSince.containsKey(id)) {
            return false;
        }
        visibleSince.put(id, System.currentTimeMillis());
        return true;
    }

    void lost(String id, Object... attributes) {
        Long since = visibleSince.remove(id);
        if (since != null) {
            Object[] all = new Object[attributes.length + 4];
            all[0] = "id";
            all[1] = id;
            all[2] = "ms";
            all[3] = System.currentTimeMillis() - since;
            System.arraycopy(attributes, 0, all, 4, attributes.length);
            LocalyticsTracker.log(event, all);
        }
    }
}
