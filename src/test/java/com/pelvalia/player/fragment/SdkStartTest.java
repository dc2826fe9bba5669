/*
 * Runs the SDK the way a host app does. SdkRig.setUp initialises the SDK and starts the local
 * server, a host activity calls startLayarActivity, and the intent it fires is run as a
 * LayarSDKActivity. Without a layer the SDK fragment opens in scan mode. With a geo layer the test
 * walks through the filter screen, the POI load into the scene graph, a selection's info view and
 * a second open served from the cache. The client logs each onLayerLaunched call in launched,
 * which the tests count.
 */
package com.pelvalia.player.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorromex.android.mfgo.Wait;
import com.pelvalia.controller.LayerController;
import com.pelvalia.controller.LayerListener;
import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.player.AppConfig;
import com.pelvalia.player.R;
import com.pelvalia.player.geo.FilterSettingsActivity;
import com.pelvalia.sdk.LayarSDK;
import com.pelvalia.sdk.LayarSDKActivity;
import com.pelvalia.sdk.LayarSDKClient;
import com.pelvalia.sdk.LayarSDKFragment;
import com.pelvalia.sdk.SdkRig;
import com.pelvalia.sdk.data.Layer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The SDK's start from a host app: initialise, start its activity, open a geo layer. */
@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {
	private final List<Layer> launched = new ArrayList<>();
	private final LayarSDKClient client = new LayarSDKClient() {
		@Override
		public void onLayerLaunched(Layer layer, String trigger) {
			launched.add(layer);
		}
	};

	@Before
	public void setUp() throws Exception {
		SdkRig.setUp();
	}

	@After
	public void tearDown() {
		SdkRig.tearDown();
	}

	/** A host activity calls startLayarActivity; the activity it starts is run. */
	private LayarSDKActivity startSdk(String layer) throws Exception {
		Activity host = SdkRig.start(new Intent(RuntimeEnvironment.getApplication(), Activity.class));
		LayarSDK.startLayarActivity(host, client, layer);
		Intent intent = shadowOf(host).getNextStartedActivity();
		// Checks the host's call fired an intent for LayarSDKActivity before running it.
		assertEquals(LayarSDKActivity.class.getName(), intent.getComponent().getClassName());
		return (LayarSDKActivity) SdkRig.start(intent);
	}

	@Test
	public void startAfterInitializeRunsTheSdkWithTheClientAndStartBeforeItThrows() throws Exception {
		// Clears the private initialized flag by reflection, so creating the activity meets an
		// uninitialised AppConfig and throws with the not-initialised message.
		Field initialized = AppConfig.class.getDeclaredField("initialized");
		initialized.setAccessible(true);
		initialized.set(AppConfig.getInstance(), false); // as in a process where initialize was not called
		ActivityController<LayarSDKActivity> early = Robolectric.buildActivity(LayarSDKActivity.class);
		RuntimeException e = assertThrows(RuntimeException.class, early::create);
		assertTrue(e.getMessage(), e.getMessage().contains("is not initialized yet"));

		// A second setUp, on top of the one @Before ran, initialises again so that the real start
		// can go ahead.
		SdkRig.setUp();
		AppConfig config = AppConfig.getInstance();
		assertTrue(config.getUserAgent().startsWith("mfgo/1.0 "));
		assertTrue(config.getHeaders().containsValue("com.dorromex.android.mfgo"));
		LayarSDKActivity sdk = startSdk(null);
		// The client was handed the same fragment the activity holds, and started without a layer
		// it is in scan mode.
		LayarSDKFragment fragment = client.getSdkFragment();
		assertSame(sdk.getSupportFragmentManager().findFragmentById(R.id.layar_sdk_fragment), fragment);
		assertTrue(fragment.isInScanMode());
	}

	@Test
	public void geoLayerLoadsFromTheServerAndItsPoisBecomeSceneNodes() throws Exception {
		LayarSDKActivity sdk = startSdk("geodemo");
		LayarSDKFragment fragment = client.getSdkFragment();
		// The layer has filters, so their screen opens first; Apply loads the POIs.
		Wait.until(() -> FilterSettingsActivity.class.getName().equals(
				shadowOf(sdk).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
		// Takes the filter screen's request and the layer parcel sent with it. The parcel is
		// handed back unchanged as the OK result to apply the filters.
		ShadowActivity.IntentForResult filters = shadowOf(sdk).getNextStartedActivityForResult();
		Parcelable layer = filters.intent.getParcelableExtra("extra:layer");
		// The launch is reported before the filters are applied.
		assertEquals("geodemo", launched.get(0).name);
		GeoFragment geo = (GeoFragment) fragment.getChildFragmentManager().findFragmentById(R.id.layar_controller_fragment);
		ArViewFragment ar = (ArViewFragment) fragment.getChildFragmentManager().findFragmentById(R.id.layar_content_fragment);
		assertTrue(geo.getView().isShown() && ar.getView().isShown());

		shadowOf(sdk).receiveResult(filters.intent, Activity.RESULT_OK, new Intent().putExtra("extra:layer", layer));
		TextView status = (TextView) geo.getView().findViewById(R.id.status_view);
		// After the result, the status view shows the loading text until the controller reaches
		// STATE_LOADED, then hides.
		assertTrue(status.isShown());
		assertEquals(sdk.getString(R.string.progress_loading), status.getText().toString());
		Wait.until(() -> geo.getController().getState() == LayerController.STATE_LOADED);
		assertFalse(status.isShown());
		String scene = ar.holder.getSceneGraph().toString();
		for (String poi : new String[] {"geo-cafe", "geo-museum", "geo-gallery"}) {
			assertTrue(scene, scene.contains("poi:" + poi));
		}
		assertFalse(scene, scene.contains("geo-tower")); // 1 km away, outside the layer's radius

		List<POI> pois = new ArrayList<>();
		// pois.get(0) just below only works if adding a listener at once reports the POIs already
		// loaded as added.
		geo.getController().addListener(new LayerListener() {
			public void onLayerProgress(Layer20 l, int progress) {
			}

			public void onPoisUpdated(Layer20 l, List added, List updated, List removed) {
				pois.addAll(added);
			}
		});
		geo.getController().getSelection().select(pois.get(0), true);
		// The info view's first child shows the selected POI's title.
		TextView biw = (TextView) ((ViewGroup) geo.getView().findViewById(R.id.biw)).getChildAt(0);
		assertTrue(biw.isShown());
		assertEquals(pois.get(0).title, biw.getText().toString());

		// Opened again, the layer shows at once from the cache, before the server answers.
		fragment.openLayer("geodemo");
		fragment.getChildFragmentManager().executePendingTransactions();
		GeoFragment again = (GeoFragment) fragment.getChildFragmentManager().findFragmentById(R.id.layar_controller_fragment);
		// Reopening makes a new GeoFragment, yet its controller holds the very Layer20 object the
		// old one loaded.
		assertNotSame(geo, again);
		assertSame(geo.getController().getLayer(), again.getController().getLayer());
		// Two launches so far: the first open and the cached reopen.
		assertEquals(2, launched.size());
		Wait.until(() -> launched.size() == 3); // and again when the server has answered
	}
}
