package com.pelvalia.core.scenegraph.modifiers;

/**
 * A value that changes how a node is drawn or picked; handed to the native scene graph. The
 * native stand-in draws nothing and reads no modifier, so the setters keep nothing.
 */
public interface SceneModifier {
}
