package com.pelvalia.data.cache;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * A loaded bitmap on its way to its view on the main thread.
 */
class ImageRequest {
	final ImageView image;
	final Bitmap bitmap;
	final ProgressBar progress;

	ImageRequest(ImageView image, Bitmap bitmap, ProgressBar progress) {
		this.image = image;
		this.bitmap = bitmap;
		this.progress = progress;
	}
}
