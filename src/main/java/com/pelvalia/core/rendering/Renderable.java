package com.pelvalia.core.rendering;

import android.view.MotionEvent;

/**
 * Something drawn for a scene node, which may handle touches itself.
 */
public interface Renderable {
	void reset();

	boolean isTouchSupported();

	boolean handleTouch(MotionEvent event, PickResult result);
}
