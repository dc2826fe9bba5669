package com.google.android.gms.maps;

/**
 * Stand-in for the maps library's UI settings: the switches of the map's controls. Nothing is
 * drawn, so they keep nothing.
 */
public final class UiSettings {

	public void setCompassEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
