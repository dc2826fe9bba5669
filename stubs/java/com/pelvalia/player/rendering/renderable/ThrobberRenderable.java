package com.pelvalia.player.rendering.renderable;

import android.view.MotionEvent;

import com.pelvalia.core.rendering.PickResult;
import com.pelvalia.core.rendering.Renderable;

/**
 * Stand-in for the spinning "loading" renderable (no GL drawing): a node showing it counts as
 * still loading.
 */
public class ThrobberRenderable implements Renderable {

	@Override
	public void reset() {
	}

	@Override
	public boolean isTouchSupported() {
		return false;
	}

	@Override
	public boolean handleTouch(MotionEvent event, PickResult result) {
		return false;
	}
}
