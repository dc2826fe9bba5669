/*
 * Passes a download that the WebView starts to whichever app takes the default intent for its url
 * and MIME type.
 */
package com.dorromex.android.browser;

import android.content.ActivityNotFoundException;
import android.webkit.DownloadListener;
import android.webkit.WebView;

/**
 * Hands downloads, which the WebView cannot show, to a viewer application.
 */
public class NonHttpHandler implements DownloadListener {
	private final AbstractBrowserActivity activity;

	public NonHttpHandler(WebView wv, AbstractBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		try {
			activity.startActivity(WebTools.getDefaultIntent(url, mimetype));
		} catch (ActivityNotFoundException e) {
			// When no app accepts the intent, the user is told through the activity's error
			// instead of by an exception.
			activity.error("No application can open " + url);
		}
	}
}
