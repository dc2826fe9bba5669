package com.pelvalia.util;

import com.google.zxing.common.BitMatrix;

/** NV21 camera frames for tests: white, with a code's black modules at the top left. */
public class Frames {

	public static byte[] nv21(BitMatrix code, int width, int height) {
		byte[] frame = new byte[width * height * 3 / 2];
		for (int i = 0; i < frame.length; i++) {
			int x = i % width, y = i / width;
			boolean black = code != null && x < code.getWidth() && y < code.getHeight() && code.get(x, y);
			frame[i] = (byte) (y >= height ? 128 : black ? 0 : 255);
		}
		return frame;
	}
}
