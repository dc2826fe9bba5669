/*
 * Rotates the transform by the animated value about axis. bindPois sets it to go from the
 * old-to-new angle difference back to zero about z.
 */
package com.pelvalia.core.animation;

import com.pelvalia.data.POI;

public class RotateAnimation extends PoiAnimation {

	@Override
	public void applyFraction(GlTransformer transformer, float alpha) {
		transformer.rotate(alpha, this.axis.x, this.axis.y, this.axis.z);
	}

	@Override
	public void bindPois(POI oldpoi, POI newpoi) {
		if (oldpoi.transform == null || newpoi.transform == null) {
			return;
		}
		// The two adjustments bring the difference into the range -180 to 180. For example, -90
		// becomes 270 and then -90 again, while 200 becomes -160.
		from = oldpoi.transform.angle - newpoi.transform.angle;
		if (from < 180) {
			from += 360;
		}
		if (from > 180) {
			from -= 360;
		}
		to = 0f;
		this.axis.x = 0f;
		this.axis.y = 0f;
		this.axis.z = 1f;
		persist = true;
	}

	@Override
	public boolean isNoop() {
		return this.from == 0 && this.to == 0 && this.axis.x == 0
				&& this.axis.y == 0 && this.axis.z == 1;
	}

}
