package com.pelvalia.player.event;

import com.pelvalia.data.Action;
import com.pelvalia.data.POI;

/**
 * An action of a POI (null for layer and QR code actions) was triggered.
 */
public class AugmentActionEvent {

    public final POI poi;
    public final Action action;

    public AugmentActionEvent(POI poi, Action action) {
        this.poi = poi;
        this.action = action;
    }
}
