package com.pelvalia.core.scenegraph.modifiers;

/**
 * The size a node's content is drawn at, or whether it sizes itself.
 */
public class SizeModifier implements SceneModifier {
	public float size = 1f;
	public boolean autoSize;

	public void setSize(float size) {
		this.size = size;
	}

	public void setAutoSize(boolean autoSize) {
		this.autoSize = autoSize;
	}
}
