package com.google.android.gms.maps;

/**
 * Stand-in for the maps library's camera move. Nothing is drawn, so a move keeps nothing.
 */
public final class CameraUpdate {
}
