package com.pelvalia.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dorromex.android.mfgo.Wait;
import com.pelvalia.controller.LayerController;
import com.pelvalia.controller.LayerListener;
import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.player.R;
import com.pelvalia.player.fragment.GeoFragment;
import com.pelvalia.player.geo.FilterSettingsActivity;
import com.pelvalia.sdk.data.Action;
import com.pelvalia.sdk.data.Layer;
import com.pelvalia.sdk.data.Poi;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A geo layer opened as a host app opens it (LayarSDK.startLayarActivity on the SdkRig), with the
 * filter screen a layer with filters shows at launch applied as it is, and its POIs loaded. The
 * client writes what it hears to `heard`; `allowActions` is its answer to shouldTriggerAction.
 */
public class GeoSession {
	final List<String> heard = new ArrayList<String>();
	boolean allowActions = true;
	final ActivityController<LayarSDKActivity> screen;
	final LayarSDKActivity activity;
	final LayarSDKFragment sdk;

	GeoSession(String layerName) throws Exception {
		SdkRig.setUp();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		LayarSDK.startLayarActivity(host, new Client(), layerName);
		screen = Robolectric.buildActivity(LayarSDKActivity.class, shadowOf(host).getNextStartedActivity()).setup();
		activity = screen.get();
		sdk = (LayarSDKFragment) activity.getSupportFragmentManager().findFragmentById(R.id.layar_sdk_fragment);
		Wait.until(() -> geo() != null && controller() != null);
		if (controller().getLayer().hasFilters()) {
			applyFilters();
		}
		Wait.until(() -> controller().getState() == LayerController.STATE_LOADED);
	}

	/** Ends the screen, so nothing of it stays on the SDK's event bus for the next test. */
	void close() {
		screen.pause().stop().destroy();
	}

	GeoFragment geo() {
		return (GeoFragment) sdk.getChildFragmentManager().findFragmentById(R.id.layar_controller_fragment);
	}

	LayerController controller() {
		return geo().getController();
	}

	/** The POIs of the session by id, in id order. */
	Map<String, POI> pois() {
		final Map<String, POI> pois = new TreeMap<String, POI>();
		LayerListener listener = new LayerListener() {
			public void onLayerProgress(Layer20 layer, int progress) {
			}

			public void onPoisUpdated(Layer20 layer, List added, List updated, List removed) {
				for (Object poi : added) {
					pois.put(((POI) poi).id, (POI) poi);
				}
			}
		};
		controller().addListener(listener);
		controller().removeListener(listener);
		return pois;
	}

	Intent nextStarted() {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The options menu as the activity builds it. */
	RoboMenu menu() {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		return menu;
	}

	/** Chooses the options menu item of that title. */
	void choose(int title) {
		RoboMenu menu = menu();
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getTitle().equals(activity.getString(title))) {
				shadowOf(activity).clickMenuItem(item.getItemId());
				return;
			}
		}
		throw new AssertionError("no menu item " + activity.getString(title));
	}

	/**
	 * Answers the filter screen just started: its fields (search text, radius, then each filter)
	 * get the given values where not null, Apply returns the result, and the POIs load again.
	 * Both intents pass through a Parcel, as between activities. Returns what the fields showed.
	 */
	List<String> applyFilters(String... values) throws Exception {
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		nextStarted();
		assertEquals(FilterSettingsActivity.class.getName(), request.getComponent().getClassName());
		FilterSettingsActivity screen = Robolectric.buildActivity(FilterSettingsActivity.class, SdkRig.parcelled(request)).setup().get();
		List<String> shown = new ArrayList<String>();
		ViewGroup fields = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		fields = (ViewGroup) fields.getChildAt(0);
		for (int i = 0, field = 0; i < fields.getChildCount(); i++) {
			if (fields.getChildAt(i) instanceof EditText) {
				shown.add(((EditText) fields.getChildAt(i)).getText().toString());
				String value = field < values.length ? values[field] : null;
				if (value != null) {
					((EditText) fields.getChildAt(i)).setText(value);
				}
				field++;
			}
		}
		fields.getChildAt(fields.getChildCount() - 1).performClick();
		shadowOf(activity).receiveResult(request, shadowOf(screen).getResultCode(), SdkRig.parcelled(shadowOf(screen).getResultIntent()));
		Wait.until(() -> controller().getState() == LayerController.STATE_LOADED);
		return shown;
	}

	/** Base of the test classes: each test opens its session in `s`, closed after the test. */
	public abstract static class Tests {
		GeoSession s;

		@After
		public void close() {
			s.close();
		}
	}

	class Client extends LayarSDKClient {
		@Override
		public void onAugmentFocused(Layer layer, Poi poi) {
			heard.add("focused " + (poi == null ? null : poi.id));
		}

		@Override
		public void onAugmentClicked(Layer layer, Poi poi) {
			heard.add("clicked " + poi.id);
		}

		@Override
		public boolean shouldTriggerAction(Layer layer, Poi poi, Action action) {
			heard.add("should " + action.label);
			return allowActions;
		}

		@Override
		public void onActionTriggered(Layer layer, Poi poi, Action action) {
			heard.add("triggered " + action.label);
		}
	}
}
