package com.pelvalia.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A POI anchored to a tracked reference image (type 4). referenceImage is the image's key within
 * its layer.
 */
public class FTPoi extends POI {
    public String referenceImage;

    public FTPoi() {
        type = 4;
    }

    public FTPoi(Parcel in) {
        readFromParcel(in);
        referenceImage = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(referenceImage);
    }

    public static final Parcelable.Creator CREATOR = new PoiCreator();
}
