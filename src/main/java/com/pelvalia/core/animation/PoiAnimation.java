/*
 * Base for one timed animation of a POI transform. start stamps the start time. apply turns
 * elapsed time into a value between from and to through wrapTime, the interpolator and valueAt,
 * then passes it to the subclass's applyFraction.
 */
package com.pelvalia.core.animation;

import android.view.animation.Interpolator;

import com.pelvalia.data.POI;

public abstract class PoiAnimation implements Cloneable {

	protected long delay;
	protected long duration;

	protected float to;
	protected float from;

	protected Vector3 axis = new Vector3(0f, 0f, 1f);

	protected boolean repeat;
	protected boolean persist;
	protected long startTime;
	protected boolean running;

	protected Interpolator interpolator;

	/**
	 * Sets up the animation so that when started, it starts from the state
	 * provided by oldpoi and goes to newpoi.
	 */
	public void bindPois(POI oldpoi, POI newpoi) {

	}

	/**
	 * Negative time, which covers the start delay, maps to 0. With repeat, time wraps: duration
	 * 1000 and t 1500 give 500. Without repeat, reaching the duration stops the animation and
	 * gives 1000 if persist is set, else 0.
	 */
	long wrapTime(long t) {
		if (t < 0) {
			return 0l;
		} else {
			if (this.repeat) {
				t %= this.duration;
			} else {
				if (t >= this.duration) {
					running = false;
				}
				if (t >= this.duration) {
					t = this.persist ? this.duration : 0l;
				}
			}
			return t;
		}
	}

	float valueAt(long time) {
		return this.from
				+ (this.to - this.from)
				* this.interpolator.getInterpolation((float) wrapTime(time)
						/ this.duration);
	}

	/**
	 * Adding delay puts startTime in the future, so elapsed time stays negative until the delay
	 * has passed.
	 */
	public void start() {
		startTime = System.currentTimeMillis() + delay;
		running = true;
	}

	public final void apply(GlTransformer transformer) {
		if (this.running || this.persist) {
			long t = 0;
			if (this.running) {
				t = System.currentTimeMillis() - startTime;
			} else if (this.persist) {
				t = this.duration;
			}
			applyFraction(transformer, valueAt(t));
		}
	}

	public abstract void applyFraction(GlTransformer transformer, float alpha);

	public void reset() {
		this.running = false;
		this.startTime = 0;
	}

	public boolean isNoop() {
		return true;
	}

	@Override
	public Object clone() {
		return copy();
	}

	public boolean isRunning() {
		return this.running;
	}

	/**
	 * super.clone is shallow, so axis gets a new Vector3 that bindPois can change without touching
	 * the source; the interpolator stays shared.
	 */
	public PoiAnimation copy() {
		try {
			PoiAnimation out = (PoiAnimation) super.clone();
			out.axis = new Vector3(axis.x, axis.y, axis.z);
			return out;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(); // can't happen, we're Cloneable
		}
	}

}
