/*
 * Describes a reference image by thumbnail URL, key, features URL and optional link targets, built
 * from JSON by fromJson. Only the three strings cross a Parcel, so an unparceled image has
 * hasLinks false and an empty links list. Equality compares key and featuresUrl.
 */
package com.pelvalia.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a reference image and its metadata.
 *
 */
public class ReferenceImage implements Parcelable {
    public String thumbnailUrl;
    public String key;
    public String featuresUrl;
    public boolean hasLinks = false;
    public List links = new ArrayList();
    
    public ReferenceImage() {
        
    }
    
    /**
     * Reads the three strings in the order writeToParcel writes them.
     */
    public ReferenceImage(Parcel in) {
    	thumbnailUrl = in.readString();
    	key = in.readString();
    	featuresUrl = in.readString();
    }
    
    /**
     * Creates a reference image and its metadata using the details in the given JSON object.
     */
    public static ReferenceImage fromJson(JSONObject jo) throws JSONException {
        final ReferenceImage image = new ReferenceImage();
        
        // optString does not throw on a missing key, so missing keys never throw here.
        image.thumbnailUrl = jo.optString("thumbnailUrl");
        image.key = jo.optString("key");
        image.featuresUrl = jo.optString("featuresUrl");
        
        if (jo.has("links")) {
        	// hasLinks becomes true whenever the key exists, even for an empty array; getJSONArray
        	// throws if the value is not an array.
        	image.hasLinks = true;
        	
	        final JSONArray links = jo.getJSONArray("links");
	        for (int i = 0; i < links.length(); i++) {
	        	// Each entry must be an object, since getJSONObject throws otherwise.
	        	final LinkTarget link = LinkTarget.parse(links.getJSONObject(i));
	        	
	        	image.links.add(link);
	        }
        }
        
        return image;
    }
        
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = (o instanceof ReferenceImage);
        
        if (result) {
            final ReferenceImage r = (ReferenceImage) o;
            // The thumbnail URL and links are ignored, so two images with the same key and
            // features URL are equal.
            result = key.equals(r.key) && featuresUrl.equals(r.featuresUrl);
        }
        
        return result;
    }
    
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();

		// getFields lists public fields, including inherited ones, so the output has one "name =
		// value" line per field. A field that cannot be read is skipped silently.
		final Field[] fields = this.getClass().getFields();
		for (int i = 0; i < fields.length; i++) {
			try {
				Object val = fields[i].get(this);
				sb.append("\n " + fields[i].getName() + " = "
						+ (val == null ? "null" : val.toString()));
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			}
		}

		return sb.toString();
	}
    
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(thumbnailUrl);
		dest.writeString(key);
		dest.writeString(featuresUrl);
	}
	
	public static final Parcelable.Creator CREATOR = new ReferenceImageCreator();
}
