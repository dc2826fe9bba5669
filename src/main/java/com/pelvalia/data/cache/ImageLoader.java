/*
 * Loads images into ImageViews through the host's cache and shows them on the main thread. Each
 * entry point builds a URL, shows an optional progress bar and hands a callback to the cache. The
 * callback then posts the result through postToHandler to a Handler on the main looper. The size
 * limits, corner radius, decode options and density suffix are static, so the latest constructor
 * or setDensitySuffix call applies to every instance.
 */
package com.pelvalia.data.cache;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.pelvalia.player.AppConfig;
import com.pelvalia.player.R;
import com.pelvalia.util.BitmapUtils;
import com.pelvalia.util.ImageHost;
import com.pelvalia.util.LogUtils;

import java.io.FileInputStream;

public class ImageLoader {
	private static final String TAG = LogUtils.getTag(ImageLoader.class);
	private static int maxWidth;
	private static int maxHeight;
	private static int cornerRadius;
	private ImageHost host;
	private Handler handler;
	private static String sizeSuffix = "_medium";
	/**
	 * Shared by all instances and changed in the constructor, which is one reason decode is
	 * synchronized.
	 */
	private static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

	@SuppressLint("HandlerLeak")
	public ImageLoader(ImageHost host) {
		this.host = host;
		maxWidth = host.getResources().getDimensionPixelSize(R.dimen.poi_image_width);
		maxHeight = host.getResources().getDimensionPixelSize(R.dimen.poi_image_height);
		cornerRadius = host.getResources().getDimensionPixelSize(R.dimen.poi_image_rounds);
		decodeOptions.inDensity = DisplayMetrics.DENSITY_DEFAULT;
		decodeOptions.inPurgeable = true;
		handler = new ImageHandler(this, Looper.getMainLooper());
	}

	/**
	 * Scales the image down to fit the POI image size and rounds its corners. Null stays null.
	 */
	private Bitmap transform(Bitmap in, LoadMode mode) {
		if (in == null) {
			return null;
		}
		float scale = Math.min(1f, Math.min(maxWidth / (float) in.getWidth(), maxHeight / (float) in.getHeight()));
		int w = Math.max(1, Math.round(in.getWidth() * scale));
		int h = Math.max(1, Math.round(in.getHeight() * scale));
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(Bitmap.createScaledBitmap(in, w, h, true), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(out).drawRoundRect(new RectF(0, 0, w, h), cornerRadius, cornerRadius, paint);
		return out;
	}

	/**
	 * Builds a plain http URL under "/images/" on the configured server host.
	 */
	public static String imageUrl(String name) {
		return "http://" +
				AppConfig.getInstance().getServerHost()
				+ "/images/"
				+ name;
	}

	/**
	 * For example, ("poi", "shop", false) with the "_medium" suffix gives "poi/shop_medium.png";
	 * with raw set to true it gives "poi/shop.png".
	 */
	private static String buildFileName(String imgPath, String imgName, boolean raw) {
		return imgPath + "/" + imgName + (raw ? "" : sizeSuffix) + ".png";
	}

	/**
	 * Below 1.5 gives "_low", from 1.5 up to but not including 2 gives "_medium", and 2 or more
	 * gives "_high". So 1.5 maps to "_medium".
	 */
	public static void setDensitySuffix(float scaledDensity) {
		String suffix;
		if (scaledDensity < 1.5f) {
			suffix = "_low";
		} else if (scaledDensity < 2f) {
			suffix = "_medium";
		} else {
			suffix = "_high";
		}
		sizeSuffix = suffix;
	}

	/**
	 * Wraps the view, bitmap and progress bar into one request and queues it on the main-looper
	 * handler, so the view is touched on the UI thread.
	 */
	void postToHandler(ImageView image, Bitmap bitmap, ProgressBar progress) {
		ImageRequest imageRequest = new ImageRequest(image, bitmap, progress);
		Message msg = handler.obtainMessage(1, imageRequest);
		handler.removeMessages(1, imageRequest);
		handler.sendMessage(msg);
	}

	private void load(LoadMode mode, String url, ImageView image, ProgressBar progress) {
		if (progress != null) {
			progress.setVisibility(View.VISIBLE);
		}

		// transform(null, ...) returns null, so the view is cleared while the load runs.
		image.setImageBitmap(transform(null, mode));

		// PendingCallback delivers the result only if it belongs to this same URL.
		host.getCache().load(url, new PendingCallback(this, url, image, progress), mode);
	}


	/**
	 * Does nothing when image loading is disabled or the URL is null. No progress bar is involved.
	 */
	private void loadWithCallback(String url, LoadMode loadType, ImageView image) {
		if (ImageHost.getInstance().canLoadImages() && url != null) {
			ViewCallback cb = new ViewCallback(this, image, image);
			host.getCache().load(url, cb, loadType);
		}
	}

	/**
	 * A null mode decodes like NONE. RESIZE uses the shared options with the default density, and
	 * RESIZE_100 passes the file name and 100 to BitmapUtils.decodeSampled.
	 */
	public synchronized Bitmap decode(FileInputStream in, LoadMode mode, String filename) {
		if (mode == null) {
			mode = LoadMode.NONE;
		}

		Bitmap bitmap;
		switch (mode) {
			case RESIZE_100:
				bitmap = BitmapUtils.decodeSampled(in, filename, 100);
				break;
			case RESIZE:
				bitmap = BitmapFactory.decodeStream(in, null, decodeOptions);
				break;
			default:
				bitmap = BitmapFactory.decodeStream(in);
		}

		return bitmap;
	}

	public void show(Bitmap bitmap, ImageView image, ProgressBar progress) {
		image.setImageBitmap(bitmap);
		image.setVisibility(View.VISIBLE);
		if (progress != null) {
			progress.setVisibility(View.GONE);
		}

	}
	/**
	 * Builds a Graph API picture URL from the id and loads it unresized through the callback path.
	 */
	public void loadFacebookPicture(String facebookId, ImageView image) {
		loadWithCallback("http://graph.facebook.com/" + facebookId + "/picture?type=large", LoadMode.NONE, image);
	}

	/**
	 * An empty or null URL shows the bundled placeholder at once, rounded like a loaded image,
	 * without going through the cache.
	 */
	public void loadOrDefault(String url, ImageView image, ProgressBar progress) {
		if (TextUtils.isEmpty(url)) {
			Bitmap placeholder = BitmapFactory.decodeResource(host.getResources(), R.drawable.layar_no_poi_image);
			Bitmap bitmap = transform(placeholder, LoadMode.NONE);
			show(bitmap, image, progress);
		} else {
			load(LoadMode.NONE, url, image, progress);
		}
	}

	/**
	 * Does nothing if either part is empty. Otherwise it requests the density-suffixed file from
	 * the server's images path.
	 */
	public void loadFromPath(String imgPath, String imgName, ImageView image, ProgressBar progress) {
		if (!TextUtils.isEmpty(imgPath) && !TextUtils.isEmpty(imgName)) {
			String url = imageUrl(buildFileName(imgPath, imgName, false));
			load(LoadMode.RESIZE, url, image, progress);
		}
	}

	/**
	 * An empty URL leaves the view untouched.
	 */
	public void loadResized(String url, ImageView image, ProgressBar progress) {
		if (!TextUtils.isEmpty(url)) {
			load(LoadMode.RESIZE, url, image, progress);
		}
	}
}
