/*
 * Turns JSON animation descriptions into PoiAnimation objects. parseAnimationList reads an array
 * under a key and passes each element to parseAnimation. parseAnimation picks the rotate,
 * translate or scale subclass from "type" and fills per-type defaults for from, to and axis. It
 * then reads the timing flags and asks parseInterpolator for the easing curve. Axis vectors come
 * from nested objects holding x, y and z. Required fields are read with getX calls, so a missing
 * one throws JSONException to the caller; optional ones fall back to defaults.
 */
package com.pelvalia.core.animation;

import android.text.TextUtils;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BaseInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnimationParser {

	public static PoiAnimation parseAnimation(JSONObject description,
			String eventName) throws JSONException {
		PoiAnimation animation = null;
		// A null description gives a null animation rather than an exception.
		if (description == null) {
			return animation;
		}
		// "type" is required; getString throws JSONException when it is absent.
		String type = description.getString("type");
		if (TextUtils.equals(type, "rotate")) {
			animation = new RotateAnimation();
			animation.from = (float) description.optDouble("from", 0);
			animation.to = (float) description.optDouble("to", 0);
			animation.axis = parseVectorOrDefault(description, "axis",
					new Vector3(0, 0, 1));
		} else if (TextUtils.equals(type, "translate")) {
			animation = new TranslateAnimation();
			animation.from = (float) description.optDouble("from", 0);
			// "to" defaults to 1 because applyFraction multiplies axis by the value, so going from
			// 0 to 1 moves by the whole axis vector; the default zero axis means no movement until
			// one is given.
			animation.to = (float) description.optDouble("to", 1);
			animation.axis = parseVectorOrDefault(description, "axis",
					new Vector3(0, 0, 0));
		} else if (TextUtils.equals(type, "scale")) {
			animation = new ScaleAnimation();
			// Scale from 1 to 1 on every axis leaves the size unchanged unless the description
			// overrides it.
			animation.from = (float) description.optDouble("from", 1);
			animation.to = (float) description.optDouble("to", 1);
			animation.axis = parseVectorOrDefault(description, "axis",
					new Vector3(1, 1, 1));
		}
		animation.delay = description.optLong("delay", 0);
		// "length" is the required duration, in the same milliseconds as the
		// System.currentTimeMillis values PoiAnimation compares it with.
		animation.duration = description.getLong("length");
		animation.persist = description.optBoolean("persist", false);
		animation.repeat = description.optBoolean("repeat", false);

		animation.interpolator = parseInterpolator(description);

		return animation;
	}

	public static Vector3 parseVector(JSONObject description)
			throws JSONException {
		return new Vector3((float) description.getDouble("x"),
				(float) description.getDouble("y"), (float) description
						.getDouble("z"));
	}

	public static Vector3 parseVectorOrDefault(JSONObject description,
			String field, Vector3 def) throws JSONException {
		// optJSONObject returns null both when the field is absent and when it is not an object,
		// so either case yields def.
		JSONObject sub = description.optJSONObject(field);
		return sub != null ? parseVector(sub) : def;
	}

	public static Interpolator parseInterpolator(JSONObject description) {
		BaseInterpolator out = null;
		// optString returns an empty string when "interpolation" is missing, which matches no name
		// and ends in the linear fallback.
		String type = description.optString("interpolation");
		if ("linear".equals(type)) {
			out = new LinearInterpolator();
		} else if ("accelerateDecelerate".equals(type)) {
			out = new AccelerateDecelerateInterpolator();
		} else if ("accelerate".equals(type)) {
			// interpolationParam defaults to 1.0, which for accelerate and decelerate gives the
			// plain quadratic curve.
			float factor = (float) description.optDouble("interpolationParam",
					1.0);
			out = new AccelerateInterpolator(factor);
		} else if ("decelerate".equals(type)) {
			float factor = (float) description.optDouble("interpolationParam",
					1.0);
			out = new DecelerateInterpolator(factor);
		} else if ("bounce".equals(type)) {
			out = new BounceInterpolator();
		} else if ("cycle".equals(type)) {
			// For cycle the parameter is the number of cycles; for the anticipate and overshoot
			// kinds below it is the tension.
			float cycles = (float) description.optDouble("interpolationParam",
					1.0);
			out = new CycleInterpolator(cycles);
		} else if ("anticipateOvershoot".equals(type)) {
			float factor = (float) description.optDouble("interpolationParam",
					1.0);
			out = new AnticipateOvershootInterpolator(factor);
		} else if ("anticipate".equals(type)) {
			float factor = (float) description.optDouble("interpolationParam",
					1.0);
			out = new AnticipateInterpolator(factor);
		} else if ("overshoot".equals(type)) {
			float factor = (float) description.optDouble("interpolationParam",
					1.0);
			out = new OvershootInterpolator(factor);
		} else {
			out = new LinearInterpolator();
		}
		return out;
	}

	public static ArrayList parseAnimationList(JSONObject parent, String key)
			throws JSONException {
		ArrayList<PoiAnimation> animations = new ArrayList<PoiAnimation>();
		// optJSONArray yields null for an absent or non-array key, and the method then returns
		// null, not an empty list; AnimationSet.addAnimations skips null.
		JSONArray array = parent.optJSONArray(key);
		if (array == null) {
			animations = null;
		} else {
			for (int i = 0; i < array.length(); i++) {
				// Each element must be a JSON object, or getJSONObject throws.
				PoiAnimation animation = parseAnimation(array.getJSONObject(i), key);
				animations.add(animation);
			}
		}
		return animations;
	}

}
