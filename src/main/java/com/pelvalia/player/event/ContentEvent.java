/*
 * Immutable event carrying a LayerController; SaveScreenshotTask reads it as a sticky event to
 * find the current layer.
 */
package com.pelvalia.player.event;

import com.pelvalia.controller.LayerController;

public class ContentEvent {

    private final LayerController content;

    public ContentEvent(LayerController content) {
        this.content = content;
    }

    public LayerController getContent() {
        return content;
    }
}
