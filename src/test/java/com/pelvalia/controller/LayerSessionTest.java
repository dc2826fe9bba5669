/*
 * Exercises layer sessions end to end against the server that SdkRig sets up. The cases cover a
 * geo layer opened through the SDK entry with values typed into its filter screen, an auto-trigger
 * action fired by moving the device, POI add, update and remove notices on refresh, a
 * reference-image layer feeding the tracker, and a server error shown through the host listener.
 * The test class is itself the LayerListener and records each progress and POI callback as a
 * string in told, so each case compares one list. open() follows the path a host app takes and
 * waits until the controller reports it has loaded.
 */
package com.pelvalia.controller;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dorromex.android.mfgo.Wait;
import com.pelvalia.sdk.SdkRig;
import com.pelvalia.WebActivity;
import com.pelvalia.data.ActionList;
import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.loader.LayerLoader;
import com.pelvalia.loader.LayerResponse;
import com.pelvalia.player.R;
import com.pelvalia.player.fragment.BaseLayerFragment;
import com.pelvalia.player.fragment.VisualSearchFragment;
import com.pelvalia.player.geo.FilterSettingsActivity;
import com.pelvalia.player.geo.controller.GeoLayerController;
import com.pelvalia.player.geo.controller.GeoLayerDataSource;
import com.pelvalia.player.vision.referenceimage.ReferenceImageLayer;
import com.pelvalia.sdk.LayarSDK;
import com.pelvalia.sdk.LayarSDKActivity;
import com.pelvalia.sdk.LayarSDKClient;
import com.pelvalia.sdk.data.Layer;
import com.pelvalia.tracking.TrackingController;
import com.pelvalia.util.PlayerServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LayerSessionTest implements LayerListener {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Callback log in arrival order, for example "progress 0" or one line of three bracketed id
	 * lists per POI update.
	 */
	private final List<String> told = new ArrayList<String>();
	/**
	 * Filled by the SDK client's launch callback; open() waits on it becoming non-empty.
	 */
	private final List<Layer> launched = new ArrayList<Layer>();
	private StandInServer server;
	private ActivityController<LayarSDKActivity> sdk;

	@Before
	public void startServer() throws Exception {
		SdkRig.setUp();
		server = SdkRig.server;
		SdkRig.moveTo(52, 5);
	}

	@After
	public void stopServer() {
		// Tests that never call open() leave sdk null, so only a built SDK activity is paused,
		// stopped and destroyed.
		if (sdk != null) {
			sdk.pause().stop().destroy();
		}
		SdkRig.tearDown();
	}

	@Override
	public void onLayerProgress(Layer20 layer, int progress) {
		told.add("progress " + progress);
	}

	@Override
	public void onPoisUpdated(Layer20 layer, List added, List updated, List removed) {
		// The entry lists added, updated and removed ids in that order, so "[geo-tower]
		// [geo-museum] []" means one new and one updated POI.
		told.add(ids(added) + " " + ids(updated) + " " + ids(removed));
	}

	private static List<String> ids(List<POI> pois) {
		List<String> ids = new ArrayList<String>();
		for (POI poi : pois) {
			ids.add(poi.id);
		}
		return ids;
	}

	/** Opens the layer through the SDK entry and answers a filter screen with the given values. */
	private BaseLayerFragment open(String layerName, String radius, String category) throws Exception {
		// A bare host Activity serves only as the caller; the SDK entry's start intent is recorded
		// on its shadow and read back below.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		LayarSDK.startLayarActivity(host, new LayarSDKClient() {
			@Override
			public void onLayerLaunched(Layer layer, String trigger) {
				launched.add(layer);
			}
		}, layerName);
		Intent start = shadowOf(host).getNextStartedActivity();
		// Cleared so that later getNextStartedActivity checks in the tests see only activities
		// started after the layer is open.
		shadowOf(app).clearNextStartedActivities();
		sdk = Robolectric.buildActivity(LayarSDKActivity.class, start).setup();
		// The launch callback arrives asynchronously, so the filter request is read only after the
		// layer has been reported launched.
		Wait.until(() -> !launched.isEmpty());
		ShadowActivity.IntentForResult filters = shadowOf(sdk.get()).getNextStartedActivityForResult();
		shadowOf(app).clearNextStartedActivities();
		// A null radius skips the filter screen, as the vision layer case does, and leaves the
		// request unanswered.
		if (radius != null) {
			FilterSettingsActivity screen = Robolectric.buildActivity(FilterSettingsActivity.class, filters.intent).setup().get();
			((EditText) ReflectionHelpers.getField(screen, "radius")).setText(radius);
			((Map<String, EditText>) ReflectionHelpers.getField(screen, "filterValues")).get("category").setText(category);
			LinearLayout form = ReflectionHelpers.getField(screen, "root");
			// The form's last child is the apply button; its result intent is then handed back to
			// the SDK activity as if the screen had finished.
			form.getChildAt(form.getChildCount() - 1).performClick();
			shadowOf(sdk.get()).receiveResult(filters.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
		}
		// The layer fragment is a child of the SDK fragment, so it is looked up through that
		// fragment's child manager.
		BaseLayerFragment shown = (BaseLayerFragment) sdk.get().getSupportFragmentManager().findFragmentById(R.id.layar_sdk_fragment)
				.getChildFragmentManager().findFragmentById(R.id.layar_controller_fragment);
		Wait.until(() -> shown.getController().getState() == LayerController.STATE_LOADED);
		// Registered once loading has finished; the geo cases expect told to then hold a single
		// POI update and no progress entries.
		shown.getController().addListener(this);
		return shown;
	}

	@Test
	public void geoLayerOpenedByNameLoadsPoisAroundDeviceWithFilterScreenValues() throws Exception {
		open("geodemo", "1500", "culture");
		assertEquals("Geo demo", launched.get(0).title);
		// Radius 1500 with category culture gives museum, gallery and tower.
		assertEquals(asList("[geo-museum, geo-gallery, geo-tower] [] []"), told);
	}

	@Test
	public void autoTriggerActionOpensOnceInsideItsRange() throws Exception {
		open("geodemo", "500", "");
		// With radius 500 and no category, the tower drops out and the cafe comes in, compared
		// with the 1500 and culture case.
		assertEquals(asList("[geo-cafe, geo-museum, geo-gallery] [] []"), told);
		// Nothing opens at the start position. Moving to 52.0016 brings the museum's auto-trigger
		// action into range, which opens its URL in WebActivity, and a further small move still
		// inside that range starts nothing more.
		assertNull(shadowOf(app).getNextStartedActivity());
		SdkRig.moveTo(52.0016, 5);
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://web.example/museum/welcome", web.getStringExtra("UrlToOpen"));
		SdkRig.moveTo(52.0017, 5);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void geoSessionTellsListenersOfNewUpdatedAndRemovedPoisOnRefresh() throws Exception {
		// Loads the layer description directly through SdkRig.answer and bypasses the activities,
		// so the controller can be built and started by hand.
		Layer20 layer = SdkRig.<LayerResponse>answer(l -> new LayerLoader("geodemo").load(l)).getLayer();
		GeoLayerController session = new GeoLayerController(layer, PlayerServices.getInstance().getLocationProvider());
		session.setDataSource(new GeoLayerDataSource(layer));
		session.addListener(this);
		session.start();
		Wait.until(() -> session.getState() == LayerController.STATE_LOADED);
		// Narrowing to culture within 1500 turns the refresh into one added POI (tower), two
		// updated (museum, gallery) and one removed (cafe).
		layer.getRequestParams().setFilters(Collections.singletonMap("category", "culture")).setRadius(1500);
		session.refresh();
		// Each load reports progress 0 and 100 before its POI update, so two loads give six
		// entries.
		Wait.until(() -> told.size() == 6);
		assertEquals(asList("progress 0", "progress 100", "[geo-cafe, geo-museum, geo-gallery] [] []",
				"progress 0", "progress 100", "[geo-tower] [geo-museum, geo-gallery] [geo-cafe]"), told);
		session.stop();
	}

	/** An NV21 camera frame whose left half is dark, as the cover image. */
	private static byte[] frame() {
		// NV21 has a full-size luma plane of 320*240 = 76800 bytes followed by interleaved chroma
		// at a quarter of that size per channel, so the buffer is 320*240*3/2 = 115200 bytes.
		byte[] frame = new byte[320 * 240 * 3 / 2];
		for (int i = 0; i < frame.length; i++) {
			// Chroma bytes get the neutral 128. Luma is 16 for columns 0 to 159 and 235 for
			// columns 160 to 319, so i = 320*10 + 5 lands in the dark half.
			frame[i] = (byte) (i >= 320 * 240 ? 128 : i % 320 < 160 ? 16 : 235);
		}
		return frame;
	}

	@Test
	public void referenceImageSessionStoresFeaturesAndLinksInTracker() throws Exception {
		VisualSearchFragment shown = (VisualSearchFragment) open("visiondemo", null, null);
		ReferenceImageLayer session = (ReferenceImageLayer) shown.getController();
		TrackingController tracker = shown.getTrackingController();
		// Both reference images must be stored in the tracker before the POI and content checks
		// mean anything.
		Wait.until(() -> tracker.hasImage("visiondemo_cover") && tracker.hasImage("visiondemo_back"));
		assertEquals(asList("[vis-cover, vis-back] [] []"), told);
		assertTrue(session.hasContent("visiondemo_back"));
		// Content is looked up by reference image key, and a key belonging to another layer is not
		// found.
		assertFalse(session.hasContent("geodemo_back"));
		// the frame shows the cover, and the back comes with it through the cover's link
		tracker.processFrame(frame(), 320, 240);
		// The directly matched cover comes first, followed by the back it reaches through its
		// link.
		assertEquals(asList("visiondemo_cover", "visiondemo_back"), asList(tracker.getTrackedIds()));
	}

	@Test
	public void referenceImageSessionShowsServerErrorThroughHost() throws Exception {
		Layer20 layer = SdkRig.<LayerResponse>answer(l -> new LayerLoader("geodemo").load(l)).getLayer();
		// The geo layer has no reference images, so a reference-image session started on it fails
		// and hands its message to the host listener's showToast.
		ReferenceImageLayer session = new ReferenceImageLayer(layer, new TrackingController(), PlayerServices.getInstance().getLocationProvider());
		List<String> shown = new ArrayList<String>();
		session.setHostListener(new LayerHostListener() {
			@Override
			public void showToast(String text) {
				shown.add(text);
			}

			@Override
			public void onActionsSelected(ActionList actions) {
			}
		});
		session.start();
		Wait.until(() -> session.getState() == LayerController.STATE_FAILED);
		assertEquals(asList("Layer geodemo has no reference images"), shown);
	}
}
