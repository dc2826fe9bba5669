/*
 * Reads an image-search answer: readContent turns each object of the JSON "layers" array into a
 * Layer20 and appends it, in order, to the public layers list.
 */
package com.pelvalia.search;

import com.pelvalia.data.layer.Layer20;
import com.pelvalia.events.SearchResultEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of an image search: the matching layers ("layers").
 */
public class SearchResponse extends SearchResultEvent {

    public List layers = new ArrayList();

    @Override
    protected void readContent(JSONObject json) throws JSONException {
        JSONArray array = json.optJSONArray("layers");
        // A missing "layers" key gives null, so nothing is added.
        for (int i = 0; array != null && i < array.length(); i++) {
            layers.add(Layer20.fromJson(array.getJSONObject(i)));
        }
    }
}
