package com.pelvalia.core.scenegraph.modifiers;

/**
 * The brightness a node is drawn with, 1 is unchanged.
 */
public class BrightnessModifier implements SceneModifier {
	public void setBrightness(float brightness) {
	}
}
