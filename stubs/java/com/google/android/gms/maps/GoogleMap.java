package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maps library's map: keeps its markers, listeners, camera and UI settings in
 * memory; nothing is drawn. The user's taps on a marker or beside them come in as tapMarker/tapMap.
 */
public final class GoogleMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	final List<Marker> markers = new ArrayList<Marker>();
	private final UiSettings uiSettings = new UiSettings();
	private OnMapClickListener mapClickListener;
	private OnMarkerClickListener markerClickListener;
	private boolean myLocationEnabled;
	private CameraUpdate camera;

	GoogleMap() {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(markers, options.getPosition(), options.getTitle());
		markers.add(marker);
		return marker;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update;
	}

	public void setMyLocationEnabled(boolean enabled) {
		// No location permission check; the library throws SecurityException.
		myLocationEnabled = enabled;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public List<Marker> getMarkers() {
		return markers;
	}

	public void tapMarker(Marker marker) {
		if (markerClickListener != null) {
			// The result is ignored; the library centres the marker and opens its info window when
			// it is false.
			markerClickListener.onMarkerClick(marker);
		}
	}

	public void tapMap(LatLng point) {
		if (mapClickListener != null) {
			mapClickListener.onMapClick(point);
		}
	}
}
