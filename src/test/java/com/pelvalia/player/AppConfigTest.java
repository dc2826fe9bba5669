/*
 * Checks how LayarSDK.initialize fills the shared AppConfig singleton from the host application.
 * Also checks how ImageLoader builds image URLs from the API base, which the pelvalia.api.url
 * system property overrides. Because the singleton and the property outlive a test, the property
 * is cleared after each test, and the credentials are restored by the test that breaks them.
 */
package com.pelvalia.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Build;

import com.pelvalia.data.cache.ImageLoader;
import com.pelvalia.sdk.LayarSDK;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		System.clearProperty("pelvalia.api.url");
	}

	@Test
	public void sdkInitializeBuildsUserAgentAndHeadersFromTheHostApp() {
		// Gives the app a label with an accented letter and a space. The expected user agent shows
		// it as plain ASCII with an underscore, "Cafe_Map".
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.nonLocalizedLabel = "Café Map";
		LayarSDK.initialize(app, "key", "secret");
		AppConfig config = AppConfig.getInstance();
		assertTrue(config.isInitialized());
		assertEquals(PlayerMode.SDK, config.getAppMode());
		assertEquals("Cafe_Map/1.0 LayarPlayer/8.0 Android/" + Build.VERSION.RELEASE + " (" + Build.BRAND + " " + Build.MODEL + ")",
				config.getUserAgent());
		Map headers = config.getHeaders();
		assertEquals("Android", headers.get("X-Layar-OS"));
		assertEquals("8.0", headers.get("X-Layar-Player-Version"));
		assertEquals("com.dorromex.android.mfgo", headers.get("X-Layar-Player-AppID"));
		// The player headers carry the OS, the player version and the app ID, but no
		// X-Layar-Version entry.
		assertFalse(headers.containsKey("X-Layar-Version"));

		assertEquals("http://api.pelvalia.example/images/a.png", ImageLoader.imageUrl("a.png"));
		// Set only after the default URL is checked, showing the property takes effect without
		// initialising again.
		System.setProperty("pelvalia.api.url", "http://localhost:8123");
		assertEquals("http://localhost:8123/images/a.png", ImageLoader.imageUrl("a.png"));
	}

	@Test
	public void initializeRefusesWithoutKeyOrSecret() {
		AppConfig config = AppConfig.getInstance();
		// Saved before the refused calls and restored after them, so whatever those calls leave in
		// the shared singleton doesn't reach other tests.
		String key = config.getOauthKey(), secret = config.getOauthSecret();
		assertThrows(IllegalStateException.class, () -> LayarSDK.initialize(app, null, "secret"));
		assertThrows(IllegalStateException.class, () -> LayarSDK.initialize(app, "key", null));
		config.setOauthKey(key);
		config.setOauthSecret(secret);
	}
}
