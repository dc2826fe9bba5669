package com.pelvalia.player.rendering;

import com.pelvalia.tracking.TrackingController;

/**
 * Called by the renderer on every frame with the ids of the targets tracked in it.
 */
public interface RenderCallbacks {
	void updateTracking(TrackingController trackingController, String[] trackedIds);
}
