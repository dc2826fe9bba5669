/*
 * Creator that rebuilds FTPoi objects from a Parcel through FTPoi's Parcel constructor and
 * allocates FTPoi arrays.
 */
package com.pelvalia.data;

import android.os.Parcel;
import android.os.Parcelable;

final class PoiCreator implements Parcelable.Creator {
	@Override
	public FTPoi createFromParcel(Parcel source) {
		return new FTPoi(source);
	}

	@Override
	public FTPoi[] newArray(int size) {
		return new FTPoi[size];
	}
}
