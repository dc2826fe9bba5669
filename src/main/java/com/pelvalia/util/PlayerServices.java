/*
 * Holds one set of process-wide services, made on the first init from the application context: a
 * location provider, a download cache shared with ImageHost, and a render configuration.
 * getInstance returns null until init has run.
 */
package com.pelvalia.util;

import android.content.Context;

import com.pelvalia.data.cache.UrlCache;
import com.pelvalia.data.config.RenderConfig;
import com.pelvalia.util.location.LocationProvider;

/**
 * The SDK's process-wide services, set up by AppConfig.initialize: the location provider, the
 * download cache and the render configuration.
 */
public class PlayerServices {
    private static PlayerServices instance;

    private final LocationProvider locationProvider;
    private final UrlCache cache;
    private final RenderConfig renderConfig = new RenderConfig();

    private PlayerServices(Context context) {
        locationProvider = new LocationProvider(context);
        cache = new UrlCache(context);
    }

    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        // Set on every call, even after the services exist.
        ApplicationHolder.getInstance().context = app;
        if (instance == null) {
            instance = new PlayerServices(app);
            // ImageHost gets the same cache instance, so images and other downloads share one
            // cache.
            ImageHost.instance = new ImageHost(app, instance.cache);
        }
    }

    public static PlayerServices getInstance() {
        return instance;
    }

    public LocationProvider getLocationProvider() {
        return locationProvider;
    }

    public UrlCache getCache() {
        return cache;
    }

    public RenderConfig getRenderConfig() {
        return renderConfig;
    }
}
