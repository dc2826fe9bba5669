package com.pelvalia.controller;

import com.pelvalia.data.POI;

/**
 * Told by an ActionLayer when an auto-trigger action of a POI fires.
 */
public interface IdleObserver {

    void onPoiActivated(POI poi);
}
