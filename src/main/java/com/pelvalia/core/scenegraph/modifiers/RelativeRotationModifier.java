package com.pelvalia.core.scenegraph.modifiers;

/**
 * A rotation angle in degrees (the POI transform's angle), relative to the node's pose.
 */
public class RelativeRotationModifier implements SceneModifier {
	public void setRotation(float rotation) {
	}
}
