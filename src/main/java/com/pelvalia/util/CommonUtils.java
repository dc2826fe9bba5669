package com.pelvalia.util;

import android.os.Parcel;

/**
 * Geo offsets and parcel helpers.
 */
public class CommonUtils {
    /** Metres per degree of latitude (and of longitude at the equator). */
    private static final double METRES_PER_DEGREE = 111320.0;

    /** The latitude moved north by the given metres. */
    public static float adjustLatitude(float latitude, float metresNorth) {
        return (float) (latitude + metresNorth / METRES_PER_DEGREE);
    }

    /** The longitude moved east by the given metres, at the given latitude. */
    public static float adjustLongitude(float latitude, float longitude, float metresEast) {
        return (float) (longitude + metresEast / (METRES_PER_DEGREE * Math.cos(Math.toRadians(latitude))));
    }

    public static boolean readBoolean(Parcel in) {
        return in.readByte() == 1;
    }

    public static void writeBoolean(Parcel dest, boolean value) {
        dest.writeByte((byte) (value ? 1 : 0));
    }
}
