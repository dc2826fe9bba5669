package com.pelvalia;

import android.location.Location;
import android.location.LocationManager;

import com.dorromex.android.mfgo.Wait;
import com.pelvalia.events.SearchResultEvent;
import com.pelvalia.sdk.LayarSDK;
import com.pelvalia.util.PlayerServices;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import standin.StandInServer;

/** The SDK initialized against the stand-in server (stubs/data) on a free local port. */
public class StandIn {

	public static StandInServer start() throws IOException {
		StandInServer server = StandInServer.start(0, new File("stubs/data"));
		System.setProperty("pelvalia.api.url", "http://localhost:" + server.getPort());
		LayarSDK.initialize(RuntimeEnvironment.getApplication(), "key", "secret");
		return server;
	}

	public static void stop(StandInServer server) {
		server.stop();
		System.clearProperty("pelvalia.api.url");
	}

	/** A location fix, handed to the SDK's provider as the location manager does. */
	public static void moveTo(double lat, double lon) {
		Location at = new Location(LocationManager.GPS_PROVIDER);
		at.setLatitude(lat);
		at.setLongitude(lon);
		at.setTime(System.currentTimeMillis());
		PlayerServices.getInstance().getLocationProvider().onLocationChanged(at);
	}

	/** Runs a request that answers a SearchListener and waits for its answer. */
	public static <T extends SearchResultEvent> T answer(Consumer<com.pelvalia.search.SearchListener> request) throws InterruptedException {
		AtomicReference<SearchResultEvent> answer = new AtomicReference<SearchResultEvent>();
		request.accept(answer::set);
		Wait.until(() -> answer.get() != null);
		return (T) answer.get();
	}
}
