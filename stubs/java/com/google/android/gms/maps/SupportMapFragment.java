package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the maps library's map fragment: its view is a plain panel, and its GoogleMap, which
 * keeps markers, listeners, camera and UI settings in memory, exists once the view is created.
 */
public class SupportMapFragment extends Fragment {

	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(inflater.getContext());
		view.setBackgroundColor(Color.rgb(0xe8, 0xe4, 0xd8));
		map = new GoogleMap();
		return view;
	}

	/**
	 * Null until the fragment's view is created.
	 */
	public final GoogleMap getMap() {
		return map;
	}
}
