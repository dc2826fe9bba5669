/*
 * Receives the cumulative number of bytes written and the expected total, as reported by
 * ProgressOutputStream after each write.
 */
package com.pelvalia.data;

public interface ProgressListener {
	void onProgress(long transfered, long total);
}
