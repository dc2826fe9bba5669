/*
 * Parcelable creator that rebuilds a Transform from a Parcel through its Parcel constructor and
 * allocates arrays.
 */
package com.pelvalia.data;

import android.os.Parcel;
import android.os.Parcelable;

final class TransformCreator implements Parcelable.Creator<Transform> {
	@Override
	public Transform createFromParcel(Parcel source) {
		return new Transform(source);
	}

	@Override
	public Transform[] newArray(int size) {
		return new Transform[size];
	}
}
