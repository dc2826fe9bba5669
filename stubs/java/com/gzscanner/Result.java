package com.gzscanner;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;

/**
 * Stand-in for the scanner library's decoded result (a renamed copy of zxing): text and raw
 * bytes of a code, handed on to zxing core.
 */
public final class Result {
	private final com.google.zxing.Result result;

	public Result(String text, byte[] rawBytes, ResultPoint[] resultPoints, BarcodeFormat format) {
		result = new com.google.zxing.Result(text, rawBytes, resultPoints, format);
	}

	public com.google.zxing.Result toZxing() {
		return result;
	}
}
