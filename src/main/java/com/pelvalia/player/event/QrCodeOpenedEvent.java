package com.pelvalia.player.event;

/**
 * A QR code was opened; the text is its content.
 */
public class QrCodeOpenedEvent {

    private final String text;

    public QrCodeOpenedEvent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
