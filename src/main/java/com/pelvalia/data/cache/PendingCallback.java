/*
 * Carries one requested URL, view and progress bar through a cache load. It forwards a result or a
 * failure to the loader's main-thread handler only when the reported URL equals the requested one.
 */
package com.pelvalia.data.cache;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ProgressBar;

class PendingCallback implements LoadCallback {
	final String url;
	final ImageView imageView;
	final ImageLoader imageLoader;
	final ProgressBar progressBar;

	PendingCallback(ImageLoader loader, String url, ImageView image, ProgressBar progress) {
		imageLoader = loader;
		this.url = url;
		imageView = image;
		progressBar = progress;
	}

	@Override
	public void onLoaded(String loadedUrl, Object data) {
		Bitmap bitmap = (Bitmap) data;
		deliverBitmap(loadedUrl, bitmap);
	}

	public void deliverBitmap(String loadedUrl, Bitmap bitmap) {
		if (url.equals(loadedUrl)) {
			imageLoader.postToHandler(imageView, bitmap, progressBar);
		}
	}

	@Override
	public void onFailed(String failedUrl) {
		if (url.equals(failedUrl)) {
			// Posts a null bitmap for the same view, so a failed load is still passed to the main
			// thread for display.
			imageLoader.postToHandler(imageView, null, progressBar);
		}
	}
}
