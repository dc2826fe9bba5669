package com.pelvalia;

/**
 * A receiver of tracking reports (ids of the targets tracked in each frame); the renderer hands
 * them on through RenderCallbacks.updateTracking.
 */
public interface TrackingListener {
}
