package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for the maps library's camera move: a target and zoom, or bounds to fit with padding.
 */
public final class CameraUpdate {

	final LatLng target;
	final float zoom;
	final LatLngBounds bounds;
	final int padding;

	CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
		this.padding = padding;
	}
}
