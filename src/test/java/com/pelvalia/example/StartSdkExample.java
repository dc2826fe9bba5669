package com.pelvalia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.dorromex.android.mfgo.Screens;
import com.dorromex.android.mfgo.Wait;
import com.pelvalia.player.R;
import com.pelvalia.sdk.SdkRig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the SDK example (ExampleActivity) against the stand-in server, as a person would use it, and
 * saves the screens it reaches under target/screens/ (README: start the SDK example); prints what the
 * example's client heard. Not part of the test run: mvn -B -q test -Dtest=StartSdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartSdkExample {

	@Before
	public void setUp() throws Exception {
		SdkRig.setUp();
	}

	@After
	public void tearDown() {
		SdkRig.tearDown();
	}

	/** The host app's activity, then the SDK activity it starts. */
	private static Activity startExample(String layer) throws Exception {
		Intent launch = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class).putExtra(ExampleActivity.LAYER, layer);
		return SdkRig.start(shadowOf(SdkRig.start(launch)).getNextStartedActivity());
	}

	private static void save(Activity activity, String name) throws Exception {
		System.out.println("Screen saved: " + Screens.save(activity, name));
	}

	@Test
	public void geoLayer() throws Exception {
		Activity sdk = startExample("geodemo");
		// The layer has filters, so its filter screen comes first: save it and press Apply.
		Wait.until(() -> !shadowOf(sdk).peekNextStartedActivityForResult().intent.getComponent().equals(sdk.getComponentName()));
		ShadowActivity.IntentForResult request = shadowOf(sdk).getNextStartedActivityForResult();
		Activity filters = SdkRig.start(request.intent);
		save(filters, "sdk-geodemo-filters");
		ViewGroup scroll = (ViewGroup) ((ViewGroup) filters.findViewById(android.R.id.content)).getChildAt(0);
		ViewGroup form = (ViewGroup) scroll.getChildAt(0);
		form.getChildAt(form.getChildCount() - 1).performClick(); // Apply
		shadowOf(sdk).receiveResult(request.intent, shadowOf(filters).getResultCode(), shadowOf(filters).getResultIntent());
		// The layer's screen while its POIs load; the client logs each POI as it is shown.
		save(sdk, "sdk-geodemo");
		Wait.until(() -> sdk.findViewById(R.id.status_view).getVisibility() == View.GONE);
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Example")) {
			System.out.println("Example client: " + item.msg);
		}
	}

	@Test
	public void scanMode() throws Exception {
		Activity sdk = startExample(null);
		save(sdk, "sdk-scan");
	}
}
