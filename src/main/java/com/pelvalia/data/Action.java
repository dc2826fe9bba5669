/*
 * Holds an action's target uri, request settings and trigger flags. Actions are built from JSON by
 * fromJson, by the ActionUtils factories, or from a Parcel. fromJson starts from the field
 * defaults, lays any optional keys over them and runs ActionUtils.normalize on the result.
 * writeToParcel and the Parcel constructor move the fields in one fixed order that both must keep.
 */
package com.pelvalia.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an action which can be triggered by the user or automatically.
 *
 */
public class Action implements Parcelable {

	private static final String TAG = Action.class.getSimpleName();

    String uri;
    String label;
    /**
     * This is the default content type; ActionUtils.normalize rewrites only actions that still
     * carry it.
     */
    String contentType = "application/vnd.layar.internal";
    HttpMethod method = HttpMethod.GET;
    String params;

    int activityType = 0;
    String activityMessage;
    boolean showActivity = true;
    
    boolean closeBiw = false;
    
    boolean autoTrigger;
    boolean autoTriggerOnly;
    int autoTriggerRange;
    
    /**
     * Fields are read in exactly the order writeToParcel writes them, and booleans travel as ints
     * where 1 means true; reordering either side shifts every later value.
     */
    public Action(Parcel in) {
    	uri = in.readString();
    	label = in.readString();
    	contentType = in.readString();
    	method = HttpMethod.valueOf(in.readString());
    	params = in.readString();
    	activityType = in.readInt();
    	showActivity = in.readInt() == 1;
    	activityMessage = in.readString();
    	closeBiw = in.readInt() == 1;
    	autoTriggerRange = in.readInt();
    	autoTrigger = in.readInt() == 1;
    	autoTriggerOnly = in.readInt() == 1;
    }
    
	Action() {}
	
    public static Action fromJson(JSONObject json) {
        Action a = new Action();
        try {
            // uri is the one required key: getString throws JSONException when it is missing, and
            // the catch below then turns the whole result into null.
            a.uri = json.getString("uri");
            a.label = json.optString("label", a.label);
            a.contentType = json.optString("contentType", a.contentType);
            try {
                // An unknown method name, such as a lowercase "get", makes valueOf throw
                // IllegalArgumentException, which leaves the GET default in place.
                a.method = HttpMethod.valueOf(json.optString("method", HttpMethod.GET.name()));
            } catch (IllegalArgumentException e) {
            	// ignore... default to GET
            }
            a.params = json.optString("params", a.params);
            
            a.activityType = json.optInt("activityType", a.activityType);
            a.showActivity = json.optBoolean("showActivity", a.showActivity);
            a.activityMessage = json.optString("activityMessage", a.activityMessage);
            a.closeBiw = json.optBoolean("closeBiw", a.closeBiw);
            
            // A range implies automatic triggering, but the autoTrigger key read next still wins:
            // {"autoTriggerRange": 50, "autoTrigger": false} ends with range 50 and autoTrigger
            // false.
            if (json.has("autoTriggerRange")) {
                a.autoTriggerRange = json.optInt("autoTriggerRange", a.autoTriggerRange);
                a.autoTrigger = true;
            }
            a.autoTrigger = json.optBoolean("autoTrigger", a.autoTrigger);
            a.autoTriggerOnly = json.optBoolean("autoTriggerOnly", a.autoTriggerOnly);
            
            // Normalization runs last so that it sees the final uri and contentType.
            ActionUtils.normalize(a);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to parse Action JSON: ", e);
            
            a = null;
        }
        return a;
    }
    
    public String getUri() {
       return uri;
    }
    
    public String getLabel() {
        return label;
    }
    
    public String getContentType() {
        return contentType;
    }

    public HttpMethod getMethod() {
        return method;
    }
    
    public int describeContents() {
        return 0;
    }
    
    public String getParams() {
    	return this.params;
    }
    
    public int getActivityType() {
    	return this.activityType;
    }
    
    public String getActivityMessage() {
    	return this.activityMessage;
    }

    public boolean isCloseBiw() {
    	return this.closeBiw;
    }
    
    /**
     * Indicate whether this action should be triggered automatically.
     * @return True if this action should be triggered automatically.
     */
    public boolean isAutoTrigger() {
    	return this.autoTrigger;
    }
    
    /**
     * Indicate whether this action should be triggered only automatically.
     * @return True if this action should only be triggered automatically. 
     */
    public boolean isAutoTriggerOnly() {
    	return this.autoTriggerOnly;
    }
    
    public int getAutoTriggerRange() {
    	return this.autoTriggerRange;
    }

    @Override
	public void writeToParcel(Parcel dest, int flags) {
    	dest.writeString(uri);
    	dest.writeString(label);
    	dest.writeString(contentType);
    	// The method is stored as its string and read back with HttpMethod.valueOf in the Parcel
    	// constructor.
    	dest.writeString(method.toString());
    	dest.writeString(params);
    	dest.writeInt(activityType);
    	dest.writeInt(showActivity ? 1 : 0);
    	dest.writeString(activityMessage);
    	dest.writeInt(closeBiw ? 1 : 0);
    	dest.writeInt(autoTriggerRange);
    	dest.writeInt(autoTrigger ? 1 : 0);
    	dest.writeInt(autoTriggerOnly ? 1 : 0);
	}
    
    /**
     * Android uses this creator to rebuild actions from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new ActionCreator();
}
