package com.pelvalia.data.cache;

import java.io.File;

/**
 * Path and size of one cached file.
 */
class CacheEntry {
	final String path;
	final long size;

	CacheEntry(File file) {
		path = file.getAbsolutePath();
		size = file.length();
	}
}
