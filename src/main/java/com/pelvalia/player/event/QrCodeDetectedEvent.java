package com.pelvalia.player.event;

/**
 * A QR code was detected; the text is its content.
 */
public class QrCodeDetectedEvent {

    private final String text;

    public QrCodeDetectedEvent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
