package com.pelvalia.player.event;

/**
 * Screenshot mode was closed.
 */
public class ScreenshotEndEvent {
}
