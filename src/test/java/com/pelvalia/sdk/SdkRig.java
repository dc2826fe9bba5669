package com.pelvalia.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.pelvalia.util.PlayerServices;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * What the SDK's job tests share: the stand-in server on a free local port with the SDK's API setting
 * pointed at it, the device at the spot of the stand-in geo layer "geodemo", and the SDK initialised.
 */
public class SdkRig {
	public static final double LAT = 52.0, LON = 5.0;
	private static StandInServer server;
	private static final List<ActivityController<?>> running = new ArrayList<>();

	public static Application setUp() throws IOException {
		if (server == null) {
			server = StandInServer.start(0, new File("stubs/data"));
		}
		System.setProperty("pelvalia.api.url", "http://localhost:" + server.getPort());
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		moveTo(LAT, LON);
		// Each test has an application of its own: the SDK's services are made anew for it.
		ReflectionHelpers.setStaticField(PlayerServices.class, "instance", null);
		LayarSDK.initialize(app, "test-key", "test-secret");
		return app;
	}

	/** Moves the device: the location manager's last known location and an update to its listeners. */
	public static void moveTo(double lat, double lon) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lon);
		here.setTime(System.currentTimeMillis());
		// The location manager passes a fix on only when it is newer than the last by the minimum
		// time the listener asked for.
		here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		shadowOf(lm).simulateLocation(here);
	}

	/** Runs the activity the intent names up to resumed and visible; tearDown ends it. */
	public static Activity start(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
		running.add(controller);
		return controller.setup().get();
	}

	/** Ends the activities start ran and clears the API setting, so that later tests see neither. */
	public static void tearDown() {
		for (ActivityController<?> controller : running) {
			controller.pause().stop().destroy();
		}
		running.clear();
		System.clearProperty("pelvalia.api.url");
	}
}
