/*
 * Forwards player events from the EventBus to the fragment's SDK client and to analytics tracking,
 * converting internal layers and POIs with LayarSDKFragment.toSdkLayer and toSdkPoi. Some handlers
 * take the layer from the event, others from the fragment's current layer, which
 * getCurrentLayerData never returns as null. LayarSDKFragment registers one instance in onCreate
 * and unregisters it in onDestroy.
 */
package com.pelvalia.sdk;

import com.pelvalia.data.layer.Layer20;
import com.pelvalia.localytics.LocalyticsTracker;
import com.pelvalia.player.event.AugmentActionEvent;
import com.pelvalia.player.event.AugmentClickEvent;
import com.pelvalia.player.event.AugmentFocusEvent;
import com.pelvalia.player.event.AugmentShownEvent;
import com.pelvalia.player.event.ContentEvent;
import com.pelvalia.player.event.LayerTextEvent;
import com.pelvalia.player.event.PoiEvent;
import com.pelvalia.player.event.QrCodeDetectedEvent;
import com.pelvalia.player.event.TextEvent;
import com.pelvalia.player.event.VideoPlaybackEvent;
import com.pelvalia.player.vision.qrcode.QRCodeController;
import com.pelvalia.sdk.data.Poi;

public class FragmentEventHandler {

    final LayarSDKFragment fragment;

    FragmentEventHandler(LayarSDKFragment fragment) {
        this.fragment = fragment;
    }

    public void onEvent(AugmentClickEvent event) {
        fragment.sdkClient.onAugmentClicked(LayarSDKFragment.toSdkLayer(event.getLayer()), LayarSDKFragment.toSdkPoi(event.getPoi()));
    }

    /**
     * Only tracked, never forwarded to the client; events without a POI are dropped.
     */
    public void onEvent(AugmentActionEvent event) {
        if (event.poi != null) {
            LocalyticsTracker.trackAugmentAction(this.fragment.getCurrentLayerData(), event.poi, this.fragment.getReferenceImage(event.poi), event.action);
        }
    }

    public void onEvent(AugmentFocusEvent event) {
        fragment.sdkClient.onAugmentFocused(LayarSDKFragment.toSdkLayer(event.getLayer()), LayarSDKFragment.toSdkPoi(event.getPoi()));
    }

    public void onEvent(AugmentShownEvent event) {
        fragment.sdkClient.onAugmentShown(LayarSDKFragment.toSdkLayer(fragment.getCurrentLayerData()), LayarSDKFragment.toSdkPoi(event.getPoi()));
    }

    public void onEvent(PoiEvent event) {
        LocalyticsTracker.trackAugmentClicked(fragment.getCurrentLayerData(), event.poi, fragment.getReferenceImage(event.poi));
        fragment.sdkClient.onAugmentClicked(LayarSDKFragment.toSdkLayer(fragment.getCurrentLayerData()), LayarSDKFragment.toSdkPoi(event.poi));
    }

    /**
     * Null content, as posted by LayarSDKFragment.onDestroy and openScanMode, is ignored. The
     * first layer parameter's value is passed as the name, or null when the layer has no
     * parameters.
     */
    public void onEvent(ContentEvent contentEvent) {
        if (contentEvent.getContent() != null) {
            Layer20 layer = contentEvent.getContent().getLayer();
            String layerName = (layer.params.length > 0) ? layer.params[0].value : null;
            fragment.sdkClient.onLayerLaunched(LayarSDKFragment.toSdkLayer(layer), layerName);
        }
    }

    public void onEvent(TextEvent event) {
        // The text becomes the first Poi constructor argument, which is the id in toSdkPoi's
        // argument order, with all other fields null, and is reported as a click with no layer.
        Poi poi = new Poi(event.getText(), null, null, null, null);
        fragment.sdkClient.onAugmentClicked(null, poi);
    }

    public void onEvent(QrCodeDetectedEvent event) {
        fragment.sdkClient.onQRCodeRecognized(event.getText());
    }

    public void onEvent(LayerTextEvent event) {
        fragment.sdkClient.onReferenceImageTracked(LayarSDKFragment.toSdkLayer(event.getLayer()), event.getText());
    }

    public void onEvent(VideoPlaybackEvent event) {
        Layer20 layer = fragment.getCurrentLayerData();
        // A POI means a layer video; without one the video came from a QR code and is tracked
        // under an id derived from the code text. The client is told in both cases, with a null
        // Poi for QR videos because toSdkPoi maps null to null.
        if (event.poi != null) {
            LocalyticsTracker.trackVideoPlayback(layer, event.poi, fragment.getReferenceImage(event.poi), event.videoUrl);
        } else {
            LocalyticsTracker.trackQRCodeVideoPlayback(QRCodeController.generateQRCodeId(event.qrCodeText), event.qrCodeText);
        }
        fragment.sdkClient.onVideoPlaybackStarted(LayarSDKFragment.toSdkLayer(layer), LayarSDKFragment.toSdkPoi(event.poi));
    }
}
