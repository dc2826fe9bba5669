/*
 * Resolves watermark payloads with an HTTP lookup. startResolver creates a single worker thread
 * and signals readiness. resolvePayload queues one request per payload on that worker, and each
 * result is posted back through the handler to the listener's scanComplete. Having one worker
 * means requests run one at a time, in the order they were queued.
 */
package com.dorromex.android.digimarc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.digimarc.reader.Payload;
import com.dorromex.android.scanner.Digimarc;
import com.dorromex.android.scanner.DorromexScanner;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Resolves watermark payloads to a title and a URL with the resolver service over HTTP. Requests
 * run on a worker thread; the listener is called on the handler's thread (the main thread when no
 * handler is given). The service's base URL is the system property digimarc.resolver.url, if set.
 */
public class DMResolver {
	public static final String DEFAULT_URL = "http://resolver.digimarc.example";

	private final Handler handler;
	private DigimarcListener listener;
	private ExecutorService worker;

	public DMResolver(Context context, Handler handler) {
		this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
	}

	public void setListener(DigimarcListener listener) {
		this.listener = listener;
	}

	/**
	 * Must come before resolvePayload, which uses the worker this creates; calling it again keeps
	 * a live worker and only repeats the ready signal.
	 */
	public synchronized void startResolver() {
		if (worker == null) {
			worker = Executors.newSingleThreadExecutor();
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.digimarcServiceReady();
			}
		});
	}

	public synchronized void resolvePayload(final Payload payload) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				String title = null;
				String url = null;
				try {
					JSONObject answer = fetch(Digimarc.payloadToString(payload));
					title = answer.optString("title", null);
					url = answer.optString("url", null);
				} catch (Exception e) {
					title = null;
				}
				final String t = title;
				final String u = url;
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.scanComplete(t, u, payload.getPayloadType());
					}
				});
			}
		});
	}

	private static JSONObject fetch(String payload) throws Exception {
		String base = System.getProperty("digimarc.resolver.url", DEFAULT_URL);
		HttpURLConnection c = (HttpURLConnection) new URL(base + "/resolve/" + payload).openConnection();
		// Connecting and reading may each wait up to 10000 ms; basic authentication is added only
		// when a scanner username is set.
		c.setConnectTimeout(10000);
		c.setReadTimeout(10000);
		if (DorromexScanner.Digimarc_Username != null) {
			String auth = DorromexScanner.Digimarc_Username + ":" + DorromexScanner.Digimarc_Password;
			c.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(auth.getBytes("UTF-8"), Base64.NO_WRAP));
		}
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Loops until read returns -1 at end of stream, copying only the n bytes filled each
			// time.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return new JSONObject(out.toString("UTF-8"));
		} finally {
			c.disconnect();
		}
	}

	public synchronized void shutdown() {
		if (worker != null) {
			// The executor lets queued requests finish but takes no new ones; clearing the field
			// lets a later startResolver build a fresh worker.
			worker.shutdown();
			worker = null;
		}
	}
}
