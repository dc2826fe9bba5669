package com.pelvalia.sdk;

/**
 * The content a LayarSDKFragment shows for a geo layer: the AR camera view or the map.
 */
public enum ViewMode {
    AR, MAP
}
