/*
 * Keeps one shared source of device locations from the GPS and network providers of
 * LocationManager. Each new instance is stored statically, so getLastLocation can answer without a
 * reference to it. Until an update arrives, the newest last-known fix of the two providers is
 * used. Adding the first listener starts updates on the main looper for both providers, and
 * removing the last one stops them. Each fix is cached and then handed to a snapshot of the
 * listeners.
 */
package com.pelvalia.util.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's location source over LocationManager (GPS and network). It listens while it has
 * listeners and hands each new location to them; getLastLocation is the newest known location.
 */
public class LocationProvider implements LocationListener {
    /**
     * Passed to requestLocationUpdates as the minimum time and distance between updates: at most
     * about one per second, and only after a move of at least one metre.
     */
    private static final long MIN_TIME_MS = 1000;
    private static final float MIN_DISTANCE_M = 1f;
    private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
    private static LocationProvider instance;

    private final LocationManager manager;
    private final List<LocationUpdateListener> listeners = new ArrayList<LocationUpdateListener>();
    private Location last;

    public LocationProvider(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Each construction replaces the static instance that getLastLocation reads, so the most
        // recently created provider is the one answered from.
        instance = this;
    }

    /** The newest location seen or known to the system, or null. */
    public static Location getLastLocation() {
        return instance == null ? null : instance.lastLocation();
    }

    /**
     * The providers are asked only while nothing is cached; once last is set, here or by
     * onLocationChanged, it is returned as it is. Example: a GPS fix with time 100 and a network
     * fix with time 200 leave the network fix in last. A provider that throws is skipped.
     */
    private synchronized Location lastLocation() {
        if (last == null) {
            for (String provider : PROVIDERS) {
                try {
                    Location l = manager.getLastKnownLocation(provider);
                    if (l != null && (last == null || l.getTime() > last.getTime())) {
                        last = l;
                    }
                } catch (SecurityException | IllegalArgumentException e) {
                    // no permission or no such provider
                }
            }
        }
        return last;
    }

    public synchronized void addListener(LocationUpdateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        // Updates start only when the count is exactly one, that is, on the first listener. A
        // provider without permission, or one that is absent, is skipped so the other can still
        // register.
        if (listeners.size() == 1) {
            for (String provider : PROVIDERS) {
                try {
                    manager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this, Looper.getMainLooper());
                } catch (SecurityException | IllegalArgumentException e) {
                    // no permission or no such provider
                }
            }
        }
    }

    public synchronized void removeListener(LocationUpdateListener listener) {
        // Updates stop only when a listener that was present is removed and none remain; removing
        // an unknown listener changes nothing.
        if (listeners.remove(listener) && listeners.isEmpty()) {
            manager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        List<LocationUpdateListener> copy;
        synchronized (this) {
            last = location;
            // Listeners are called on a copy, outside the lock, so a callback may add or remove
            // listeners without a ConcurrentModificationException and without holding the monitor.
            copy = new ArrayList<LocationUpdateListener>(listeners);
        }
        for (LocationUpdateListener l : copy) {
            l.onLocationUpdate(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
