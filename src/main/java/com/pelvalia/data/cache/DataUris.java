package com.pelvalia.data.cache;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class DataUris {
	/**
	 * Returns whether the uri contains data in an embedded form.
	 */
	public static boolean isDataUri(String uri) {
		return uri.startsWith("data:");
	}

	/**
	 * Assumes the uri starts with "data:", which substring(5) skips. Returns null when there is no
	 * comma. For example, "data:text/plain,hi" gives the media type "text/plain" and the bytes of
	 * "hi".
	 */
	public static byte[] decodeDataUri(String uri) {
		byte[] data = null;
		int i = uri.indexOf(',');
		if (i > 0) {
			// The media type is always the first element right after the scheme
			String mediaType = uri.substring(5, i);
			// The rest of the stuff is the data
			String valueData = uri.substring(i + 1);

			if (mediaType.contains("base64")) {
				data = Base64.decode(valueData, Base64.DEFAULT);
			} else {
				data = valueData.getBytes();
			}
		}
		return data;
	}

	/**
	 * Returns null whenever decodeDataUri returns null.
	 */
	public static InputStream openDataUri(String uri) {
		InputStream in = null;
		byte[] data = decodeDataUri(uri);
		if (data != null) {
			in = new ByteArrayInputStream(data);
		}
		return in;
	}
}
