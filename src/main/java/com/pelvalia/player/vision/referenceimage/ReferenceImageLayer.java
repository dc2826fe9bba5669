/*
 * Keeps a layer's reference images registered for tracking. Each image is stored under the layer
 * name, an underscore and its key, and its features URL is loaded once through the shared cache;
 * the load callback then adds the image to the tracking controller. Result events update which
 * images have links and rebuild those links. activate and deactivate turn every stored image on or
 * off, reloading any image the controller no longer holds. Actions run through an inner layer that
 * ignores location, and selection is held by a minimal view controller.
 */
package com.pelvalia.player.vision.referenceimage;

import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.pelvalia.controller.ActionLayer;
import com.pelvalia.controller.LayerController;
import com.pelvalia.controller.LayerHostListener;
import com.pelvalia.data.Action;
import com.pelvalia.data.FTPoi;
import com.pelvalia.data.LinkTarget;
import com.pelvalia.data.POI;
import com.pelvalia.data.ReferenceImage;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.events.ReferenceImageResultEvent;
import com.pelvalia.events.SearchResultEvent;
import com.pelvalia.localytics.TrackingEvents;
import com.pelvalia.tracking.TrackingController;
import com.pelvalia.util.PlayerServices;
import com.pelvalia.util.location.LocationProvider;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Layer controller that parses reference image metadata used for fetching the reference image features.
 */
public class ReferenceImageLayer extends LayerController {

    static final String TAG = ReferenceImageLayer.class.getSimpleName();
    private final ActionLayer innerLayer;
    final TrackingController trackingController;
    /**
     * Prefixed keys of the images whose latest result had links. isImageEnabled reads this set.
     */
    private final Set enabledKeys = new HashSet();
    /**
     * Maps each prefixed image key to its features URL, for images with or without links. activate
     * and deactivate loop over these keys.
     */
    private final Map<String, String> imageUrls = new HashMap<String, String>();

    public ReferenceImageLayer(Layer20 layer, TrackingController trackingController, LocationProvider locationProvider) {
        super(layer, locationProvider);
        // The inner layer gets this controller as its idle observer.
        innerLayer = new ActionFilterLayer(layer, this);
        this.trackingController = trackingController;

        if (layer.referenceImages != null) {
            // We've got built-in reference images:
            for (ReferenceImage reference : layer.referenceImages) {
                String imageKey = makeImageKey(reference.key);

                // The first URL for a key is kept. A key that repeats, here or in later results,
                // is not loaded again.
                if (!imageUrls.containsKey(imageKey)) {
                    imageUrls.put(imageKey, reference.featuresUrl);
                    PlayerServices.getInstance().getCache().load(reference.featuresUrl, new ImageLoadCallback(this, imageKey));
                }
            }
        }

        setArViewController(new PoiSelectionListener());
    }

    private String makeImageKey(String referenceImageKey) {
        // For a layer named "city" and an image key "poster", this gives "city_poster". Every key
        // stored here, passed to the tracking controller or compared against POIs uses this form.
        return getLayer().getName() + "_" + referenceImageKey;
    }

    @Override
    protected ActionLayer getInnerLayer() {
        return innerLayer;
    }

    @Override
    public void onReferenceImageResult(ReferenceImageResultEvent event) {
        super.onReferenceImageResult(event);

        // Parse the results:
        List<ReferenceImage> results = event.referenceImages;
        for (ReferenceImage reference : results) {
            String imageKey = makeImageKey(reference.key);

            // Store feature URL:
            if (!imageUrls.containsKey(imageKey)) {
                imageUrls.put(imageKey, reference.featuresUrl);
                PlayerServices.getInstance().getCache().load(reference.featuresUrl, new ImageLoadCallback(this, imageKey));
            }

            // Check if we can track it:
            if (reference.hasLinks) {
                enabledKeys.add(imageKey);
                // Prepare tracking info (clears the image's earlier links); like both ends of a
                // link, it takes the prefixed key.
                trackingController.prepareImage(imageKey);
                for (LinkTarget link : (List<LinkTarget>) reference.links) {
                    // The link's target key gets the same prefix, so both ends of a link name
                    // images of this layer.
                    trackingController.addLink(imageKey, makeImageKey(link.to), link.transform.matrix);
                }
            } else {
                // An image without links drops out of isImageEnabled, but its URL and tracking
                // data stay in place.
                enabledKeys.remove(imageKey);
            }
        }

        // Check if we have an error to show:
        int errorCode = event.getErrorCode();
        // Only error codes 20 to 29 lead to a toast, and only when there is a non-empty message
        // and a host listener. Other codes are not acted on here.
        if (errorCode >= 20 && errorCode <= 29) {
            String errorMessage = event.getErrorMessage();
            if (!TextUtils.isEmpty(errorMessage)) {
                LayerHostListener hostListener = getHostListener();
                if (hostListener != null) {
                    hostListener.showToast(errorMessage);
                }
            }
        }
    }

    @Override
    public void onSearchResult(SearchResultEvent event) {
        // Expects every search event that reaches this layer to be a reference image result.
        onReferenceImageResult((ReferenceImageResultEvent) event);
    }

    public void focusPoisForImage(String imageKey) {
        // Runs each FTPoi anchored on the given prefixed key through the inner layer with the last
        // known location. If that location is null, the inner layer uses its own fallback. Other
        // POI types are skipped.
        Collection<POI> pois = getPois().values();
        for (POI poi : pois) {
            if (poi instanceof FTPoi) {
                if (imageKey.equals(makeImageKey(((FTPoi) poi).referenceImage))) {
                    getInnerLayer().processPoi(poi, LocationProvider.getLastLocation());
                }
            }
        }
    }

    @Override
    protected void fillPois(Location location) {
        // Super class fills the POI list for each location update,
        // but for this subclass that is not necessary, as the operations are done based on the tracked
        // reference image.
    }

    @Override
    public void deactivate() {
        super.deactivate();
        // Disables every stored image, including ones whose features never finished loading.
        for (String imageKey : imageUrls.keySet()) {
            trackingController.setImageEnabled(imageKey, false);
        }
    }

    @Override
    public void activate(Map requirements) {
        super.activate(requirements);
        // Restore tracking info:
        for (String imageKey : imageUrls.keySet()) {
            // Images the controller no longer holds are loaded again through the cache, and the
            // callback re-adds them and sets their target. Images it still holds are just
            // re-enabled.
            if (!trackingController.hasImage(imageKey)) {
                Log.d(TAG, "Restoring reference image: " + imageKey);
                PlayerServices.getInstance().getCache().load(imageUrls.get(imageKey), new ImageLoadCallback(this, imageKey));
            } else {
                trackingController.setImageEnabled(imageKey, true);
            }
        }
    }

    @Override
    public void onPoiActivated(POI poi) {
        // Also send tracking info:
        super.onPoiActivated(poi);

        // The action is recorded and triggered only when findAction returns one. The cast assumes
        // that POIs with an action here are FTPoi.
        Action action = findAction(poi.actions);
        if (action != null) {
            TrackingEvents.trackAction(getLayer(), poi.id, action.getContentType(), ((FTPoi) poi).referenceImage);
            // Finally trigger the action:
            triggerAction(poi, action);
        }
    }

    /**
     * True when a POI of this layer is anchored on the image (prefixed key).
     */
    public boolean hasContent(String imageKey) {
        // A linear scan that stops at the first FTPoi anchored on the key. Other POI types never
        // match.
        for (POI poi : getPois().values()) {
            if (poi instanceof FTPoi && imageKey.equals(makeImageKey(((FTPoi) poi).referenceImage))) {
                return true;
            }
        }
        return false;
    }

    public boolean isImageEnabled(String key) {
        return enabledKeys.contains(key);
    }

}
