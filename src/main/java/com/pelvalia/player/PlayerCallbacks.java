package com.pelvalia.player;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

/**
 * The hosting SDK fragment as the player components see it.
 */
public interface PlayerCallbacks extends ArPlayer {
	FragmentActivity getActivity();

	void startActivityForResult(Intent intent, int requestCode);

	void openLayer(String layerName);
}
