/*
 * Callback for components that receive an Intent and act on it.
 */
package com.pelvalia.data;

import android.content.Intent;

public interface IntentHandler {
	public void handleIntent(Intent intent);
}
