package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for the maps library's marker: a position with a title on a map's marker list.
 */
public final class Marker {

	private final List<Marker> markers;
	private final LatLng position;
	private final String title;

	public Marker(List<Marker> markers, LatLng position, String title) {
		this.markers = markers;
		this.position = position;
		this.title = title;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public void remove() {
		markers.remove(this);
	}
}
