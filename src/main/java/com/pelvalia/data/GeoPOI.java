/*
 * Extends POI with a latitude and longitude, and derives from them the distance, bearing and
 * planar x/y offset to a device location. Adjusted coordinates are computed lazily from the
 * inherited vectors and then cached. The distance to the adjusted position fills adjustedDistance,
 * which PoiComparator uses to order POIs.
 */
package com.pelvalia.data;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelvalia.util.CommonUtils;

/**
 * Represents a geo located point of interest.
 * 
 *
 */
public class GeoPOI extends POI {
    public float latitude, longitude;

    /**
     * Negative infinity marks a value as not yet computed. The getters below fill it on their
     * first call and return the cached value afterwards, so later changes to latitude or vectors
     * are not reflected.
     */
    private float adjustedLatitude = Float.NEGATIVE_INFINITY;
    private float adjustedLongitude = Float.NEGATIVE_INFINITY;
    
    public GeoPOI() {
    	super();
    	
        type = 3;
    }
    
	public GeoPOI(Parcel in) {
		// Parent fields are read first to mirror writeToParcel. The adjusted values are not
		// parceled and are recomputed on demand.
		super.readFromParcel(in);
		
		latitude = in.readFloat();
		longitude = in.readFloat();
	}
	
    public float getAdjustedLatitude() {
        if (Float.isInfinite(adjustedLatitude)) {
            // Uses the raw latitude when vectors is null or its second value is zero; otherwise it
            // shifts the latitude with CommonUtils.adjustLatitude.
            adjustedLatitude = (vectors == null || vectors.values[1] == 0) ? latitude
                    : CommonUtils.adjustLatitude(latitude,
                            vectors.values[1]);
        }
        
        return adjustedLatitude;
    }
    
    public float getAdjustedLongitude() {
        if (Float.isInfinite(adjustedLongitude)) {
            adjustedLongitude = (vectors == null || vectors.values[0] == 0) ? longitude
                    : CommonUtils.adjustLongitude(latitude, longitude,
                            vectors.values[0]);
        }
        
        return adjustedLongitude;
    }
    
    public void updateFromLocation(Location location) {
        if (location != null) {
            // distanceResults receives the distance in meters at index 0 and the initial bearing
            // in degrees at index 1, so it needs at least two slots.
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), latitude, longitude, distanceResults);
            distance = (int) distanceResults[0];
            azimuth = distanceResults[1];
            
            // Convert bearing to radians.
            final float bearing = (float)(azimuth / 180.0 * Math.PI);
            // y is the north component and x the east one: a POI 100 m away at bearing 90 gets x =
            // 100 and y ≈ 0.
            y = distance * (float) Math.cos(bearing);
            x = distance * (float) Math.sin(bearing);
            
            // A second measurement, to the adjusted position, fills adjustedDistance. A null
            // location leaves every value unchanged.
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), getAdjustedLatitude(), getAdjustedLongitude(), distanceResults);
            adjustedDistance = (int) distanceResults[0];
        }
    }
    
    @Override
	public void writeToParcel(Parcel dest, int flags) {
    	super.writeToParcel(dest, flags);
    	
    	dest.writeFloat(latitude);
    	dest.writeFloat(longitude);
	}
    
    public static final Parcelable.Creator CREATOR = new GeoPoiCreator();
}
