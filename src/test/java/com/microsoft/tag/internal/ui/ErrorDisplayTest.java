/*
 * Checks the dialogs that ErrorDisplay.showError builds for each numeric error type: each type's
 * title and message, and the network type's variants for online and offline. An unknown type must
 * only be logged. Dialogs are read back through ShadowAlertDialog, and button clicks reach a
 * listener that stores the clicked button in a one-element array.
 */
package com.microsoft.tag.internal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ErrorDisplayTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Holds the last clicked button. It starts at 0, which equals none of the DialogInterface
	 * button constants.
	 */
	private final int[] clicked = { 0 };
	private final AlertDialogs.DialogClickListener listener = which -> clicked[0] = which;

	private AlertDialog show(int errorType) {
		ErrorDisplay.showError(activity, errorType, null, listener, null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void assertShows(AlertDialog dialog, String title, String message) {
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		assertEquals(message, shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void eachErrorTypeShowsItsTitleAndMessage() {
		// Indexed by error type; type 2 is null because the network error depends on connectivity
		// and has its own test.
		String[][] pairs = { { "Error", "Something went wrong. Please try again." },
				{ "Camera error", "The camera could not be opened." }, null, { "Share error", "The item could not be shared." },
				{ "Contacts error", "The contact could not be saved." }, { "Report error", "The report could not be sent." },
				{ "Media error", "The media could not be played." }, { "Scan error", "The code could not be read. Please try again." } };
		for (int type = 0; type < pairs.length; type++) {
			if (pairs[type] != null) {
				assertShows(show(type), pairs[type][0], pairs[type][1]);
			}
		}
	}

	@Test
	public void networkErrorTellsOfflineAndOffersSettingsWhenEnabled() {
		// With the default connectivity, the network error hides the positive button and shows
		// only OK as the negative.
		AlertDialog online = show(2);
		assertShows(online, "Network error", "The server could not be reached. Please try again.");
		assertEquals(View.GONE, online.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		assertEquals("OK", online.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// The static showSettingsButton switch is forced on through reflection and reset in
		// finally, so other tests see the default.
		ReflectionHelpers.setStaticField(ErrorDisplay.class, "showSettingsButton", true);
		try {
			AlertDialog offline = show(2);
			assertShows(offline, "No connection", "You are offline. Check your network settings.");
			assertEquals("Settings", offline.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
			offline.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The click is handled through the main looper, so the looper is idled before the
			// started settings intent is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
			// Besides opening the settings screen, the click still reaches the listener as the
			// positive button.
			assertEquals(DialogInterface.BUTTON_POSITIVE, clicked[0]);
		} finally {
			ReflectionHelpers.setStaticField(ErrorDisplay.class, "showSettingsButton", false);
		}
	}

	@Test
	public void unknownTypeIsLoggedOnly() {
		// Type 8 is not a known type, so no dialog appears, and the TagLogger entry must hold the
		// message, the exception text and the unexpected type.
		ErrorDisplay.showError(activity, 8, new IllegalStateException("camera busy"), listener, "scan failed");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		String log = ShadowLog.getLogsForTag("TagLogger").toString();
		assertTrue(log, log.contains("scan failed") && log.contains("camera busy") && log.contains("Unexpected errorType: 8"));
	}
}
