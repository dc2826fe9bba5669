package com.pelvalia.util;

import android.net.Uri;

/**
 * Builds the URL of a layer's web page: the layer's URL with the layer name as parameter
 * "layerName".
 */
public class UrlFormatter {
    private static final UrlFormatter instance = new UrlFormatter();

    public static UrlFormatter getInstance() {
        return instance;
    }

    public String format(String url, String layerName) {
        return Uri.parse(url).buildUpon().appendQueryParameter("layerName", layerName).build().toString();
    }
}
