package com.pelvalia.data.cache;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Cache key hashing, and the switch that turns trimming off.
 */
public class CacheUtils {
	private static boolean trimDisabled;

	/** The hex SHA-1 of the uri, used as the cached file's name. */
	public static String hash(String uri) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(uri.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static boolean isTrimDisabled() {
		return trimDisabled;
	}
}
