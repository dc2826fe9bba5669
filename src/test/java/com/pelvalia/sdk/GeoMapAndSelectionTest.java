/*
 * Robolectric tests of POI selection in "geodemo". In map view each POI has a marker; tapping it
 * selects the POI and tapping the map clears the selection. A selected POI fills the brief info
 * view and tells the client, and a click on that view opens the POI's action list. Results are
 * read from the map markers, the biw view and the client's log.
 */
package com.pelvalia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorromex.android.mfgo.Wait;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.pelvalia.player.R;
import com.pelvalia.player.fragment.ArViewFragment;
import com.pelvalia.player.fragment.PoiMapFragment;
import com.pelvalia.player.geo.ui.biw.BriefInfoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GeoMapAndSelectionTest extends GeoSession.Tests {

	/**
	 * Finds a marker by its title, failing the test if no marker matches.
	 */
	private static Marker marker(GoogleMap map, String title) {
		for (Marker marker : map.getMarkers()) {
			if (marker.getTitle().equals(title)) return marker;
		}
		throw new AssertionError("no marker " + title);
	}

	@Test
	public void mapViewShowsAMarkerPerPoiWhoseTapSelectsIt() throws Exception {
		s = new GeoSession("geodemo");
		s.choose(R.string.map_view);
		shadowOf(Looper.getMainLooper()).idle();
		PoiMapFragment mapView = (PoiMapFragment) s.sdk.getChildFragmentManager().findFragmentById(R.id.layar_content_fragment);
		GoogleMap map = mapView.getMap();
		List<String> titles = new ArrayList<String>();
		for (Marker marker : map.getMarkers()) titles.add(marker.getTitle());
		// Marker order is not relied on, so titles are sorted before comparing.
		titles.sort(null);
		assertEquals("[City Museum, Harbour Cafe, Photo Gallery]", titles.toString());

		View biw = s.geo().getView().findViewById(R.id.biw);
		map.tapMarker(marker(map, "City Museum"));
		assertEquals(View.VISIBLE, biw.getVisibility());
		// A tap on empty map clears the selection: the brief info view hides and the client hears
		// a null POI.
		map.tapMap(new LatLng(52.001, 5.001));
		assertEquals(View.GONE, biw.getVisibility());
		assertEquals("[focused geo-museum, focused null]", s.heard.toString());

		s.choose(R.string.ar_view);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(s.sdk.getChildFragmentManager().findFragmentById(R.id.layar_content_fragment) instanceof ArViewFragment);
	}

	@Test
	public void selectingAPoiShowsItsBriefInfoAndTellsTheClientAndClickingOpensItsActions() throws Exception {
		s = new GeoSession("geodemo");
		BriefInfoView biw = (BriefInfoView) s.geo().getView().findViewById(R.id.biw);
		// Selects through the controller directly, so no map or AR tap is needed.
		s.controller().getSelection().select(s.pois().get("geo-cafe"), true);
		// In the brief info view, child 0 is the title, child 1 the description and child 3 the
		// image.
		assertEquals("Harbour Cafe", ((TextView) biw.getChildAt(0)).getText().toString());
		assertEquals("Coffee by the water", ((TextView) biw.getChildAt(1)).getText().toString());
		ImageView image = (ImageView) biw.getChildAt(3);
		// The image loads in the background, so the test polls for a bitmap and then checks its
		// width of 32.
		Wait.until(() -> ((BitmapDrawable) image.getDrawable()).getBitmap() != null);
		assertEquals(32, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		assertEquals("[focused geo-cafe]", s.heard.toString());

		// The click tells the client and posts the action dialog, which the idle then shows.
		biw.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[focused geo-cafe, clicked geo-cafe]", s.heard.toString());
		AlertDialog actions = (AlertDialog) ShadowDialog.getLatestDialog();
		// The café's third action is "Contact".
		assertEquals("Contact", actions.getListView().getAdapter().getItem(2));
	}
}
