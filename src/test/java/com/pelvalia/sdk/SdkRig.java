package com.pelvalia.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Parcel;
import android.os.Looper;
import android.os.SystemClock;

import com.dorromex.android.mfgo.Wait;
import com.pelvalia.events.SearchResultEvent;
import com.pelvalia.search.SearchListener;
import com.pelvalia.util.PlayerServices;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import standin.StandInServer;

/**
 * What the SDK's tests share: the stand-in server (stubs/data) on a free local port with the SDK's API
 * setting pointed at it, the device at the spot of the stand-in geo layer "geodemo", and the SDK
 * initialised.
 */
public class SdkRig {
	public static final double LAT = 52.0, LON = 5.0;
	public static StandInServer server;
	private static final List<ActivityController<?>> running = new ArrayList<>();

	public static Application setUp() throws IOException {
		server = StandInServer.start(0, new File("stubs/data"));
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
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the activity the intent names up to resumed and visible; tearDown ends it. */
	public static Activity start(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
		running.add(controller);
		return controller.setup().get();
	}

	/** Ends the activities start ran, the server and the API setting, so that later tests see none. */
	public static void tearDown() {
		for (ActivityController<?> controller : running) {
			controller.pause().stop().destroy();
		}
		running.clear();
		server.stop();
		System.clearProperty("pelvalia.api.url");
	}

	/** A copy of the intent made through a Parcel, as Android passes intents between activities. */
	public static Intent parcelled(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	/** Runs a request that answers a SearchListener and waits for its answer. */
	@SuppressWarnings("unchecked")
	public static <T extends SearchResultEvent> T answer(Consumer<SearchListener> request) throws InterruptedException {
		AtomicReference<SearchResultEvent> answer = new AtomicReference<SearchResultEvent>();
		request.accept(answer::set);
		Wait.until(() -> answer.get() != null);
		return (T) answer.get();
	}
}
