/*
 * Robolectric tests of the filter screen for "geodemo". After each Filters menu choice,
 * GeoSession.applyFilters fills the screen's fields (search text, radius, then each filter) and
 * returns the result. The test then checks which POI ids load. A layer with a web filter opens a
 * web page instead.
 */
package com.pelvalia.sdk;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.pelvalia.WebActivity;
import com.pelvalia.player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GeoFiltersTest extends GeoSession.Tests {

	@Test
	public void filtersScreenReturnsAChangedFilterAndThePoisFollowIt() throws Exception {
		s = new GeoSession("geodemo");
		// pois() returns ids in sorted order, so every expected list is in id order.
		assertEquals("[geo-cafe, geo-gallery, geo-museum]", s.pois().keySet().toString());
		s.choose(R.string.filters);
		s.applyFilters(null, null, "food");
		assertEquals("[geo-cafe]", s.pois().keySet().toString());
	}

	@Test
	public void radiusAndSearchTextFromTheFiltersScreenRefreshThePois() throws Exception {
		s = new GeoSession("geodemo");
		s.choose(R.string.filters);
		// Only the radius changes; widening it to 2000 brings in geo-tower.
		s.applyFilters(null, "2000");
		assertEquals("[geo-cafe, geo-gallery, geo-museum, geo-tower]", s.pois().keySet().toString());
		s.choose(R.string.filters);
		// Only the search text changes; "history" narrows the POIs to geo-museum.
		s.applyFilters("history");
		assertEquals("[geo-museum]", s.pois().keySet().toString());
	}

	@Test
	public void theFiltersScreenShowsTheValuesInForceAndKeepsThem() throws Exception {
		s = new GeoSession("geodemo");
		s.choose(R.string.filters);
		s.applyFilters(null, "1500", "culture");
		s.choose(R.string.filters);
		// The fields still show the earlier values (empty search, 1500, culture) and keep them
		// when only the search becomes "the", which leaves geo-tower.
		assertEquals(Arrays.asList("", "1500", "culture"), s.applyFilters("the"));
		assertEquals("[geo-tower]", s.pois().keySet().toString());
	}

	@Test
	public void aLayerWithAWebFilterOpensItsPageInstead() throws Exception {
		s = new GeoSession("geoweb");
		s.choose(R.string.filters);
		Intent page = s.nextStarted();
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		// The web filter page gets the layer name as a query parameter.
		assertEquals("http://web.example/filters?layerName=geoweb", page.getStringExtra("UrlToOpen"));
	}
}
