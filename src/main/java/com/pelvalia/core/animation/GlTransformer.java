package com.pelvalia.core.animation;

import android.opengl.Matrix;

/**
 * Applies animation steps to a column-major 4x4 matrix, as android.opengl.Matrix does. Angles are
 * in degrees.
 */
public class GlTransformer {
	private final float[] matrix;

	public GlTransformer(float[] matrix) {
		this.matrix = matrix;
	}

	public void rotate(float angle, float x, float y, float z) {
		Matrix.rotateM(matrix, 0, angle, x, y, z);
	}

	public void scale(float sx, float sy, float sz) {
		Matrix.scaleM(matrix, 0, sx, sy, sz);
	}

	public void translate(float dx, float dy, float dz) {
		Matrix.translateM(matrix, 0, dx, dy, dz);
	}
}
