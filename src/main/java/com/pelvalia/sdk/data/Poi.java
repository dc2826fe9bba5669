package com.pelvalia.sdk.data;

import android.location.Location;

/**
 * A POI as the SDK client sees it: a location for a geo POI, a reference image key otherwise.
 */
public class Poi {
    public final String id;
    public final String title;
    public final String description;
    public final String referenceImage;
    public final Location location;

    public Poi(String id, String title, String description, String referenceImage, Location location) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.referenceImage = referenceImage;
        this.location = location;
    }
}
