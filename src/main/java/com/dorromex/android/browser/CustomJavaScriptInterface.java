package com.dorromex.android.browser;

import android.webkit.JavascriptInterface;

/**
 * Exposed to pages as "dorromex": answers of AbstractBrowserActivity.jsEvaluate come back here,
 * from trusted pages only.
 */
public class CustomJavaScriptInterface {
	private final AbstractBrowserActivity activity;

	public CustomJavaScriptInterface(AbstractBrowserActivity activity) {
		this.activity = activity;
	}

	@JavascriptInterface
	public void evaluate(final String query, final String result) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (activity.isTrustedUrl(activity.getCurrentUrl())) {
					activity.jsResponse(query, result);
				}
			}
		});
	}
}
