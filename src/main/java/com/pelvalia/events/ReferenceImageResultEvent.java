/*
 * Reads the answer for a vision layer's reference images. The superclass fills the POIs, and this
 * class then adds one ReferenceImage per entry of "referenceImages". Content is read only when the
 * error code is 0.
 */
package com.pelvalia.events;

import com.pelvalia.data.ReferenceImage;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.loader.PoiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The reference images of a vision layer ("referenceImages") with the POIs anchored on them.
 */
public class ReferenceImageResultEvent extends PoiResponse {

    /**
     * Filled only by readContent and never cleared, so a second read appends to the images already
     * there.
     */
    public final List<ReferenceImage> referenceImages = new ArrayList<ReferenceImage>();

    public ReferenceImageResultEvent(Layer20 layer) {
        super(layer);
    }

    @Override
    protected void readContent(JSONObject json) throws JSONException {
        // Parses "pois" first against the layer given to the constructor.
        super.readContent(json);
        JSONArray images = json.optJSONArray("referenceImages");
        // A missing "referenceImages" array leaves the list empty and is not an error.
        for (int i = 0; images != null && i < images.length(); i++) {
            referenceImages.add(ReferenceImage.fromJson(images.getJSONObject(i)));
        }
    }
}
