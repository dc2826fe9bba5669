/*
 * Parcelable creator that rebuilds a ReferenceImage from a Parcel through its Parcel constructor
 * and allocates typed arrays.
 */
package com.pelvalia.data;

import android.os.Parcel;
import android.os.Parcelable;

final class ReferenceImageCreator implements Parcelable.Creator<ReferenceImage> {
	@Override
	public ReferenceImage createFromParcel(Parcel source) {
		return new ReferenceImage(source);
	}

	@Override
	public ReferenceImage[] newArray(int size) {
		return new ReferenceImage[size];
	}
}
