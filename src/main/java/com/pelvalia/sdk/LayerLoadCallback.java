/*
 * Receives the loader result for LayarSDKFragment.openLayer; a successful layer is cached by name
 * and shown, and an unsuccessful one changes nothing.
 */
package com.pelvalia.sdk;

import com.pelvalia.loader.LayerResponse;
import com.pelvalia.search.SearchListener;
import com.pelvalia.events.SearchResultEvent;
import com.pelvalia.data.layer.Layer20;

class LayerLoadCallback implements SearchListener {
    final LayarSDKFragment fragment;

    LayerLoadCallback(LayarSDKFragment fragment) {
        this.fragment = fragment;
    }

    public void onLayerLoaded(LayerResponse layerResponse) {
        if (layerResponse.isSuccessful()) {
            Layer20 layer = layerResponse.getLayer();
            // The layer is cached before it is shown, so a later openLayer with this name can show
            // it at once.
            this.fragment.layersByName.put(layer.getName(), layer);
            this.fragment.showLayer(layer);
        }
    }

    @Override
    public void onSearchResult(SearchResultEvent searchResultEvent) {
        // The cast requires the event to be a LayerResponse; any other subtype throws
        // ClassCastException.
        onLayerLoaded((LayerResponse) searchResultEvent);
    }
}
