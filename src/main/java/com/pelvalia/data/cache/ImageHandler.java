/*
 * Runs on the given looper and turns each message whose what is 1 into a call to ImageLoader.show
 * with the request's bitmap, view and progress bar; messages with any other code are ignored.
 */
package com.pelvalia.data.cache;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Shows loaded bitmaps (message 1, an ImageRequest) on the looper's thread.
 */
class ImageHandler extends Handler {
	private final ImageLoader loader;

	ImageHandler(ImageLoader loader, Looper looper) {
		super(looper);
		this.loader = loader;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			ImageRequest request = (ImageRequest) msg.obj;
			loader.show(request.bitmap, request.image, request.progress);
		}
	}
}
