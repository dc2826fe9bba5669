package com.pelvalia.player;

/**
 * The process-wide event bus: greenrobot's default bus. Subscribers declare public
 * onEvent(EventType) methods.
 */
public class EventBus {

    public static de.greenrobot.event.EventBus getInstance() {
        return de.greenrobot.event.EventBus.getDefault();
    }
}
