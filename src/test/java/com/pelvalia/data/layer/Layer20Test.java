/*
 * Checks that a Layer20 parsed from JSON, with its request parameters then overridden from a URI,
 * keeps its fields after travelling as an Intent extra.
 */
package com.pelvalia.data.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.pelvalia.sdk.SdkRig;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Layer20Test {

	private static Layer20 roundTrip(Layer20 layer) {
		Intent intent = SdkRig.parcelled(new Intent().putExtra("extra:layer", layer));
		// The class loader that loaded Layer20 is needed so getParcelableExtra can rebuild the
		// layer from the extras.
		intent.setExtrasClassLoader(Layer20.class.getClassLoader());
		return intent.getParcelableExtra("extra:layer");
	}

	@Test
	public void layerParsedFromJsonTravelsThroughParcel() throws JSONException {
		Layer20 layer = Layer20.fromJson(new JSONObject("{'name':'demo','title':'Demo','type':'vision','radius':500,"
				+ "'searchText':'pizza','filters':{'cat':'food'},'actions':[{'uri':'http://h/a'}],'params':[{'value':'p'}],"
				+ "'icons':[{'id':'i1'}],'referenceImages':[{'key':'cover','featuresUrl':'http://h/f'}],'suppressDefaultAction':true}"));
		// The URI's radius 100 and cat=drinks override 500 and food in the request params only,
		// and the layer's own radius and filters keep their parsed values. other, absent from the
		// layer's filters, is not added.
		layer.getRequestParams().applyUri(Uri.parse("layar://demo?radius=100&cat=drinks&other=1"));
		layer.getRequestParams().setIncremental(true);

		Layer20 back = roundTrip(layer);
		assertEquals("demo", back.getId());
		assertEquals("Demo", back.getTitle());
		// suppressDefaultAction true makes supportsDefaultAction false.
		assertTrue(back.isVisionLayer() && back.suppressesDefaultAction());
		assertFalse(back.supportsDefaultAction());
		assertEquals(500, back.radius);
		assertEquals("food", back.getFilters().get("cat"));
		assertEquals("text/html", back.getActions().get(0).getContentType());
		assertEquals("p", back.params[0].value);
		assertEquals("i1", back.icons[0].id);
		assertEquals("http://h/f", back.referenceImages[0].featuresUrl);
		Layer20.RequestParams params = back.getRequestParams();
		assertEquals(100, params.radius);
		// searchText comes from the layer JSON, since the URI does not set it.
		assertEquals("pizza", params.searchText);
		assertEquals("drinks", params.filters.get("cat"));
		assertFalse(params.filters.containsKey("other"));
		assertTrue(params.incremental);

		// A layer given only a name uses it as its title, supports the default action, and has no
		// filters and a null referenceImages array.
		Layer20 plain = roundTrip(Layer20.fromJson(new JSONObject("{'name':'geo'}")));
		assertEquals("geo", plain.getTitle());
		assertTrue(plain.supportsDefaultAction());
		assertFalse(plain.hasFilters());
		assertNull(plain.referenceImages);
	}
}
