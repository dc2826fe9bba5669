package com.pelvalia.player.scenegraph.drivers;

import com.pelvalia.core.animation.AnimationSet;
import com.pelvalia.core.scenegraph.drivers.SceneDriver;
import com.pelvalia.player.EventBus;
import com.pelvalia.player.event.AugmentShownEvent;
import com.pelvalia.player.scenegraph.POINode;

/**
 * Drives the animations of a POI (its AnimationSet events) from what happens to its node, and
 * tells that the POI is shown.
 */
public class LegacyPOIDriver implements SceneDriver {
	
	// event indices of AnimationSet
	private static final int CREATE = 0, UPDATE = 1, DELETE = 2, FOCUS = 3, CLICK = 4;
	
	private final POINode node;
	
	public LegacyPOIDriver(POINode node) {
		this.node = node;
	}
	
	/**
	 * The node's POI is read on every event, because an update replaces it.
	 */
	private AnimationSet animations() {
		return node.getPoi().animations;
	}
	
	/**
	 * The POI is shown with its content; the driver knows no layer, so the event carries none.
	 */
	public void onCreate() {
		animations().trigger(CREATE);
		EventBus.getInstance().post(new AugmentShownEvent(null, node.getPoi()));
	}
	
	public void onUpdate() {
		animations().trigger(UPDATE);
	}
	
	public void onClick() {
		animations().trigger(CLICK);
	}
	
	public void onFocus() {
		animations().trigger(FOCUS);
	}
	
	public void onUnFocus() {
		animations().stopEvent(FOCUS);
	}
	
	public void destroy() {
		animations().trigger(DELETE);
	}
	
}
