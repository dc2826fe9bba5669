package com.pelvalia.player.event;

/**
 * Scanning was paused.
 */
public class ScanPausedEvent {
}
