package com.pelvalia.data.cache;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * Acts only on results whose url equals the one it was created with. On failure it posts a null
 * bitmap along with the progress bar.
 */
class PendingCallback implements LoadCallback {
	final String url;
	final ImageView imageView;
	final ImageLoader imageLoader;
	final ProgressBar progressBar;

	PendingCallback(ImageLoader loader, String u, ImageView image, ProgressBar progress) {
		imageLoader = loader;
		url = u;
		imageView = image;
		progressBar = progress;
	}

	@Override
	public void onLoaded(String u, Object data) {
		Bitmap bitmap = (Bitmap) data;
		deliverBitmap(u, bitmap);
	}

	public void deliverBitmap(String u, Bitmap bitmap) {
		if (url.equals(u)) {
			imageLoader.postToHandler(imageView, bitmap, progressBar);
		}
	}

	@Override
	public void onFailed(String u) {
		if (url.equals(u)) {
			imageLoader.postToHandler(imageView, null, progressBar);
		}
	}
}
