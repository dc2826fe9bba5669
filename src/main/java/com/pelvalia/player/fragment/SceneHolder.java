package com.pelvalia.player.fragment;

/**
 * Declares no members and holds no state.
 */
class SceneHolder
{
}
