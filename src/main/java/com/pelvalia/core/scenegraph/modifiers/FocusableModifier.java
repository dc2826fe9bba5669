package com.pelvalia.core.scenegraph.modifiers;

/**
 * Marks a node as focusable.
 */
public class FocusableModifier implements SceneModifier {
}
