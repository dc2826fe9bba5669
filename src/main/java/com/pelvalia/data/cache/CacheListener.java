package com.pelvalia.data.cache;

/**
 * Told the outcome of a cache trim.
 */
interface CacheListener {
	void onTrimSkipped();

	void onTrimmed(long sizeAfter, long sizeLimit, long bytesFreed);
}
