/*
 * Implements the SDK client callbacks by logging each event under the tag Example, which the
 * example runner later reads back from the log. POIs are logged by id, or as none when the SDK
 * passes null. No callback returns a value or calls back into the SDK.
 */
package com.pelvalia.example;

import android.util.Log;

import com.pelvalia.sdk.LayarSDKClient;
import com.pelvalia.sdk.data.Action;
import com.pelvalia.sdk.data.Layer;
import com.pelvalia.sdk.data.Poi;
import com.pelvalia.sdk.data.VisualSearchResult;

/** The example's client: logs what the SDK tells it (tag "Example") and lets the SDK go on. */
public class ExampleClient extends LayarSDKClient {
	private static final String TAG = "Example";

	/**
	 * Null is logged as "none", so the augment callbacks log a line even without a POI.
	 */
	private static String id(Poi poi) {
		return poi == null ? "none" : poi.id;
	}

	@Override
	public void onLayerLaunched(Layer layer, String trigger) {
		Log.i(TAG, "layer launched: " + layer.name);
	}

	@Override
	public void onAugmentShown(Layer layer, Poi poi) {
		Log.i(TAG, "augment shown: " + id(poi));
	}

	@Override
	public void onAugmentFocused(Layer layer, Poi poi) {
		Log.i(TAG, "augment focused: " + id(poi));
	}

	@Override
	public void onAugmentClicked(Layer layer, Poi poi) {
		Log.i(TAG, "augment clicked: " + id(poi));
	}

	@Override
	public void onActionTriggered(Layer layer, Poi poi, Action action) {
		Log.i(TAG, "action: " + action.uri);
	}

	@Override
	public void onVideoPlaybackStarted(Layer layer, Poi poi) {
		Log.i(TAG, "video started");
	}

	@Override
	public void onQRCodeRecognized(String content) {
		Log.i(TAG, "QR code: " + content);
	}

	@Override
	public void onVisualSearchResult(int layerId, String layerName, VisualSearchResult[] results) {
		// Logs the layer name and the number of results, not their contents.
		Log.i(TAG, "visual search: " + layerName + ", " + results.length + " results");
	}

	@Override
	public void onReferenceImageTracked(Layer layer, String referenceImage) {
		Log.i(TAG, "reference image tracked: " + referenceImage);
	}
}
