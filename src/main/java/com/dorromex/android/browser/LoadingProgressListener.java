package com.dorromex.android.browser;

/**
 * Page-loading callbacks of the browser, called by its WebViewClient.
 */
public interface LoadingProgressListener {

	public void loadingStarted();

	public void loadingFinished();

	public void error(String error);
}
