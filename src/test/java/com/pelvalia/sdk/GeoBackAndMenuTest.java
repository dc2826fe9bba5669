/*
 * Robolectric tests of the geo screen's back key and menu button. Back closes the screenshot
 * overlay first, then the audio player, and only then finishes the activity. The on-screen menu
 * button exists only when the device reports no permanent menu key. Each test opens "geodemo"
 * through GeoSession and inspects the SDK fragment's child fragments and views.
 */
package com.pelvalia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelvalia.data.POI;
import com.pelvalia.player.R;
import com.pelvalia.player.fragment.ArViewFragment;
import com.pelvalia.player.fragment.PoiMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowViewConfiguration;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GeoBackAndMenuTest extends GeoSession.Tests {

	@Test
	public void backClosesTheScreenshotOverlayThenTheAudioPlayerThenLeaves() throws Exception {
		s = new GeoSession("geodemo");
		POI museum = s.pois().get("geo-museum");
		// Registers a 60-second source with the shadow media player so the museum's audio action
		// can play.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(s.activity, Uri.parse(museum.actions[0].getUri())), new ShadowMediaPlayer.MediaInfo(60000, 0));
		s.sdk.executeAction(s.controller().getLayer(), museum, museum.actions[0]);
		// Screenshot mode opens over the playing audio, so back has two things to close before
		// leaving.
		s.sdk.openScreenshotMode();
		shadowOf(Looper.getMainLooper()).idle();
		FragmentManager children = s.sdk.getChildFragmentManager();
		View player = s.geo().getView().findViewById(R.id.audio_view);
		assertNotNull(children.findFragmentById(R.id.layar_screenshot_fragment));
		ArViewFragment arView = (ArViewFragment) children.findFragmentById(R.id.layar_content_fragment);
		// The AR fragment's scene graph is read by reflection. Its text marks a disabled node with
		// " (disabled)", which shows the location indicator is off while the overlay is up.
		Object scene = ReflectionHelpers.getField(arView, "sceneGraph");
		assertTrue(scene.toString().contains("location-indicator (disabled)"));

		s.activity.onBackPressed();
		assertNull(children.findFragmentById(R.id.layar_screenshot_fragment));
		// Closing the overlay turns the indicator back on; a newline right after its name means no
		// disabled mark.
		assertTrue(scene.toString().contains("location-indicator\n"));
		// Toggles the indicator by hand to show setLocationIndicatorEnabled drives the same mark,
		// then restores it.
		arView.setLocationIndicatorEnabled(false);
		assertTrue(scene.toString().contains("location-indicator (disabled)"));
		arView.setLocationIndicatorEnabled(true);
		assertEquals(View.VISIBLE, player.getVisibility());
		s.activity.onBackPressed();
		assertEquals(View.GONE, player.getVisibility());
		// The second back only closes the player; the activity finishes on the third.
		assertFalse(s.activity.isFinishing());
		s.activity.onBackPressed();
		assertTrue(s.activity.isFinishing());
	}

	@Test
	public void withoutAMenuKeyTheOnScreenMenuButtonOpensTheMenuWhoseItemsAct() throws Exception {
		// Set before the session opens, so the activity is built on a device with no menu key.
		ShadowViewConfiguration.setHasPermanentMenuKey(false);
		s = new GeoSession("geodemo");
		View button = s.activity.findViewById(R.id.custom_menu_button);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		// The first child of the dialog's content holds the item buttons, the first being "Map
		// view".
		ViewGroup items = (ViewGroup) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0);
		Button mapView = (Button) items.getChildAt(0);
		assertEquals("Map view", mapView.getText().toString());
		mapView.performClick();
		// Runs the fragment swap that the click posts before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(menu.isShowing());
		// Choosing an item dismisses the menu and puts the map fragment in the content slot.
		assertTrue(s.sdk.getChildFragmentManager().findFragmentById(R.id.layar_content_fragment) instanceof PoiMapFragment);
	}

	@Test
	public void aDeviceWithAMenuKeyGetsNoOnScreenMenuButton() throws Exception {
		ShadowViewConfiguration.setHasPermanentMenuKey(true);
		s = new GeoSession("geodemo");
		// The button is absent from the layout, not merely hidden.
		assertNull(s.activity.findViewById(R.id.custom_menu_button));
	}
}
