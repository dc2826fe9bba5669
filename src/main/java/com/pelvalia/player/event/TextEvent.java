/*
 * Immutable event carrying one text string, set at construction.
 */
package com.pelvalia.player.event;

public class TextEvent {

    private final String text;

    public TextEvent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
