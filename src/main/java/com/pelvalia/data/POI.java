/*
 * Holds one point of interest: its content object, display flags, actions and an optional
 * transform, plus position fields (distanceResults, distance, azimuth, x, y, adjustedDistance)
 * that are not parcelled. writeToParcel and readFromParcel use the same field order, which Parcel
 * needs because it is read by position. A subclass such as FTPoi calls the base method first and
 * appends its own fields after it. POIObject and Viewport are nested Parcelables written inline,
 * and Vectors is not parcelled at all.
 */
package com.pelvalia.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvalia.core.animation.AnimationSet;

/**
 * A point of interest parsed from a layer's JSON. type is the anchor kind: 3 is geo (GeoPOI), 4 is
 * a reference image (FTPoi). Animations are not parcelled; an unparcelled POI has an empty set.
 */
public abstract class POI extends BaseEntity implements Parcelable {
    public String id;
    public String description;
    public String footnote;
    public int type;
    public String imageUrl;
    public POIObject poiObject;
    public int objectType;
    public Transform transform;
    public boolean hasAltitude;
    public float altitude;
    public boolean hasRelativeAltitude;
    public float relativeAltitude;
    public Action[] actions;
    public boolean inFocus;
    public boolean showSmallBiw;
    public boolean showBiwOnClick;
    public AnimationSet animations = new AnimationSet();
    public boolean collapsedBiw;
    public int displayMode;
    public Vectors vectors;

    /**
     * These position fields are not parcelled, so a POI rebuilt from a parcel starts with a fresh
     * three-element array and zeros here.
     */
    public float[] distanceResults = new float[3];
    public int distance;
    public float azimuth;
    public float x;
    public float y;
    public int adjustedDistance;

    public POI() {
    }

    /**
     * Must read in exactly the order writeToParcel writes; one missing or extra read shifts every
     * later field. It is protected so a subclass constructor can call it and then read its own
     * trailing fields.
     */
    protected void readFromParcel(Parcel in) {
        id = in.readString();
        title = in.readString();
        description = in.readString();
        footnote = in.readString();
        iconUrl = in.readString();
        type = in.readInt();
        imageUrl = in.readString();
        poiObject = in.readParcelable(POIObject.class.getClassLoader());
        objectType = in.readInt();
        // Null when no transform was written, because writeParcelable accepts null;
        // TranslateAnimation treats a null transform as position 0,0,0.
        transform = in.readParcelable(Transform.class.getClassLoader());
        // Booleans travel as ints: 1 is true and any other value is false.
        hasAltitude = in.readInt() == 1;
        altitude = in.readFloat();
        hasRelativeAltitude = in.readInt() == 1;
        relativeAltitude = in.readFloat();
        // Never null here, because writeToParcel writes an empty array in place of null actions,
        // so a POI with no actions comes back with a zero-length array rather than null. The copy
        // into Action[] needs every element to be an Action.
        Parcelable[] list = in.readParcelableArray(Action.class.getClassLoader());
        actions = new Action[list.length];
        System.arraycopy(list, 0, actions, 0, list.length);
        inFocus = in.readInt() == 1;
        showSmallBiw = in.readInt() == 1;
        showBiwOnClick = in.readInt() == 1;
        collapsedBiw = in.readInt() == 1;
        displayMode = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(footnote);
        dest.writeString(iconUrl);
        dest.writeInt(type);
        dest.writeString(imageUrl);
        dest.writeParcelable(poiObject, flags);
        dest.writeInt(objectType);
        dest.writeParcelable(transform, flags);
        dest.writeInt(hasAltitude ? 1 : 0);
        dest.writeFloat(altitude);
        dest.writeInt(hasRelativeAltitude ? 1 : 0);
        dest.writeFloat(relativeAltitude);
        dest.writeParcelableArray(actions == null ? new Action[0] : actions, flags);
        dest.writeInt(inFocus ? 1 : 0);
        dest.writeInt(showSmallBiw ? 1 : 0);
        dest.writeInt(showBiwOnClick ? 1 : 0);
        dest.writeInt(collapsedBiw ? 1 : 0);
        dest.writeInt(displayMode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** The content object shown for a POI. */
    public static class POIObject implements Parcelable {
        public String url;
        public String reducedUrl;
        public String previewImage;
        public float size;
        public String contentType;
        /**
         * Null when the object has no viewport; writeParcelable and readParcelable carry the null
         * through.
         */
        public Viewport viewport;

        public POIObject() {
        }

        POIObject(Parcel in) {
            url = in.readString();
            reducedUrl = in.readString();
            previewImage = in.readString();
            size = in.readFloat();
            contentType = in.readString();
            viewport = in.readParcelable(Viewport.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(url);
            dest.writeString(reducedUrl);
            dest.writeString(previewImage);
            dest.writeFloat(size);
            dest.writeString(contentType);
            dest.writeParcelable(viewport, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator CREATOR = new PoiObjectCreator();
    }

    /** The size and behaviour of an HTML object's view. */
    public static class Viewport implements Parcelable {
        public int width;
        public int height;
        public boolean scalable;
        public boolean scrollable;
        /**
         * Defaults to true for a Viewport built in code; the parcelled form carries the value
         * explicitly, so a round trip keeps false.
         */
        public boolean interactive = true;

        public Viewport() {
        }

        Viewport(Parcel in) {
            width = in.readInt();
            height = in.readInt();
            scalable = in.readInt() == 1;
            scrollable = in.readInt() == 1;
            interactive = in.readInt() == 1;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(width);
            dest.writeInt(height);
            dest.writeInt(scalable ? 1 : 0);
            dest.writeInt(scrollable ? 1 : 0);
            dest.writeInt(interactive ? 1 : 0);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator CREATOR = new ViewportCreator();
    }

    /** Offset vectors of a geo POI; values[0] moves the longitude, values[1] the latitude. */
    public static class Vectors {
        public float[] values;
    }
}
