package com.pelvalia.player.rendering;

import com.pelvalia.core.rendering.PickResult;

/**
 * Told the result of each touch pick while touch picking is enabled; a miss is null.
 */
public interface PickListener {
	boolean isTouchPickEnabled();

	void onPick(PickResult result);
}
