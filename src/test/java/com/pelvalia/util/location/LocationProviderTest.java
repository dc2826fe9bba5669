/*
 * Robolectric test that a LocationProvider built over two shadowed last-known fixes is expected to
 * report the newer one through its static getLastLocation, then hand a simulated GPS update to a
 * registered listener and stop after removal.
 */
package com.pelvalia.util.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationProviderTest {

	private static Location location(String provider, double latitude, long time) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(4);
		location.setTime(time);
		return location;
	}

	@Test
	public void providerKnowsLastLocationAndHandsUpdatesToItsListeners() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager manager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
		// GPS fix at time 1000, network fix at 2000; the test expects the newer network latitude
		// 52, not the GPS 51.
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(LocationManager.GPS_PROVIDER, 51, 1000));
		shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(LocationManager.NETWORK_PROVIDER, 52, 2000));
		LocationProvider provider = new LocationProvider(app);
		assertEquals(52, LocationProvider.getLastLocation().getLatitude(), 0);

		List<Location> seen = new ArrayList<Location>();
		// The listener only collects each location it is handed.
		LocationUpdateListener listener = seen::add;
		provider.addListener(listener);
		shadowOf(manager).simulateLocation(location(LocationManager.GPS_PROVIDER, 53, 3000));
		// Runs the main looper's queued work so the simulated update is delivered before the
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, seen.size());
		assertEquals(53, seen.get(0).getLatitude(), 0);
		// The static last location follows the update as well.
		assertEquals(53, LocationProvider.getLastLocation().getLatitude(), 0);

		provider.removeListener(listener);
		shadowOf(manager).simulateLocation(location(LocationManager.GPS_PROVIDER, 54, 4000));
		shadowOf(Looper.getMainLooper()).idle();
		// After removal the second update must not reach the list, so it stays at one.
		assertEquals(1, seen.size());
	}
}
