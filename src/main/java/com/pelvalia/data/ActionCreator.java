/*
 * Rebuilds Action objects for Android's Parcelable mechanism by calling Action's Parcel
 * constructor, and supplies typed Action arrays.
 */
package com.pelvalia.data;

import android.os.Parcel;
import android.os.Parcelable;

final class ActionCreator implements Parcelable.Creator {
	@Override
	public Action createFromParcel(Parcel source) {
		return new Action(source);
	}

	@Override
	public Action[] newArray(int size) {
		return new Action[size];
	}
}
