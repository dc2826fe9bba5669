/*
 * Exercises layer loading and image search against the local server that SdkRig starts before each
 * test and tears down after it. Each request runs through SdkRig.answer, which returns the
 * response the task produced. The tests check the parsed layer fields, the upload progress, and
 * the error codes for a missing layer, for a wrong API base and for an unreachable server.
 */
package com.pelvalia.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.pelvalia.sdk.SdkRig;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.search.ImageUploadTask;
import com.pelvalia.search.SearchResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicLong;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
	private static final String SCAN = "stubs/data/files/cover.png";
	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		SdkRig.setUp();
		// Kept so tests can build URLs with the server's port and can stop it to cut the
		// connection.
		server = SdkRig.server;
	}

	@After
	public void stopServer() {
		SdkRig.tearDown();
	}

	@Test
	public void layerLoadsByNameAndMissingOneAnswersServerError() throws Exception {
		LayerResponse geo = SdkRig.answer(l -> new LayerLoader("geodemo").load(l));
		assertTrue(geo.isSuccessful());
		Layer20 layer = geo.getLayer();
		assertEquals("Geo demo", layer.getTitle());
		assertFalse(layer.isVisionLayer());
		assertEquals(500, layer.getRequestParams().radius);
		assertEquals(Collections.singletonMap("category", ""), layer.getFilters());

		LayerResponse missing = SdkRig.answer(l -> new LayerLoader("nope").load(l));
		// An unknown layer name yields no layer, but an error code and a message naming the layer,
		// instead of a thrown exception.
		assertEquals(22, missing.getErrorCode());
		assertEquals("Layer nope not found", missing.getErrorMessage());
		assertNull(missing.getLayer());
	}

	private SearchResponse search(AtomicLong sent) throws InterruptedException {
		Location at = new Location("gps");
		at.setLatitude(52);
		at.setLongitude(5);
		// The progress callback stores the byte count only when done equals total, and -1 for any
		// partial report. So sent ends positive only if the last report was the complete one.
		return SdkRig.answer(l -> new ImageUploadTask(SCAN, (done, total) -> sent.set(done == total ? done : -1), at).start(l));
	}

	@Test
	public void imageSearchUploadsScanAndAnswersVisionLayers() throws Exception {
		AtomicLong sent = new AtomicLong();
		SearchResponse response = search(sent);
		assertTrue(response.isSuccessful());
		// The complete upload counts more bytes than the scan file alone, so the file was sent in
		// full.
		assertTrue(sent.get() > new File(SCAN).length());
		assertEquals(1, response.layers.size());
		Layer20 layer = (Layer20) response.layers.get(0);
		assertEquals("visiondemo", layer.getName());
		assertTrue(layer.isVisionLayer());
		// The icon URL is resolved against the running server's own port, so the expected string
		// is built from it.
		assertEquals("http://localhost:" + server.getPort() + "/files/cover.png", layer.getIconUrl());
	}

	@Test
	public void failedImageSearchAnswersMinusTwoWithoutApiAndMinusOneWithoutServer() throws Exception {
		// Pointing the API base at a path the server doesn't serve makes the search fail with -2.
		// Stopping the server then gives -1, with an empty, non-null layer list.
		System.setProperty("pelvalia.api.url", "http://localhost:" + server.getPort() + "/elsewhere");
		assertEquals(-2, search(new AtomicLong()).getErrorCode());
		server.stop();
		SearchResponse response = search(new AtomicLong());
		assertEquals(-1, response.getErrorCode());
		assertTrue(response.layers.isEmpty());
	}
}
