package com.pelvalia.core.rendering;

import com.pelvalia.core.scenegraph.Node;

/**
 * The result of a pick: the scene node that was hit.
 */
public class PickResult {
	public Node node;
}
