package com.pelvalia.sdk.data;

/**
 * A layer found by a visual search, with the ids of its icons.
 */
public class VisualSearchResult {
    public final Layer layer;
    public final String[] iconIds;

    public VisualSearchResult(Layer layer, String[] iconIds) {
        this.layer = layer;
        this.iconIds = iconIds;
    }
}
