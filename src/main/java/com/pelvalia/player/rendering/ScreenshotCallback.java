package com.pelvalia.player.rendering;

import android.graphics.Bitmap;

/**
 * Receives a captured screenshot, or null when none could be taken.
 */
public interface ScreenshotCallback {
	void onScreenshotCaptured(Bitmap screenshot);
}
