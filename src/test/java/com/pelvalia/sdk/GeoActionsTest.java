/*
 * Robolectric tests of how the SDK runs POI and layer actions in the geo layer "geodemo". Each
 * test opens a GeoSession in s. It runs actions directly, through the layer actions menu or by
 * moving the device. It then checks the intent started, the audio player view and the client's log
 * in s.heard. The Tests base class closes the session after each test.
 */
package com.pelvalia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.dorromex.android.mfgo.Wait;
import com.pelvalia.WebActivity;
import com.pelvalia.data.POI;
import com.pelvalia.player.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class GeoActionsTest extends GeoSession.Tests {

	/**
	 * Runs the action at that index of the POI with that id, with the controller's loaded layer as
	 * its layer.
	 */
	private void run(String poi, int index) {
		POI target = s.pois().get(poi);
		s.sdk.executeAction(s.controller().getLayer(), target, target.actions[index]);
	}

	@Test
	public void layerActionsListTheLayersActionsAndRunTheChosenOne() throws Exception {
		s = new GeoSession("geodemo");
		s.choose(R.string.layer_actions);
		// Drains the main looper so the dialog posted by the menu choice exists before it is
		// fetched.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Guide", dialog.getListView().getAdapter().getItem(1));
		shadowOf(dialog).clickOnItem(0);
		Intent page = s.nextStarted();
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://web.example/square", page.getStringExtra("UrlToOpen"));
		// The client is asked (should) before it is told (triggered), and both entries come from
		// the one click.
		assertEquals("[should About the square, triggered About the square]", s.heard.toString());
	}

	@Test
	public void eachActionTypeGoesToItsPlayerOrIntentAndAClientCanStopIt() throws Exception {
		s = new GeoSession("geodemo");
		Uri audio = Uri.parse(s.pois().get("geo-museum").actions[0].getUri());
		// Gives the shadow media player a 60-second source for the audio URI so the audio action
		// can play.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(s.activity, audio), new ShadowMediaPlayer.MediaInfo(60000, 0));
		run("geo-museum", 0);
		View player = s.geo().getView().findViewById(R.id.audio_view);
		assertEquals(View.VISIBLE, player.getVisibility());
		// Audio plays in the embedded player, so no intent is started.
		assertNull(s.nextStarted());
		// Back first closes the audio player and hides its view.
		s.activity.onBackPressed();
		assertEquals(View.GONE, player.getVisibility());

		run("geo-gallery", 0);
		Intent video = s.nextStarted();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("video/mp4", video.getType());
		// A null POI runs a layer-level action; action 1 of the layer opens the guide PDF by its
		// URI.
		s.sdk.executeAction(s.controller().getLayer(), null, s.controller().getLayer().getActions().get(1));
		assertEquals("http://web.example/square/guide.pdf", s.nextStarted().getDataString());

		// From here the client refuses. shouldTriggerAction is still called, which is why the log
		// ends with "should Menu". No "triggered" entry follows and nothing starts.
		s.allowActions = false;
		run("geo-cafe", 0);
		assertNull(s.nextStarted());
		assertEquals("[should Audio tour, triggered Audio tour, should Intro video, triggered Intro video, should Guide, triggered Guide, should Menu]",
				s.heard.toString());
	}

	@Test
	public void aLayarLinkOpensThatLayer() throws Exception {
		s = new GeoSession("geodemo");
		run("geo-gallery", 1);
		// The linked layer loads asynchronously, so the test polls until the current layer's name
		// changes.
		Wait.until(() -> "visiondemo".equals(s.sdk.getCurrentLayer().name));
	}

	/** The device walks north to the latitude, a few seconds after its last fix. */
	private static void walkTo(double lat) {
		// Advancing the clock five seconds lets the new fix count as newer than the last one by
		// the listener's minimum time, which the location manager requires before passing it on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		SdkRig.moveTo(lat, SdkRig.LON);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void anAutoTriggerActionFiresOnceWhenTheDeviceComesInRange() throws Exception {
		s = new GeoSession("geodemo");
		// Starting from 52.0, these steps are about 111 m, then 167 m, then 178 m north. The first
		// step starts nothing, the second fires the welcome page, and the third, still in range,
		// fires nothing more.
		walkTo(52.0010);
		assertNull(s.nextStarted());
		walkTo(52.0015);
		assertEquals("http://web.example/museum/welcome", s.nextStarted().getStringExtra("UrlToOpen"));
		walkTo(52.0016);
		assertNull(s.nextStarted());
		// Focus is reported with the first in-range fix, before the action is asked about.
		assertEquals("[focused geo-museum, should Welcome, triggered Welcome]", s.heard.toString());
	}
}
