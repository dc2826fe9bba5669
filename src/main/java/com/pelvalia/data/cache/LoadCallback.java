package com.pelvalia.data.cache;

/**
 * Result of a cache load: a decoded Bitmap, or the local file name when no LoadMode was given.
 */
public interface LoadCallback {
	void onLoaded(String url, Object data);

	void onFailed(String url);
}
