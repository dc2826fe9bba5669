/*
 * Each scale factor is (1 - a) + a * alpha, so only axes with component 1 follow the value and
 * axes with 0 stay at 1. bindPois starts at the old-to-new scale ratio and goes to 1.
 */
package com.pelvalia.core.animation;

import com.pelvalia.data.POI;

public class ScaleAnimation extends PoiAnimation {

	@Override
	public void applyFraction(GlTransformer transformer, float alpha) {
		transformer.scale((1.0f - axis.x) + axis.x * alpha, (1.0f - axis.y)
				+ axis.y * alpha, (1.0f - axis.z) + axis.z * alpha);
	}

	@Override
	public void bindPois(POI oldpoi, POI newpoi) {
		if (oldpoi.transform == null || newpoi.transform == null) {
			return;
		}
		// An old scale of 2 and a new scale of 4 give from = 0.5, so the new POI first appears at
		// the old size.
		from = oldpoi.transform.scale / newpoi.transform.scale;
		to = 1.0f;
		this.axis.x = 1f;
		this.axis.y = 1f;
		this.axis.z = 1f;
		persist = true;
	}

	@Override
	public boolean isNoop() {
		return this.from == 1 && this.to == 1 && this.axis.x == 1
				&& this.axis.y == 1 && this.axis.z == 1;
	}
}
