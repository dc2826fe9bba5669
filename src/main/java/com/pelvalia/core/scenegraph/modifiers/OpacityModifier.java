package com.pelvalia.core.scenegraph.modifiers;

/**
 * The opacity a node is drawn with, 0 to 1.
 */
public class OpacityModifier implements SceneModifier {
	public void setOpacity(float opacity) {
	}
}
