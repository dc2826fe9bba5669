/*
 * Creator for the nested POI.Viewport type; it rebuilds each viewport from a Parcel through its
 * Parcel constructor and allocates typed arrays.
 */
package com.pelvalia.data;

import android.os.Parcel;
import android.os.Parcelable;

final class ViewportCreator implements Parcelable.Creator {
	@Override
	public POI.Viewport createFromParcel(Parcel source) {
		return new POI.Viewport(source);
	}

	@Override
	public POI.Viewport[] newArray(int size) {
		return new POI.Viewport[size];
	}
}
