package com.pelvalia.core.animation;

/**
 * A mutable 3-component vector: an animation axis or offset.
 */
public class Vector3 {
	public float x;
	public float y;
	public float z;

	public Vector3(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
