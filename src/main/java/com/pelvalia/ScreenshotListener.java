package com.pelvalia;

import com.pelvalia.player.rendering.ScreenshotCallback;

/**
 * A view that can capture what it shows.
 */
public interface ScreenshotListener {

    void createScreenshot(ScreenshotCallback callback);
}
