package com.pelvalia.data.cache;

import java.io.FileInputStream;

/**
 * Receives a DiskCache lookup; the stream is handed over open.
 */
interface CacheSink {
	void onFound(String key, FileInputStream in, String absolutePath);

	void onMissing(String key);
}
