package com.pelvalia.util;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * URI helpers.
 */
public class UriUtils {
    /** The query parameters in order; a repeated name keeps its first value. */
    public static Map<String, String> getQueryParameters(Uri uri) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }
}
