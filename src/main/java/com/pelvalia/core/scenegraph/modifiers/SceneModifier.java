package com.pelvalia.core.scenegraph.modifiers;

/**
 * A value that changes how a node is drawn or picked; handed to the native scene graph.
 */
public interface SceneModifier {
}
