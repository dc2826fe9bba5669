package com.pelvalia.util.location;

import android.location.Location;

/**
 * Told each new location.
 */
public interface LocationUpdateListener {
    void onLocationUpdate(Location location);
}
