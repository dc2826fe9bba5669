package com.pelvalia.player.event;

/**
 * Scanning was resumed.
 */
public class ScanResumedEvent {
}
