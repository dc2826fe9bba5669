package com.pelvalia.player.rendering.renderable;

import com.pelvalia.core.rendering.Renderable;

/**
 * Stand-in for the spinning "loading" renderable (no GL drawing): a node showing it counts as
 * still loading.
 */
public class ThrobberRenderable implements Renderable {
}
