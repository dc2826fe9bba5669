package com.pelvalia.core.scenegraph;

/**
 * A scene graph node. The native scene graph keeps the node by its native handle (a long field
 * named ptr, as JNINode has).
 */
public interface Node {
	void resetRenderables();
}
