package com.pelvalia.core.scenegraph.modifiers;

/**
 * Marks a node as pickable.
 */
public class PickableModifier implements SceneModifier {
}
