package com.pelvalia.player.event;

/**
 * Screenshot mode was opened.
 */
public class ScreenshotStartEvent {
}
