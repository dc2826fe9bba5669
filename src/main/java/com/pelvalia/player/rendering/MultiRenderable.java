package com.pelvalia.player.rendering;

import com.pelvalia.core.rendering.Renderable;

/**
 * A node that takes several renderables: type 0 is the base renderable, type 1 the focus one.
 */
public interface MultiRenderable {
	void setRenderable(int type, Renderable renderable);
}
