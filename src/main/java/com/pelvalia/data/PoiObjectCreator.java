/*
 * Creator for the nested POI.POIObject type; it rebuilds each object from a Parcel through its
 * Parcel constructor and allocates typed arrays.
 */
package com.pelvalia.data;

import android.os.Parcel;
import android.os.Parcelable;

final class PoiObjectCreator implements Parcelable.Creator {
	@Override
	public POI.POIObject createFromParcel(Parcel source) {
		return new POI.POIObject(source);
	}

	@Override
	public POI.POIObject[] newArray(int size) {
		return new POI.POIObject[size];
	}
}
