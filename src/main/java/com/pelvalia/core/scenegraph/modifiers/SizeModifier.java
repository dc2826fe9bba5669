package com.pelvalia.core.scenegraph.modifiers;

/**
 * The size a node's content is drawn at, or whether it sizes itself.
 */
public class SizeModifier implements SceneModifier {
	public void setSize(float size) {
	}

	public void setAutoSize(boolean autoSize) {
	}
}
