package com.pelvalia.core.rendering;

import android.view.MotionEvent;

/**
 * Something drawn for a scene node, which may handle touches itself. By default it has nothing to
 * rebuild on a reset and handles no touches.
 */
public interface Renderable {
	default void reset() {
	}

	default boolean isTouchSupported() {
		return false;
	}

	default boolean handleTouch(MotionEvent event, PickResult result) {
		return false;
	}
}
