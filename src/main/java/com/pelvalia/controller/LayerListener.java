package com.pelvalia.controller;

import com.pelvalia.data.layer.Layer20;

import java.util.List;

/**
 * Told by a LayerController of load progress and of POIs added, updated and removed.
 */
public interface LayerListener {

    void onLayerProgress(Layer20 layer, int progress);

    void onPoisUpdated(Layer20 layer, List added, List updated, List removed);
}
