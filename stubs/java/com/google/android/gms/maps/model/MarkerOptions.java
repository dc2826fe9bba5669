package com.google.android.gms.maps.model;

/**
 * Stand-in for the maps library's marker options.
 */
public final class MarkerOptions {

	private LatLng position;
	private String title;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	/** Nothing shows a snippet, so it is not kept. */
	public MarkerOptions snippet(String snippet) {
		return this;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}
}
