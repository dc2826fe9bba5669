package com.pelvalia.core.scenegraph.drivers;

/**
 * Sizes a node to the tracked target it is attached to.
 */
public class TargetSizeDriver implements SceneDriver {
}
