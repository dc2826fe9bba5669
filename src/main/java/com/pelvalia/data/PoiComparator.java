package com.pelvalia.data;

import java.util.Comparator;

/**
 * Compares two points of interest according to their distance.
 * 
 *
 */
public class PoiComparator implements Comparator {
        
    /**
     * Returns a negative integer, 0 or a positive integer as the first POI is nearer than, as near as, or
     * farther than the second POI.
     * 
     * @param lhs First POI to compare by
     * @param rhs Second POI to compare by
     * @return The difference of the adjusted distances of both POIs.
     */
    public int compareByDistance(POI lhs, POI rhs) {
        // Sorts nearest first. For 120 vs 80 it returns 40, so the second POI comes first.
        return lhs.adjustedDistance - rhs.adjustedDistance;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        // Non-POI arguments throw ClassCastException.
        return compareByDistance((POI) lhs, (POI) rhs);
    }
}
