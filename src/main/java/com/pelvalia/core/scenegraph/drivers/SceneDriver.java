package com.pelvalia.core.scenegraph.drivers;

/**
 * A driver that moves or transforms a node; handed to the native scene graph.
 */
public interface SceneDriver {
}
