package com.pelvalia.player.event;

/**
 * A QR code was opened; the text is its content. As a TextEvent the SDK client hears of it as a
 * click.
 */
public class QrCodeOpenedEvent extends TextEvent {

    public QrCodeOpenedEvent(String text) {
        super(text);
    }
}
