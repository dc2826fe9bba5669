package com.pelvalia.core.scenegraph.modifiers;

/**
 * The anchor point (x, y) of a node's content.
 */
public class AnchorModifier implements SceneModifier {
	public void setAnchor(float[] anchor) {
	}
}
