/*
 * Turns one JSON element into a POI. parseAnchor picks the subtype from the anchor object, either
 * a reference-image POI or a geolocated POI, and then hands it to parsePoi to fill the shared
 * fields. After that, applyStyle decides whether the info bubble is collapsed. parsePoi catches
 * JSONException, logs it and returns null, but any fields it set before the failure stay on the
 * POI it was given.
 */
package com.pelvalia.data;

import android.text.TextUtils;
import android.util.Log;

import com.pelvalia.core.animation.AnimationSet;
import com.pelvalia.core.content.ContentType;
import com.pelvalia.data.layer.Layer20;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiParser {
	public static final String TAG = PoiParser.class.getSimpleName();

	/**
	 * Fills the POI passed in and returns that same object, or null after logging a JSONException.
	 */
	private static POI parsePoi(Layer20 layer, JSONObject element, final POI poi) {
		try {
			// Prefers "id". An element with neither "id" nor "poiId" throws and ends up in the
			// catch below.
			if (element.has("id")) {
				poi.id = element.getString("id");
			} else {
				poi.id = element.getString("poiId");
			}
			// Both "text" and its "title" are required. Footnote and description keep their
			// previous values when the key is absent or JSON null.
			final JSONObject text = element.getJSONObject("text");
			poi.title = text.getString("title");
			if (!text.isNull("footnote")) {
				poi.footnote = text.getString("footnote");
			}
			if (!text.isNull("description")) {
				poi.description = text.getString("description");
			}

			if (!element.isNull("icon")) {
				final JSONObject icon = element.getJSONObject("icon");
				if (!icon.isNull("url")) {
					poi.iconUrl = icon.getString("url");
				}
			}
			if (!element.isNull("object")) {
				final JSONObject object = element.getJSONObject("object");
				poi.poiObject = new POI.POIObject();
				if (!object.isNull("url")) {
					poi.poiObject.url = object.optString("url");
				}
				if (!object.isNull("reducedURL")) {
					poi.poiObject.reducedUrl = object.optString("reducedURL");
				}
				if (!object.isNull("previewImage")) {
					poi.poiObject.previewImage = object.optString("previewImage");
				}
				// optDouble falls back to 1.0 when "size" is absent or not a number.
				poi.poiObject.size = (float) object.optDouble("size", 1.0);
				// objectType starts at 1 and changes only when contentType maps to a known
				// ContentType. MODEL gives 3, IMAGE/GIF/VIDEO/HTML give 2, and ICON or an unmapped
				// type leaves it at 1.
				poi.objectType = 1;
				poi.poiObject.contentType = object.optString("contentType", null);
				if (poi.poiObject.contentType != null) {
					final ContentType contentType = ContentType.fromString(poi.poiObject.contentType);
					if (contentType != null) {
						switch (contentType) {
							case MODEL:
								poi.objectType = 3;
								break;
							case ICON:
								poi.objectType = 1;
								break;
							case IMAGE:
							case GIF:
							case VIDEO:
							case HTML:
								poi.objectType = 2;
								break;
							default:
								break;
						}
					}
				}

				// A viewport needs integer width and height. Each of the three flags keeps the
				// Viewport's initial value when its key is absent.
				if (object.has("viewport")) {
					final JSONObject viewport = object.getJSONObject("viewport");
					poi.poiObject.viewport = new POI.Viewport();
					poi.poiObject.viewport.width = viewport.getInt("width");
					poi.poiObject.viewport.height = viewport.getInt("height");
					poi.poiObject.viewport.scalable = viewport.optBoolean("scalable", poi.poiObject.viewport.scalable);
					poi.poiObject.viewport.scrollable = viewport.optBoolean("scrollable", poi.poiObject.viewport.scrollable);
					poi.poiObject.viewport.interactive = viewport.optBoolean("interactive", poi.poiObject.viewport.interactive);
				}
			}
			if (!element.isNull("transform")) {
				poi.transform = Transform.fromJson(element.getJSONObject("transform"));
			}
			// hasAltitude tells 0 apart from "no altitude"; a geolocation anchor may overwrite
			// both values later.
			if (!element.isNull("alt")) {
				poi.hasAltitude = true;
				poi.altitude = (float)element.getDouble("alt");
			}
			if (!element.isNull("relativeAlt")) {
				poi.hasRelativeAltitude = true;
				poi.relativeAltitude = (float)element.getDouble("relativeAlt");
			}
			if (!element.isNull("imageURL")) {
				poi.imageUrl = element.getString("imageURL").trim();
			}
			// Runs after the trim, so " null " also ends up as no image URL.
			if ("null".equals(poi.imageUrl)) {
				poi.imageUrl = null;
			}
			// Without an actions array, the POI gets only the layer's default action if the layer
			// enables it, otherwise none. With an array, entries for which Action.fromJson returns
			// null are dropped, and the default action is appended last.
			JSONArray actions = element.optJSONArray("actions");
			if (actions == null) {
				if (!layer.suppressesDefaultAction() && layer.supportsDefaultAction()) {
					poi.actions = new Action[1];
					poi.actions[0] = ActionUtils.fromPoi((GeoPOI) poi);
				} else {
					poi.actions = new Action[0];
				}
			} else {
				List<Action> actionList = new ArrayList<Action>(actions.length());
				for (int i = 0; i < actions.length(); i++) {
					Action action = Action.fromJson(actions.getJSONObject(i));
					if (action != null) {
						actionList.add(action);
					}
				}
				if (!layer.suppressesDefaultAction() && layer.supportsDefaultAction()) {
					// append the default action generated from the POI itself
					actionList.add(ActionUtils.fromPoi((GeoPOI) poi));
				}
				poi.actions = new Action[actionList.size()];
				actionList.toArray(poi.actions);
			}

			// inFocus defaults to false, while both bubble flags default to true.
			poi.inFocus = element.optBoolean("inFocus", false);
			poi.showSmallBiw = element.optBoolean("showSmallBiw", true);
			poi.showBiwOnClick = element.optBoolean("showBiwOnClick", true);

			// When "animations" is absent, optJSONObject passes null to AnimationSet.parse.
			poi.animations = AnimationSet.parse(element.optJSONObject("animations"));

			return poi;
		} catch (final JSONException e) {
			Log.e(TAG, "JSONException:", e);
		}
		return null;
	}

	/**
	 * The "anchor" object is required. Its "referenceImage" key is checked before "geolocation",
	 * so an anchor that has both becomes a reference-image POI.
	 */
	public static POI parseAnchor(Layer20 layer, JSONObject element, String layerStyle) throws JSONException {
		final JSONObject anchor = element.getJSONObject("anchor");
		if (anchor == null) {
			throw new JSONException("Can't find anchor type");
		}
		POI poi;
		if (anchor.has("referenceImage")) {
			final FTPoi ftPoi = new FTPoi();
			poi = ftPoi;
			parsePoi(layer, element, poi);
			applyStyle(element, poi, layerStyle);
			ftPoi.referenceImage = anchor.getString("referenceImage");
		} else if (anchor.has("geolocation")) {
			final GeoPOI gpoi = new GeoPOI();
			poi = gpoi;
			final JSONObject geolocation = anchor.getJSONObject("geolocation");
			// optDouble returns NaN for a missing lat or lon, so the coordinate becomes Float.NaN.
			gpoi.latitude = (float) geolocation.optDouble("lat");
			gpoi.longitude = (float) geolocation.optDouble("lon");
			parsePoi(layer, element, poi);
			applyStyle(element, poi, layerStyle);
			// This runs after parsePoi, so the anchor's "alt" overrides the element-level "alt" on
			// the same object.
			if (!geolocation.isNull("alt")) {
				gpoi.hasAltitude = true;
				gpoi.altitude = (float)geolocation.optDouble("alt");
			}
		} else {
			// An anchor that has neither key is rejected with this JSONException.
			throw new JSONException("Anchor type is malformed");
		}

		return poi;
	}

	/**
	 * Only "collapsed" and "classic" change collapsedBiw; any other name leaves it as it was.
	 */
	private static void applyStyleName(String styleName, POI poi) {
		if (styleName.equals("collapsed")) {
			poi.collapsedBiw = true;
		} else if (styleName.equals("classic")) {
			poi.collapsedBiw = false;
		}
	}

	/**
	 * A non-empty biwStyle on the element wins. Otherwise the layer style applies, and only when
	 * there is no layer style does displayMode 4 force a collapsed bubble.
	 */
	private static void applyStyle(JSONObject element, POI poi, String layerStyle) {
		if (!element.isNull("biwStyle")) {
			String biwStyle = element.optString("biwStyle");
			if (!TextUtils.isEmpty(biwStyle)) {
				applyStyleName(biwStyle, poi);
				// Returning here means an unrecognised element style still blocks the layer style
				// and the displayMode rule.
				return;
			}
		}
		if (layerStyle != null) {
			applyStyleName(layerStyle, poi);
		} else if (poi.displayMode == 4) {
			poi.collapsedBiw = true;
		}
	}
}
