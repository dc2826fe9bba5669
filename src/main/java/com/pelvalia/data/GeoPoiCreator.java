package com.pelvalia.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds GeoPOI instances from their parcelled form.
 */
final class GeoPoiCreator implements Parcelable.Creator {
	@Override
	public GeoPOI createFromParcel(Parcel source) {
		return new GeoPOI(source);
	}

	@Override
	public GeoPOI[] newArray(int size) {
		return new GeoPOI[size];
	}
}
