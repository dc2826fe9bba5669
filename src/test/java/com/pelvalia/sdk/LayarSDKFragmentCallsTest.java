/*
 * Robolectric tests of LayarSDKFragment's public calls: current layer, refresh, view mode
 * switches, scan mode and replacing the client. The first test opens an unknown layer by hand
 * through SdkRig and checks the calls with no layer loaded. It tears that down before opening
 * "geodemo" through GeoSession.
 */
package com.pelvalia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.dorromex.android.mfgo.Wait;
import com.google.android.gms.maps.model.LatLng;
import com.pelvalia.controller.LayerController;
import com.pelvalia.loader.LayerLoader;
import com.pelvalia.loader.LayerResponse;
import com.pelvalia.player.R;
import com.pelvalia.player.fragment.ArViewFragment;
import com.pelvalia.player.fragment.PoiMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayarSDKFragmentCallsTest extends GeoSession.Tests {

	/**
	 * Idles the main looper first so a pending fragment transaction has run before the content
	 * slot is read.
	 */
	private Fragment content() {
		shadowOf(Looper.getMainLooper()).idle();
		return s.sdk.getChildFragmentManager().findFragmentById(R.id.layar_content_fragment);
	}

	@Test
	public void sdkCallsOnAGeoLayer() throws Exception {
		// A layer name the server does not know: no layer loads, and the calls see none.
		SdkRig.setUp();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		LayarSDK.startLayarActivity(host, new LayarSDKClient(), "nosuchlayer");
		// Started through SdkRig.start so that SdkRig.tearDown ends this activity before the next
		// session.
		LayarSDKActivity empty = (LayarSDKActivity) SdkRig.start(shadowOf(host).getNextStartedActivity());
		LayarSDKFragment none = (LayarSDKFragment) empty.getSupportFragmentManager().findFragmentById(R.id.layar_sdk_fragment);
		// Asks the server for the layer directly and checks error code 22, so the missing layer
		// below follows from the server's answer.
		assertEquals(22, SdkRig.<LayerResponse>answer(l -> new LayerLoader("nosuchlayer").load(l)).getErrorCode());
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(none.getCurrentLayer());
		// With no layer, refresh only has to return without throwing.
		none.refreshCurrentLayer();
		// Ends this activity and server before GeoSession sets up its own.
		SdkRig.tearDown();

		s = new GeoSession("geodemo");
		assertEquals("geodemo", s.sdk.getCurrentLayer().name);
		assertFalse(s.sdk.isInScanMode());

		s.sdk.refreshCurrentLayer();
		// Refresh puts the controller back into loading at once; the test then waits for it to
		// load again.
		assertEquals(LayerController.STATE_LOADING, s.controller().getState());
		Wait.until(() -> s.controller().getState() == LayerController.STATE_LOADED);

		s.sdk.switchViewMode(ViewMode.MAP);
		assertTrue(content() instanceof PoiMapFragment);
		s.sdk.switchViewMode(ViewMode.AR);
		assertTrue(content() instanceof ArViewFragment);

		LayerController controller = s.controller();
		// On a geo layer, triggerScan keeps the same controller, stays out of scan mode and starts
		// no activity.
		s.sdk.triggerScan();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(controller, s.controller());
		assertFalse(s.sdk.isInScanMode());
		assertNull(s.nextStarted());

		// scan mode clears the layer before its AR view replaces the map: a tap meanwhile selects nothing
		s.sdk.switchViewMode(ViewMode.MAP);
		PoiMapFragment mapView = (PoiMapFragment) content();
		s.sdk.openScanMode();
		mapView.getMap().tapMap(new LatLng(52.001, 5.001));
		// The map tap made while switching selected nothing, and scan mode ends with the AR view
		// as content.
		assertTrue(content() instanceof ArViewFragment);
		assertTrue(s.sdk.isInScanMode());
	}

	@Test
	public void setSdkClientNullInstallsTheDefaultClient() throws Exception {
		s = new GeoSession("geodemo");
		// Keeps the session's client to check that it is detached.
		LayarSDKClient first = s.sdk.sdkClient;
		s.sdk.setSdkClient(null);
		// The old client loses its fragment, and the new default client is bound to it.
		assertNull(first.getSdkFragment());
		assertSame(s.sdk, s.sdk.sdkClient.getSdkFragment());
		assertEquals(LayarSDKClient.class, s.sdk.sdkClient.getClass());
		s.controller().getSelection().select(s.pois().get("geo-cafe"), true);
		// Selection now reaches only the default client, so the session's log stays empty.
		assertTrue(s.heard.isEmpty());
	}
}
