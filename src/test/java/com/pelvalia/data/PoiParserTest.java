/*
 * Checks how PoiParser.parseAnchor turns one POI JSON object into a typed POI, based on its anchor
 * and its layer. It also checks that the results survive a Parcel round trip and compute distance
 * and bearing from a location. A geolocation anchor gives a GeoPOI and a referenceImage anchor
 * gives an FTPoi, and the layer decides whether a default directions action is appended.
 * PlayerServices is initialised with the test application before each test.
 */
package com.pelvalia.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelvalia.data.layer.Layer20;
import com.pelvalia.util.PlayerServices;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PoiParserTest {
	/**
	 * The second action has no uri and is dropped, which is why the appended directions action
	 * ends up at index 1.
	 */
	private static final String GEO = "{'id':'p1','type':1,'text':{'title':'Cafe','description':'Coffee'},'alt':5,"
			+ "'anchor':{'geolocation':{'lat':52.5,'lon':4.25,'alt':12}},'biwStyle':'collapsed',"
			+ "'object':{'url':'http://h/o.png','contentType':'image/png','size':2,'viewport':{'width':300,'height':200,'scrollable':true}},"
			+ "'transform':{'scale':2},'actions':[{'uri':'http://h/menu','label':'Menu'},{'label':'no uri'}]}";
	private static final String IMAGE = "{'id':'r1','type':2,'text':{'title':'Poster'},'anchor':{'referenceImage':'cover'},"
			+ "'actions':[{'uri':'video://h/clip.mp4'}]}";

	@Before
	public void setUp() {
		PlayerServices.init(RuntimeEnvironment.getApplication());
	}

	private static POI parse(String layer, String poi, String style) throws JSONException {
		return PoiParser.parseAnchor(Layer20.fromJson(new JSONObject(layer)), new JSONObject(poi), style);
	}

	@Test
	public void geoAnchorGivesGeoPoiWithActionsDefaultDirectionsStyleAndViewport() throws JSONException {
		// JSON type 1 with a geolocation anchor comes out as type 3, and the image/png object as
		// objectType 2. The geolocation alt 12 wins over the top-level alt 5.
		GeoPOI poi = (GeoPOI) parse("{'name':'geo'}", GEO, "classic");
		assertEquals(3, poi.type);
		assertEquals("Cafe", poi.title);
		assertEquals("Coffee", poi.description);
		assertEquals(52.5f, poi.latitude, 0);
		assertEquals(12f, poi.altitude, 0);
		// The POI's own collapsed biwStyle sets collapsedBiw even though the style passed in is
		// classic.
		assertTrue(poi.collapsedBiw);
		assertEquals(2, poi.objectType);
		assertEquals(2f, poi.poiObject.size, 0);
		assertEquals(300, poi.poiObject.viewport.width);
		assertEquals(200, poi.poiObject.viewport.height);
		assertTrue(poi.poiObject.viewport.scrollable && poi.poiObject.viewport.interactive);
		assertEquals(2, poi.actions.length);
		assertEquals("text/html", poi.actions[0].getContentType());
		// The directions action points at the anchor's latitude and longitude in a geo: URI.
		assertEquals("geo:0,0?q=52.5,4.25", poi.actions[1].getUri());
		assertEquals("Directions", poi.actions[1].getLabel());

		// With suppressDefaultAction in the layer and no actions in the POI, the POI ends up with
		// none at all.
		assertEquals(0, parse("{'name':'geo','suppressDefaultAction':true}", "{'id':'p2','text':{'title':'T'},"
				+ "'anchor':{'geolocation':{'lat':1,'lon':2}}}", null).actions.length);
		// An anchor with neither geolocation nor referenceImage raises a JSONException.
		assertThrows(JSONException.class, () -> parse("{'name':'geo'}", "{'id':'p3','text':{'title':'T'},'anchor':{}}", null));
	}

	@Test
	public void referenceImageAnchorGivesFtPoiWithoutDefaultActionInVisionLayer() throws JSONException {
		// In a vision layer the reference-image POI keeps only its own action. Here collapsed
		// comes from the style argument, since this POI JSON has no biwStyle.
		FTPoi poi = (FTPoi) parse("{'name':'vis','type':'vision'}", IMAGE, "collapsed");
		assertEquals(4, poi.type);
		assertEquals("cover", poi.referenceImage);
		assertTrue(poi.collapsedBiw);
		assertEquals(1, poi.actions.length);
		assertEquals("video/mp4", poi.actions[0].getContentType());
		// The video scheme becomes http, and video/mp4 is taken from the extension.
		assertEquals("http://h/clip.mp4", poi.actions[0].getUri());
	}

	@SuppressWarnings("unchecked")
	private static <T extends POI> T roundTrip(T poi, Parcelable.Creator creator) {
		Parcel parcel = Parcel.obtain();
		poi.writeToParcel(parcel, 0);
		// Rewinds the parcel so that the creator reads from the first written byte.
		parcel.setDataPosition(0);
		T back = (T) creator.createFromParcel(parcel);
		parcel.recycle();
		return back;
	}

	@Test
	public void poisRoundTripThroughParcel() throws JSONException {
		GeoPOI geo = (GeoPOI) parse("{'name':'geo'}", GEO, null);
		GeoPOI geoBack = roundTrip(geo, GeoPOI.CREATOR);
		assertEquals("p1", geoBack.id);
		assertEquals("Cafe", geoBack.title);
		assertEquals(3, geoBack.type);
		assertEquals(4.25f, geoBack.longitude, 0);
		assertEquals(12f, geoBack.altitude, 0);
		assertEquals("http://h/o.png", geoBack.poiObject.url);
		assertEquals(200, geoBack.poiObject.viewport.height);
		assertArrayEquals(geo.transform.matrix, geoBack.transform.matrix, 0);
		assertEquals("geo:0,0?q=52.5,4.25", geoBack.actions[1].getUri());

		FTPoi ftBack = roundTrip((FTPoi) parse("{'name':'vis','type':'vision'}", IMAGE, null), FTPoi.CREATOR);
		assertEquals(4, ftBack.type);
		assertEquals("cover", ftBack.referenceImage);
		assertEquals("video/mp4", ftBack.actions[0].getContentType());
	}

	@Test
	public void geoPoiTakesDistanceAndBearingFromLocation() {
		Location here = new Location("test");
		here.setLatitude(52);
		here.setLongitude(4);
		GeoPOI east = new GeoPOI();
		east.latitude = 52;
		east.longitude = 4.01f;
		east.updateFromLocation(here);
		assertEquals(686, east.distance, 3);
		assertEquals(90, east.azimuth, 0.1);
		assertEquals(east.distance, east.x, 1);
		assertEquals(0, east.y, 1);
		// adjustedDistance comes out equal to distance here.
		assertEquals(east.distance, east.adjustedDistance);

		GeoPOI north = new GeoPOI();
		north.latitude = 52.01f;
		north.longitude = 4;
		north.updateFromLocation(here);
		assertEquals(1113, north.distance, 3);
		assertEquals(north.distance, north.y, 1);
		assertEquals(0, north.x, 1);
	}
}
