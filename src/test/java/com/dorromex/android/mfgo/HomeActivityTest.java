/*
 * Checks the home screen as it starts from the app's launch intent. With a network it loads the
 * home URL, sets an app cookie and hides the retry button, and its info button opens the browser
 * on the info URL. Offline, it shows the offline message and the retry button and loads nothing
 * until a retry finds a network.
 */
package com.dorromex.android.mfgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	private ActivityController<HomeActivity> launch() {
		Context c = RuntimeEnvironment.getApplication();
		// Uses the intent the package manager gives for launching the app, so the activity sees
		// the same action and categories a launcher would send.
		return Robolectric.buildActivity(HomeActivity.class, c.getPackageManager().getLaunchIntentForPackage(c.getPackageName()));
	}

	@Test
	public void homePageLoadsWithCookieAndInfoOpensBrowser() {
		HomeActivity home = launch().setup().get();
		WebView wv = home.findViewById(R.id.webview);
		assertEquals(home.getString(R.string.home_url), shadowOf(wv).getLastLoadedUrl());
		// The cookie for web.example must name the app mfgo, with a non-empty major version, a
		// numeric build number and a sub number that may be empty.
		assertTrue(CookieManager.getInstance().getCookie("web.example").matches("DorromexApp=nmAppName=mfgo&nmAppMajorVersion=.+&nmAppBuildNo=\\d+&nmSubNo=.*"));
		assertEquals(View.GONE, home.findViewById(R.id.retry_btn).getVisibility());

		home.findViewById(R.id.right_img).performClick();
		Intent browser = shadowOf(home).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals(home.getString(R.string.info_url), browser.getDataString());
	}

	@Test
	public void offlineShowsRetryThatLoadsOnceOnline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		// The previous network info is kept so it can be restored before the retry; setting null
		// makes the device look offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		HomeActivity home = launch().setup().get();
		WebView wv = home.findViewById(R.id.webview);
		assertEquals(View.VISIBLE, home.findViewById(R.id.no_connection_msg).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.retry_btn).getVisibility());
		assertEquals(null, shadowOf(wv).getLastLoadedUrl());

		shadowOf(cm).setActiveNetworkInfo(online);
		// Retry checks connectivity again, so once the network is restored it loads the home URL
		// and hides the button.
		home.findViewById(R.id.retry_btn).performClick();
		assertEquals(home.getString(R.string.home_url), shadowOf(wv).getLastLoadedUrl());
		assertEquals(View.GONE, home.findViewById(R.id.retry_btn).getVisibility());
	}
}
