/*
 * Refreshes the owning LayarSDKActivity's custom menu button whenever any ContentEvent arrives,
 * including one with null content.
 */
package com.pelvalia.sdk;

import com.pelvalia.player.event.ContentEvent;

public class ActivityEventHandler {

    final LayarSDKActivity activity;

    ActivityEventHandler(LayarSDKActivity activity) {
        this.activity = activity;
    }

	public void onEvent(ContentEvent contentEvent) {
		this.activity.updateCustomMenuButton();
	}
}
