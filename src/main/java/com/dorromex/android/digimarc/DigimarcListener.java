package com.dorromex.android.digimarc;

/**
 * Callbacks of DMResolver, on the thread of its handler.
 */
public interface DigimarcListener {

	/** The resolver is ready to take a payload. */
	public void digimarcServiceReady();

	/** A payload was resolved: url is null on failure, title then holds the reason if known. */
	public void scanComplete(String title, String url, long payloadType);
}
