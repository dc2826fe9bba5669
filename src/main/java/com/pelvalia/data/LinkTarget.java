/*
 * Builds a link target from JSON by reading the required "to" string and "transform" object; if
 * either key is missing, JSONException is thrown.
 */
package com.pelvalia.data;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkTarget {
	public String to;
	public Transform transform;

	public static LinkTarget parse(JSONObject object) throws JSONException {
		LinkTarget target = new LinkTarget();
		target.to = object.getString("to");
		target.transform = Transform.fromJson(object.getJSONObject("transform"));
		return target;
	}
}
