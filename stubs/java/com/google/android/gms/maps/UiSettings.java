package com.google.android.gms.maps;

/**
 * Stand-in for the maps library's UI settings: the switches of the map's controls, kept in memory.
 */
public final class UiSettings {

	private boolean compassEnabled = true;
	private boolean zoomControlsEnabled = true;
	private boolean myLocationButtonEnabled = true;

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}
}
