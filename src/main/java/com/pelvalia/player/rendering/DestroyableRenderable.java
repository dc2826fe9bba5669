package com.pelvalia.player.rendering;

import com.pelvalia.core.rendering.Renderable;

/**
 * A renderable that holds resources of its own; JNINode destroys it with the node.
 */
public interface DestroyableRenderable extends Renderable {
	void destroy();
}
