package com.pelvalia.player.fragment;

/**
 * Thrown by a map task while the map is not available yet; runWhenMapReady retries the task.
 */
class MapNotReadyException extends RuntimeException
{
}
