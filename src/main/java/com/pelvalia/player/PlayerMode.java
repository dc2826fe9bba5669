package com.pelvalia.player;

/**
 * Whether the player runs as the full app (LAYAR) or inside a client app (SDK).
 */
public enum PlayerMode {
    LAYAR, SDK
}
