package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for the maps library's marker: a position with title and snippet on a map's marker list.
 */
public final class Marker {

	private final List<Marker> map;
	private final LatLng position;
	private final String title;
	private final String snippet;

	public Marker(List<Marker> map, LatLng position, String title, String snippet) {
		this.map = map;
		this.position = position;
		this.title = title;
		this.snippet = snippet;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public void remove() {
		map.remove(this);
	}
}
