package com.pelvalia.controller;

import com.pelvalia.data.POI;

/**
 * Receives selection changes from an ArViewController.
 */
public interface ArEventListener {

    void setSelectedPoi(POI poi, boolean fromUser);
}
