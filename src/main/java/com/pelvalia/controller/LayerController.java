package com.pelvalia.controller;

import android.location.Location;

import com.pelvalia.TrackingListener;
import com.pelvalia.data.Action;
import com.pelvalia.data.ActionList;
import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.events.ReferenceImageResultEvent;
import com.pelvalia.events.SearchResultEvent;
import com.pelvalia.loader.LayerLoader;
import com.pelvalia.loader.PoiResponse;
import com.pelvalia.player.ArPlayer;
import com.pelvalia.player.vision.referenceimage.PoiSelectionListener;
import com.pelvalia.search.SearchListener;
import com.pelvalia.search.SearchTask;
import com.pelvalia.util.location.LocationProvider;
import com.pelvalia.util.location.LocationUpdateListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One running layer session: the layer, its POIs by id loaded from the API, the selection, the
 * tracking dispatcher and the listeners told of POI changes. A vision layer loads its reference
 * images with the POIs on them once per start; a geo layer (GeoLayerController) loads the POIs
 * around the device and again when the device has moved away from where they were loaded.
 */
public abstract class LayerController implements IdleObserver, SearchListener, LocationUpdateListener {

    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_LOADED = 2;
    public static final int STATE_FAILED = 3;

    private final Layer20 layer;
    private final LocationProvider locationProvider;
    private final Map<String, POI> pois = new LinkedHashMap<String, POI>();
    private final List<LayerListener> listeners = new CopyOnWriteArrayList<LayerListener>();
    private final TrackingDispatcher trackingDispatcher = new TrackingDispatcher();
    private ArViewController selection = new PoiSelectionListener();
    private ArPlayer player;
    private LayerHostListener hostListener;
    private Map<String, String> parameters = Collections.emptyMap();
    private SearchTask task;
    private Location loadedAt;
    private boolean running;
    private int state = STATE_IDLE;

    protected LayerController(Layer20 layer, LocationProvider locationProvider) {
        this.layer = layer;
        this.locationProvider = locationProvider;
    }

    public Layer20 getLayer() {
        return layer;
    }

    protected void setArViewController(ArViewController controller) {
        selection = controller;
    }

    public ArViewController getSelection() {
        return selection;
    }

    public TrackingDispatcher getTrackingDispatcher() {
        return trackingDispatcher;
    }

    /**
     * The listener the tracking controller reports this layer's reference images to.
     */
    public TrackingListener getTrackingTarget() {
        return trackingDispatcher;
    }

    /**
     * Decides for each POI and location whether its actions fire by themselves.
     */
    protected abstract ActionLayer getInnerLayer();

    public void setPlayer(ArPlayer player) {
        this.player = player;
    }

    public void setHostListener(LayerHostListener hostListener) {
        this.hostListener = hostListener;
    }

    protected LayerHostListener getHostListener() {
        return hostListener;
    }

    protected Map<String, POI> getPois() {
        return pois;
    }

    /**
     * A listener added after POIs were loaded is told of them as added at once.
     */
    public void addListener(LayerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            if (!pois.isEmpty()) {
                listener.onPoisUpdated(layer, new ArrayList<POI>(pois.values()), Collections.emptyList(), Collections.emptyList());
            }
        }
    }

    public void removeListener(LayerListener listener) {
        listeners.remove(listener);
    }

    public boolean isLoading() {
        return task != null;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * One of STATE_IDLE, STATE_LOADING, STATE_LOADED and STATE_FAILED.
     */
    public int getState() {
        return state;
    }

    /**
     * Starts the session, or loads its content again when it is running.
     */
    public void start() {
        if (!running) {
            running = true;
            activate(parameters);
        }
        load(LocationProvider.getLastLocation());
    }

    /**
     * Starts with extra request parameters, such as the query of a layer URI.
     */
    public void startWithParameters(Map<String, String> parameters) {
        this.parameters = parameters;
        start();
    }

    public void stop() {
        if (running) {
            running = false;
            deactivate();
        }
        if (task != null) {
            task.cancel(true);
            task = null;
            state = STATE_IDLE;
        }
    }

    /**
     * Loads the content again, starting the session when it is not running (the filter screen
     * defers a geo layer's start to its refresh).
     */
    public void refresh() {
        start();
    }

    /**
     * Listens to the device location while the session runs.
     */
    public void activate(Map requirements) {
        locationProvider.addListener(this);
    }

    public void deactivate() {
        locationProvider.removeListener(this);
    }

    private void load(Location location) {
        if (task != null) {
            task.cancel(true);
        }
        loadedAt = location;
        state = STATE_LOADING;
        notifyProgress(0);
        task = request(loadedAt, parameters);
    }

    /**
     * Starts the API request for this layer's content; the answer comes to onSearchResult. This
     * one asks for the reference images of a vision layer with the POIs on them.
     */
    protected SearchTask request(Location location, Map<String, String> parameters) {
        return new SearchTask(LayerLoader.referenceImagesUrl(layer), null, new ReferenceImageResultEvent(layer), this).start();
    }

    @Override
    public void onSearchResult(SearchResultEvent event) {
        updatePois((PoiResponse) event);
    }

    public void onReferenceImageResult(ReferenceImageResultEvent event) {
        updatePois(event);
    }

    /**
     * Merges a POI answer into the POIs by id and tells the listeners what was added, updated
     * and removed. An incremental request keeps the POIs the answer does not name.
     */
    private void updatePois(PoiResponse response) {
        task = null;
        if (!response.isSuccessful()) {
            state = STATE_FAILED;
            notifyProgress(100);
            return;
        }
        List<POI> added = new ArrayList<POI>();
        List<POI> updated = new ArrayList<POI>();
        List<POI> removed = new ArrayList<POI>();
        Map<String, POI> received = new LinkedHashMap<String, POI>();
        for (POI poi : response.pois) {
            received.put(poi.id, poi);
        }
        if (!layer.getRequestParams().incremental) {
            for (POI poi : pois.values()) {
                if (!received.containsKey(poi.id)) {
                    removed.add(poi);
                }
            }
        }
        for (POI poi : removed) {
            pois.remove(poi.id);
        }
        for (POI poi : received.values()) {
            (pois.containsKey(poi.id) ? updated : added).add(poi);
            pois.put(poi.id, poi);
        }
        state = STATE_LOADED;
        notifyProgress(100);
        for (LayerListener listener : listeners) {
            listener.onPoisUpdated(layer, added, updated, removed);
        }
        selection.onPoisChanged(layer, new ArrayList<POI>(pois.values()), Collections.emptyList(), Collections.emptyList());
        if (running) {
            fillPois(loadedAt);
        }
    }

    private void notifyProgress(int progress) {
        for (LayerListener listener : listeners) {
            listener.onLayerProgress(layer, progress);
        }
    }

    @Override
    public void onLocationUpdate(Location location) {
        getInnerLayer().onLocationChanged(location);
        if (running) {
            fillPois(location);
        }
    }

    /**
     * Fills the POI list for a location: loads the POIs again when the device has moved more than
     * half the search radius from where they were loaded, and lets the action layer check each
     * POI's auto-trigger actions.
     */
    protected void fillPois(Location location) {
        if (location == null) {
            return;
        }
        if (task == null && (loadedAt == null || location.distanceTo(loadedAt) > layer.getRequestParams().radius / 2f)) {
            load(location);
        }
        for (POI poi : new ArrayList<POI>(pois.values())) {
            getInnerLayer().processPoi(poi, location);
        }
    }

    /**
     * An auto-trigger action of the POI fired: the POI becomes the selection.
     */
    @Override
    public void onPoiActivated(POI poi) {
        selection.select(poi, false);
    }

    /**
     * The user opened a POI: its one action runs, or the host lets the user pick one of several.
     * Actions that only trigger by themselves are not offered.
     */
    public void openPoi(POI poi) {
        List<Action> actions = new ArrayList<Action>();
        for (Action action : poi.actions) {
            if (!action.isAutoTriggerOnly()) {
                actions.add(action);
            }
        }
        if (actions.size() == 1) {
            triggerAction(poi, actions.get(0));
        } else if (actions.size() > 1 && hostListener != null) {
            ActionList list = new ActionList();
            list.title = poi.title;
            list.actions = actions.toArray(new Action[actions.size()]);
            hostListener.onActionsSelected(list);
        }
    }

    /**
     * The first action that triggers by itself, or null.
     */
    protected Action findAction(Action[] actions) {
        for (Action action : actions) {
            if (action.isAutoTrigger()) {
                return action;
            }
        }
        return null;
    }

    protected void triggerAction(POI poi, Action action) {
        if (player != null) {
            player.executeAction(layer, poi, action);
        }
    }
}
