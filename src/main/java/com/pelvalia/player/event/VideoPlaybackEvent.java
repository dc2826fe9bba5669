package com.pelvalia.player.event;

import com.pelvalia.data.POI;

/**
 * A video started playing: from a POI's action, or (with a null POI) from a QR code.
 */
public class VideoPlaybackEvent {

    public final POI poi;
    public final String videoUrl;
    public final String qrCodeText;

    public VideoPlaybackEvent(POI poi, String videoUrl, String qrCodeText) {
        this.poi = poi;
        this.videoUrl = videoUrl;
        this.qrCodeText = qrCodeText;
    }
}
