package com.pelvalia.loader;

import android.location.Location;
import android.net.Uri;

import com.pelvalia.data.layer.Layer20;
import com.pelvalia.player.AppConfig;
import com.pelvalia.search.SearchListener;
import com.pelvalia.search.SearchTask;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Loads a layer definition by name, and builds the URLs of the SDK's HTTP API.
 * <p>
 * The API lives under AppConfig's base URL and path (by default http://api.pelvalia.example/api/;
 * the system property pelvalia.api.url replaces the scheme, host and port). Every request carries
 * the app's User-Agent and X-Layar-* headers and an OAuth 1.0a Authorization header (HMAC-SHA1,
 * consumer key and secret, no token). Every answer is HTTP 200 with a JSON object holding
 * "errorCode" (0 = success; a vision layer shows codes 20-29 to the user) and "errorString"; the
 * content below is read only when errorCode is 0. URLs inside answers are absolute.
 * <ul>
 * <li>GET layers/{name}: the layer definition, {"layer": Layer20 JSON} (keys as Layer20.fromJson
 * reads them: name, id, title, description, iconUrl, type "geo"|"vision", radius, searchText,
 * filters, actions, params, icons, referenceImages, ...).</li>
 * <li>GET layers/{name}/pois?lat=&amp;lon=&amp;radius=&amp;searchText=&amp;{filter}={value}...: the POIs
 * of a geo layer within radius metres of lat/lon (lat/lon are left out before the first fix),
 * matching the search text (in title or description) and the filter values; any further query
 * parameters of a layer URI are passed on. Answer {"pois": [POI]}, each POI as PoiParser reads
 * it: "id", "text" {"title", "description", "footnote"}, "anchor" {"geolocation" {"lat", "lon",
 * "alt"}} or {"referenceImage": key}, "icon", "object", "transform", "actions" [{"uri", "label",
 * "contentType", "autoTriggerRange", "autoTrigger", "autoTriggerOnly", ...}], "type", ...</li>
 * <li>GET layers/{name}/referenceimages: the reference images of a vision layer with the POIs
 * anchored on them, {"referenceImages": [{"key", "featuresUrl", "thumbnailUrl", "links"}],
 * "pois": [POI]}. The features file at featuresUrl is what the tracker matches frames against.</li>
 * <li>POST search (multipart/form-data; part "image": the scan as image/jpeg, optional parts
 * "lat", "lon"): an image search, answering the matching vision layers, {"layers": [Layer20
 * JSON]}.</li>
 * <li>GET of any other URL named in the answers (features files, icons, images, models): static
 * files.</li>
 * </ul>
 */
public class LayerLoader {

    private final String layerName;

    public LayerLoader(String layerName) {
        this.layerName = layerName;
    }

    public SearchTask load(SearchListener listener) {
        return new SearchTask(layerUrl(layerName).build().toString(), null, new LayerResponse(), listener).start();
    }

    private static Uri.Builder layerUrl(String name) {
        return apiUrl().appendPath("layers").appendPath(name);
    }

    private static Uri.Builder apiUrl() {
        AppConfig config = AppConfig.getInstance();
        return Uri.parse(config.getApiBaseUrl() + config.getApiPath()).buildUpon();
    }

    /**
     * The POIs of a geo layer around the location, with the layer's request parameters.
     */
    public static String poisUrl(Layer20 layer, Location location, Map<String, String> parameters) {
        Uri.Builder b = layerUrl(layer.getName()).appendPath("pois");
        if (location != null) {
            b.appendQueryParameter("lat", String.valueOf(location.getLatitude()));
            b.appendQueryParameter("lon", String.valueOf(location.getLongitude()));
        }
        Layer20.RequestParams params = layer.getRequestParams();
        Map<String, String> query = new LinkedHashMap<String, String>();
        query.put("radius", String.valueOf(params.radius));
        if (params.searchText != null) {
            query.put("searchText", params.searchText);
        }
        query.putAll(params.filters);
        // Parameters of a layer URI win over the layer's own values of the same name.
        query.putAll(parameters);
        for (Map.Entry<String, String> e : query.entrySet()) {
            b.appendQueryParameter(e.getKey(), e.getValue());
        }
        return b.build().toString();
    }

    public static String referenceImagesUrl(Layer20 layer) {
        return layerUrl(layer.getName()).appendPath("referenceimages").build().toString();
    }

    public static String searchUrl() {
        return apiUrl().appendPath("search").build().toString();
    }
}
