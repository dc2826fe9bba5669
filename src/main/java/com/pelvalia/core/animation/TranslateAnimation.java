/*
 * Moves the transform by the value times axis. bindPois sets axis to the new position minus the
 * old one and runs the value from -1 to 0. The result is that the POI starts offset back to its
 * old place and slides to its new place.
 */
package com.pelvalia.core.animation;

import android.location.Location;

import com.pelvalia.data.GeoPOI;
import com.pelvalia.data.POI;

public class TranslateAnimation extends PoiAnimation {

	@Override
	public void applyFraction(GlTransformer transformer, float alpha) {
		transformer.translate(alpha * this.axis.x, alpha * this.axis.y, alpha
						* this.axis.z);
	}

	@Override
	public void bindPois(POI oldpoi, POI newpoi) {
		from = -1;
		to = 0;
		float[] oldpos;
		if (oldpoi.transform != null) {
			oldpos = oldpoi.transform.translation;
		} else {
			oldpos = new float[3];
		}
		float[] newpos;
		if (newpoi.transform != null) {
			newpos = newpoi.transform.translation;
		} else {
			newpos = new float[3];
		}
		this.axis.x = newpos[0] - oldpos[0];
		this.axis.y = newpos[1] - oldpos[1];
		this.axis.z = newpos[2] - oldpos[2];

		// both are geo POIs
		if (oldpoi.type == newpoi.type && oldpoi.type == 3) {
			float[] results = new float[2];
			GeoPOI geo_old_poi = (GeoPOI) oldpoi;
			GeoPOI geo_new_poi = (GeoPOI) newpoi;
			Location.distanceBetween(geo_old_poi.latitude,
					geo_old_poi.longitude, geo_new_poi.latitude,
					geo_new_poi.longitude, results);
			float direction = (float) (results[1] / 180.0 * Math.PI);
			this.axis.y += results[0] * (float) Math.cos(direction);
			this.axis.x += results[0] * (float) Math.sin(direction);
			// The altitude change goes into z.
			this.axis.z += newpoi.altitude - oldpoi.altitude;
		}
		persist = true;

	}

	@Override
	public boolean isNoop() {
		return this.from == 0 && this.to == 1 && this.axis.x == 0f
				&& this.axis.y == 0f && this.axis.z == 0f;
	}

}
