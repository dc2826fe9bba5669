/*
 * Forwards a loaded bitmap to the loader's main-thread handler only while the weakly held view is
 * still reachable. No progress bar is passed along, and failures are ignored.
 */
package com.pelvalia.data.cache;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

class ViewCallback implements LoadCallback {
	final ImageLoader loader;
	final ImageView image;
	WeakReference weakView;

	public ViewCallback(ImageLoader loader, ImageView v, ImageView imageView) {
		this.loader = loader;
		image = imageView;
		weakView = new WeakReference(image);
	}

	@Override
	public void onLoaded(String url, Object data) {
		Bitmap bitmap = (Bitmap) data;
		deliverBitmap(url, bitmap);
	}

	/**
	 * get() is called twice, so the view can be collected between the check and the post.
	 */
	public void deliverBitmap(String url, Bitmap bitmap) {
		if (weakView != null && weakView.get() != null) {
			loader.postToHandler((ImageView) weakView.get(), bitmap, null);
		}
	}

	@Override
	public void onFailed(String url) {
	}
}
