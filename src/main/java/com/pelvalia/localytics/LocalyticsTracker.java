/*
 * Writes the SDK's analytics events as info-level log lines. Each event is built into one line
 * holding its name followed by key=value pairs. All other trackers in the package send their
 * events through log.
 */
package com.pelvalia.localytics;

import android.content.Context;
import android.util.Log;

import com.pelvalia.data.Action;
import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;

/**
 * The SDK's analytics events, written to the log.
 */
public class LocalyticsTracker {

    static final String TAG = "Localytics";

    /**
     * Attributes come in key, value pairs. A trailing key with no value is dropped by the i + 1
     * bound. For example, log("x", "a", 1, "b") writes "x a=1". A null value is written as "null".
     */
    static void log(String event, Object... attributes) {
        StringBuilder sb = new StringBuilder(event);
        for (int i = 0; i + 1 < attributes.length; i += 2) {
            sb.append(' ').append(attributes[i]).append('=').append(attributes[i + 1]);
        }
        Log.i(TAG, sb.toString());
    }

    public static void openSession(Context context, String mode, String version) {
        // The context must be non-null, because its package name is logged.
        log("session_open", "package", context.getPackageName(), "mode", mode, "version", version);
    }

    public static void closeSession(Context context) {
        log("session_close", "package", context.getPackageName());
    }

    public static void trackScanStarted() {
        log("scan_started");
    }

    public static void trackSearchResult(int errorCode, boolean found, int count) {
        // The error code is logged next to whether anything was found and how many results there
        // were.
        log("search_result", "error", errorCode, "found", found, "count", count);
    }

    /**
     * The layer must be non-null, since its name is read.
     */
    public static void trackLayerView(Layer20 layer, String view, String trigger) {
        log("layer_view", "layer", layer.getName(), "view", view, "trigger", trigger);
    }

    public static void trackScreenshotClosed(String layerName) {
        log("screenshot_closed", "layer", layerName);
    }

    public static void trackAugmentAction(Layer20 layer, POI poi, String referenceImage, Action action) {
        // The layer, POI and action must be non-null. The reference image may be null and then
        // logs as "null".
        log("augment_action", "layer", layer.getName(), "poi", poi.id, "image", referenceImage, "action", action.getUri());
    }

    public static void trackAugmentClicked(Layer20 layer, POI poi, String referenceImage) {
        // The layer and POI must be non-null.
        log("augment_clicked", "layer", layer.getName(), "poi", poi.id, "image", referenceImage);
    }

    public static void trackVideoPlayback(Layer20 layer, POI poi, String referenceImage, String videoUrl) {
        // The layer and POI must be non-null, since their name and id are read.
        log("video_playback", "layer", layer.getName(), "poi", poi.id, "image", referenceImage, "url", videoUrl);
    }

    public static void trackQRCodeVideoPlayback(String qrCodeId, String qrCodeText) {
        log("qrcode_video_playback", "qrcode", qrCodeId, "text", qrCodeText);
    }
}
