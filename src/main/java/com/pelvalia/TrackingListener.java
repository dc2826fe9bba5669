package com.pelvalia;

import com.pelvalia.tracking.TrackingController;

/**
 * Called for each tracking report with the ids of the targets tracked in it.
 */
public interface TrackingListener {

    void updateTracking(TrackingController controller, String[] trackedIds);
}
