package com.pelvalia.player.rendering.renderable;

import android.view.MotionEvent;

import com.pelvalia.core.rendering.PickResult;
import com.pelvalia.player.rendering.DestroyableRenderable;

/**
 * Stand-in for the renderables built from content (no GL drawing): it names the content it shows
 * (a URL or text) and keeps whether it is loaded, reset (to be rebuilt) or destroyed.
 */
public class ContentRenderable implements DestroyableRenderable {

	private final String content;
	private boolean loaded = true;
	private boolean destroyed;

	public ContentRenderable(String content) {
		this.content = content;
	}

	@Override
	public void reset() {
		loaded = false;
	}

	@Override
	public void destroy() {
		destroyed = true;
	}

	@Override
	public boolean isTouchSupported() {
		return false;
	}

	@Override
	public boolean handleTouch(MotionEvent event, PickResult result) {
		return false;
	}

	@Override
	public String toString() {
		return content + (destroyed ? " (destroyed)" : loaded ? "" : " (reset)");
	}
}
