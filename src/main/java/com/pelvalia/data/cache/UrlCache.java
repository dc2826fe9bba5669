/*
 * Each load is queued on a pool of two daemon threads. The task fetches the URL into the DiskCache
 * when it is absent, reads the entry back through a CacheSink, decodes it with a lazily created
 * ImageLoader when a LoadMode was given, and posts the result to the main looper. A null result
 * there becomes onFailed.
 */
package com.pelvalia.data.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pelvalia.util.ImageHost;
import com.pelvalia.util.StreamUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Downloads URLs (and data: URIs) into the DiskCache on a background thread and reports on the main
 * thread: with a LoadMode the decoded Bitmap, without one the cached file's path.
 */
public class UrlCache {
	private static final String TAG = UrlCache.class.getSimpleName();

	private final DiskCache disk;
	/**
	 * At most two downloads run at once. Daemon threads do not keep the process alive on their
	 * own.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(2, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, TAG);
			t.setDaemon(true);
			return t;
		}
	});
	private final Handler main = new Handler(Looper.getMainLooper());
	private ImageLoader decoder;

	public UrlCache(Context context) {
		disk = new DiskCache(context);
	}

	/** Delivers the path of the cached file. */
	public void load(String url, LoadCallback cb) {
		load(url, cb, null, false);
	}

	/** Delivers the file decoded as a Bitmap in the given mode. */
	public void load(String url, LoadCallback cb, LoadMode mode) {
		load(url, cb, mode, true);
	}

	private void load(final String url, final LoadCallback cb, final LoadMode mode, final boolean decode) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (!disk.contains(url)) {
					fetch(url);
				}
				// Runs whether or not the fetch succeeded; a failed fetch leaves no entry, so
				// onMissing reports the failure.
				disk.load(url, new CacheSink() {
					@Override
					public void onFound(String key, FileInputStream in, String absolutePath) {
						Object data = absolutePath;
						if (decode) {
							// If decoding yields null, deliver reports a failure instead of a
							// result.
							data = decoder().decode(in, mode, absolutePath);
						}
						// The sink hands the stream over open, so it is closed here, after
						// decoding has read it.
						StreamUtils.close(in);
						deliver(cb, url, data);
					}

					@Override
					public void onMissing(String key) {
						deliver(cb, url, null);
					}
				});
			}
		});
	}

	private void fetch(String url) {
		InputStream in = null;
		HttpURLConnection connection = null;
		try {
			if (DataUris.isDataUri(url)) {
				in = DataUris.openDataUri(url);
			} else {
				connection = (HttpURLConnection) new URL(url).openConnection();
				// On a status other than 200 nothing is written; the finally block still
				// disconnects.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					Log.e(TAG, "HTTP " + connection.getResponseCode() + " for " + url);
					return;
				}
				in = connection.getInputStream();
			}
			// openDataUri can return null, in which case nothing is written and the later lookup
			// reports the entry missing.
			if (in != null) {
				disk.write(url, in, true);
			}
		} catch (IOException e) {
			Log.e(TAG, "Could not load " + url, e);
		} finally {
			StreamUtils.close(in);
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Synchronized because both pool threads may ask at once; only one ImageLoader is ever
	 * created.
	 */
	private synchronized ImageLoader decoder() {
		if (decoder == null) {
			decoder = new ImageLoader(ImageHost.getInstance());
		}
		return decoder;
	}

	/** A null result is reported as a failure. */
	private void deliver(final LoadCallback cb, final String url, final Object data) {
		// Callbacks run on the main thread whichever pool thread finished the work.
		main.post(new Runnable() {
			@Override
			public void run() {
				if (data == null) {
					cb.onFailed(url);
				} else {
					cb.onLoaded(url, data);
				}
			}
		});
	}
}
