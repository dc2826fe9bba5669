package com.pelvalia.util;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelvalia.data.cache.UrlCache;

/**
 * What ImageLoader needs from the app: resources, the download cache, and whether images can be
 * fetched now (a network is connected).
 */
public class ImageHost {
    static ImageHost instance;

    private final Context context;
    private final UrlCache cache;

    ImageHost(Context context, UrlCache cache) {
        this.context = context;
        this.cache = cache;
    }

    public static ImageHost getInstance() {
        return instance;
    }

    public Resources getResources() {
        return context.getResources();
    }

    public UrlCache getCache() {
        return cache;
    }

    public boolean canLoadImages() {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
