/*
 * A layer is built either by fromJson or by the parcel constructor. It holds display fields,
 * filters, actions, params, icons and reference images, plus a RequestParams seeded from filters,
 * radius and search text at the end of parsing. The URI query or the filter screen can then change
 * the request. writeToParcel and the private Layer20(Parcel) constructor must keep the same field
 * order, since Parcel is read by position, and the request params travel after the layer fields
 * because they can differ from them.
 */
package com.pelvalia.data.layer;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelvalia.data.Action;
import com.pelvalia.data.ReferenceImage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A layer as the API describes it. JSON keys: "name" (required), "id", "title", "description",
 * "iconUrl", "type" ("geo" or "vision"), "webUrl", "webTitle", "webFilterUrl", "radius",
 * "searchText", "filters" (object of filter name to value), "suppressDefaultAction", "actions"
 * (Action objects), "params" ([{value}]), "icons" ([{id}]) and "referenceImages"
 * (ReferenceImage objects).
 */
public class Layer20 implements Parcelable {
    private String name;
    private String id;
    private String title;
    private String description;
    private String iconUrl;
    private boolean vision;
    private String webUrl;
    private String webTitle;
    private String webFilterUrl;
    private boolean suppressDefaultAction;
    /**
     * LinkedHashMap keeps the filters in JSON key order, and that order survives a parcel round
     * trip.
     */
    private Map<String, String> filters = new LinkedHashMap<String, String>();
    private ArrayList<Action> actions = new ArrayList<Action>();
    /**
     * Its filters map is separate from the one above: setFilters copies the entries, so later
     * edits to getFilters() do not reach the request and the other way round.
     */
    private final RequestParams requestParams = new RequestParams();

    public int radius;
    public String searchText;
    public Icon[] icons = new Icon[0];
    public Param[] params = new Param[0];
    /**
     * Null when the JSON has no "referenceImages" key; the parcel form encodes that null as a
     * count of -1.
     */
    public ReferenceImage[] referenceImages;

    public Layer20() {
    }

    /** The layer used when there is no session: no name, no content. */
    public static Layer20 empty() {
        // name, id and title are null, icons and params are empty arrays, and referenceImages is
        // null.
        return new Layer20();
    }

    public static Layer20 fromJson(JSONObject jo) throws JSONException {
        Layer20 l = new Layer20();
        // getString throws when "name" is missing, so the whole parse fails; every other key is
        // optional.
        l.name = jo.getString("name");
        // id and title fall back to name, so a layer with only a name still has both.
        l.id = jo.optString("id", l.name);
        l.title = jo.optString("title", l.name);
        l.description = jo.optString("description", null);
        l.iconUrl = jo.optString("iconUrl", null);
        // Any type other than "vision", including a missing one, gives a geo layer.
        l.vision = "vision".equals(jo.optString("type"));
        l.webUrl = jo.optString("webUrl", null);
        l.webTitle = jo.optString("webTitle", null);
        l.webFilterUrl = jo.optString("webFilterUrl", null);
        // A missing radius becomes 0.
        l.radius = jo.optInt("radius");
        l.searchText = jo.optString("searchText", null);
        l.suppressDefaultAction = jo.optBoolean("suppressDefaultAction");
        JSONObject filters = jo.optJSONObject("filters");
        if (filters != null) {
            for (java.util.Iterator<String> keys = filters.keys(); keys.hasNext(); ) {
                String key = keys.next();
                l.filters.put(key, filters.getString(key));
            }
        }
        JSONArray a = jo.optJSONArray("actions");
        // The null check in the loop condition makes a missing "actions" array give an empty list.
        for (int i = 0; a != null && i < a.length(); i++) {
            Action action = Action.fromJson(a.getJSONObject(i));
            // Actions that Action.fromJson rejects with null are skipped, so the list can be
            // shorter than the JSON array.
            if (action != null) {
                l.actions.add(action);
            }
        }
        a = jo.optJSONArray("params");
        if (a != null) {
            // params and icons are replaced only when their arrays are present, otherwise they
            // stay empty; an element without "value" or "id" gives an empty string.
            l.params = new Param[a.length()];
            for (int i = 0; i < a.length(); i++) {
                l.params[i] = new Param(a.getJSONObject(i).optString("value"));
            }
        }
        a = jo.optJSONArray("icons");
        if (a != null) {
            l.icons = new Icon[a.length()];
            for (int i = 0; i < a.length(); i++) {
                l.icons[i] = new Icon(a.getJSONObject(i).optString("id"));
            }
        }
        a = jo.optJSONArray("referenceImages");
        if (a != null) {
            l.referenceImages = new ReferenceImage[a.length()];
            for (int i = 0; i < a.length(); i++) {
                l.referenceImages[i] = ReferenceImage.fromJson(a.getJSONObject(i));
            }
        }
        // Runs last, after filters, radius and searchText are parsed, so the first request matches
        // the layer's own values.
        l.requestParams.setFilters(l.filters).setRadius(l.radius).setSearchText(l.searchText);
        return l;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getWebTitle() {
        return webTitle;
    }

    public boolean hasWebFilter() {
        return webFilterUrl != null;
    }

    public String getWebFilterUrl() {
        return webFilterUrl;
    }

    public boolean hasFilters() {
        return !filters.isEmpty();
    }

    /** The current filter values by filter name; the filter screen edits them in place. */
    public Map<String, String> getFilters() {
        // Returns the live map, not a copy; changes here do not reach getRequestParams().filters.
        return filters;
    }

    public RequestParams getRequestParams() {
        return requestParams;
    }

    public ArrayList<Action> getActions() {
        return actions;
    }

    public boolean isVisionLayer() {
        return vision;
    }

    public boolean suppressesDefaultAction() {
        return suppressDefaultAction;
    }

    /** The default action is a route to a geo POI, so only geo layers have it. */
    public boolean supportsDefaultAction() {
        // Vision layers always return false.
        return !vision;
    }

    /** The parameters of the next POI request: filters, radius, search text, incremental. */
    public static class RequestParams {
        public final Map<String, String> filters = new LinkedHashMap<String, String>();
        public int radius;
        public String searchText;
        public boolean incremental;

        /**
         * Takes "radius", "searchText" and filter values by filter name from the URI's query.
         */
        public void applyUri(Uri uri) {
            // Unknown query keys are ignored, and filters are only changed for names already
            // present. With filters {colour: blue}, the query ?radius=500&colour=red&x=1 gives
            // radius 500 and colour red, and x is dropped.
            for (String key : uri.getQueryParameterNames()) {
                String value = uri.getQueryParameter(key);
                if ("radius".equals(key)) {
                    // A non-numeric radius makes Integer.parseInt throw NumberFormatException.
                    radius = Integer.parseInt(value);
                } else if ("searchText".equals(key)) {
                    searchText = value;
                } else if (filters.containsKey(key)) {
                    filters.put(key, value);
                }
            }
        }

        public RequestParams setFilters(Map<String, String> values) {
            // putAll adds and overwrites but never removes, so filters already in the map are
            // kept.
            filters.putAll(values);
            return this;
        }

        public RequestParams setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        public RequestParams setSearchText(String searchText) {
            this.searchText = searchText;
            return this;
        }

        public void setIncremental(boolean incremental) {
            this.incremental = incremental;
        }
    }

    public static class Icon {
        public final String id;

        Icon(String id) {
            this.id = id;
        }
    }

    public static class Param {
        public final String value;

        Param(String value) {
            this.value = value;
        }
    }

    private Layer20(Parcel in) {
        name = in.readString();
        id = in.readString();
        title = in.readString();
        description = in.readString();
        iconUrl = in.readString();
        vision = in.readInt() == 1;
        webUrl = in.readString();
        webTitle = in.readString();
        webFilterUrl = in.readString();
        suppressDefaultAction = in.readInt() == 1;
        radius = in.readInt();
        searchText = in.readString();
        readMap(in, filters);
        in.readTypedList(actions, Action.CREATOR);
        // Each array is sent as its length followed by one string per element, so the array is
        // sized first and then filled.
        params = new Param[in.readInt()];
        for (int i = 0; i < params.length; i++) {
            params[i] = new Param(in.readString());
        }
        icons = new Icon[in.readInt()];
        for (int i = 0; i < icons.length; i++) {
            icons[i] = new Icon(in.readString());
        }
        // -1 brings back a null array, while 0 gives an empty one; the two stay distinct.
        int images = in.readInt();
        if (images >= 0) {
            referenceImages = new ReferenceImage[images];
            for (int i = 0; i < images; i++) {
                // ReferenceImage(Parcel) must read exactly what referenceImages[i].writeToParcel
                // writes in writeToParcel.
                referenceImages[i] = new ReferenceImage(in);
            }
        }
        // The request's own filters, radius, search text and incremental flag are read separately,
        // so edited request values survive alongside the layer's originals.
        readMap(in, requestParams.filters);
        requestParams.radius = in.readInt();
        requestParams.searchText = in.readString();
        requestParams.incremental = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(iconUrl);
        dest.writeInt(vision ? 1 : 0);
        dest.writeString(webUrl);
        dest.writeString(webTitle);
        dest.writeString(webFilterUrl);
        dest.writeInt(suppressDefaultAction ? 1 : 0);
        dest.writeInt(radius);
        dest.writeString(searchText);
        writeMap(dest, filters);
        dest.writeTypedList(actions);
        dest.writeInt(params.length);
        for (Param p : params) {
            dest.writeString(p.value);
        }
        dest.writeInt(icons.length);
        for (Icon icon : icons) {
            dest.writeString(icon.id);
        }
        // The count of -1 marks a null array so the reader can restore null rather than an empty
        // array.
        dest.writeInt(referenceImages == null ? -1 : referenceImages.length);
        for (int i = 0; referenceImages != null && i < referenceImages.length; i++) {
            referenceImages[i].writeToParcel(dest, flags);
        }
        writeMap(dest, requestParams.filters);
        dest.writeInt(requestParams.radius);
        dest.writeString(requestParams.searchText);
        dest.writeInt(requestParams.incremental ? 1 : 0);
    }

    private static void writeMap(Parcel dest, Map<String, String> map) {
        // A map is written as its size followed by key, value pairs, which readMap reads back in
        // the same order.
        dest.writeInt(map.size());
        for (Map.Entry<String, String> e : map.entrySet()) {
            dest.writeString(e.getKey());
            dest.writeString(e.getValue());
        }
    }

    private static void readMap(Parcel in, Map<String, String> map) {
        // Counts down from the stored size and adds to the given map without clearing it; both
        // maps are still empty when the constructor calls this.
        for (int i = in.readInt(); i > 0; i--) {
            map.put(in.readString(), in.readString());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Layer20> CREATOR = new Parcelable.Creator<Layer20>() {
        @Override
        public Layer20 createFromParcel(Parcel source) {
            return new Layer20(source);
        }

        @Override
        public Layer20[] newArray(int size) {
            return new Layer20[size];
        }
    };
}
