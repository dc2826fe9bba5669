package com.pelvalia.player.rendering.renderable;

import com.pelvalia.player.rendering.DestroyableRenderable;

/**
 * Stand-in for the renderables built from content (no GL drawing): it names the content it shows
 * (a URL or text) and whether it is destroyed. It holds nothing to rebuild on a reset.
 */
public class ContentRenderable implements DestroyableRenderable {

	private final String content;
	private boolean destroyed;

	public ContentRenderable(String content) {
		this.content = content;
	}

	@Override
	public void destroy() {
		destroyed = true;
	}

	@Override
	public String toString() {
		return destroyed ? content + " (destroyed)" : content;
	}
}
