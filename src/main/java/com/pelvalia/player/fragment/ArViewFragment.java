/*
 * Renders a layer's content in the AR scene graph and turns tracking, location and touch input
 * into node changes and events. A sticky ContentEvent arrives once onResume registers with the
 * EventBus, and it swaps the LayerController. The old LayerNode tree is torn down, a new one is
 * built under the holder's background node, and this fragment registers for POI, selection and
 * tracking callbacks. onPoisUpdated then hangs geo POIs under PoiLocationNode overlays of the
 * layer's source node, and reference-image POIs under one RefImageNode per image. updateTracking
 * keeps seenTimes, the last sighting time per tracked id, and uses it to notify PoiListeners,
 * create QR code nodes, and pose, fade or drop nodes. sceneGraph and renderableManager are set in
 * onCreateView, so content events must come after it.
 */
package com.pelvalia.player.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pelvalia.ScreenshotListener;
import com.pelvalia.TrackingListener;
import com.pelvalia.controller.ArEventListener;
import com.pelvalia.controller.LayerController;
import com.pelvalia.controller.LayerListener;
import com.pelvalia.core.rendering.PickResult;
import com.pelvalia.core.rendering.Renderable;
import com.pelvalia.core.scenegraph.SceneGraph;
import com.pelvalia.data.FTPoi;
import com.pelvalia.data.GeoPOI;
import com.pelvalia.data.POI;
import com.pelvalia.data.config.RenderConfig;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.localytics.AnalyticsTracker;
import com.pelvalia.localytics.ImageTracker;
import com.pelvalia.localytics.PoiTracker;
import com.pelvalia.localytics.QrCodeEvents;
import com.pelvalia.player.ArPlayer;
import com.pelvalia.player.EventBus;
import com.pelvalia.player.event.ContentEvent;
import com.pelvalia.player.event.AugmentClickEvent;
import com.pelvalia.player.event.AugmentFocusEvent;
import com.pelvalia.player.event.QrCodeDetectedEvent;
import com.pelvalia.player.event.LayerTextEvent;
import com.pelvalia.player.event.QrCodeOpenedEvent;
import com.pelvalia.player.geo.controller.GeoLayerController;
import com.pelvalia.player.rendering.PickListener;
import com.pelvalia.player.rendering.RenderCallbacks;
import com.pelvalia.player.rendering.RenderableManager;
import com.pelvalia.player.rendering.ScreenshotCallback;
import com.pelvalia.player.scenegraph.JNINode;
import com.pelvalia.player.scenegraph.LayerNode;
import com.pelvalia.player.scenegraph.LocationIndicatorNode;
import com.pelvalia.player.scenegraph.NoContentNode;
import com.pelvalia.player.scenegraph.POINode;
import com.pelvalia.player.scenegraph.PoiLocationNode;
import com.pelvalia.player.scenegraph.QRCodeGroup;
import com.pelvalia.player.scenegraph.QRCodeNode;
import com.pelvalia.player.scenegraph.RefImageNode;
import com.pelvalia.player.vision.referenceimage.ReferenceImageLayer;
import com.pelvalia.player.vision.qrcode.QRCodeController;
import com.pelvalia.tracking.TrackingController;
import com.pelvalia.util.PlayerServices;
import com.pelvalia.util.DeviceInfo;
import com.pelvalia.util.SensorController;
import com.pelvalia.util.location.LocationProvider;
import com.pelvalia.util.location.LocationUpdateListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ArViewFragment extends ArBaseFragment implements ArEventListener, LayerListener, PickListener, RenderCallbacks, TrackingListener, LocationUpdateListener, ScreenshotListener {
    private static final String logTag = ArViewFragment.class.getSimpleName();
    private AnalyticsTracker analytics;
    private LayerController layerController;
    private SceneGraph sceneGraph;
    /**
     * Node tree of the current layer, or null while no layer controller is set; holds the POI
     * nodes, geo overlays and reference image nodes, all keyed by id.
     */
    private LayerNode poiGroup;
    /**
     * Parent of the QR code nodes; it exists only while QR scanning is enabled, and updateTracking
     * builds QR nodes only when it is non-null.
     */
    private QRCodeGroup markerGroup;
    /**
     * Built only when the layer node has a source node, so every use checks it for null.
     */
    private LocationIndicatorNode locationIndicator;
    /**
     * Shows the renderable manager's default or current renderable. Each tracking update disables
     * it, and it is re-enabled only when it is posed for a tracked image that the layer has no
     * content for.
     */
    private NoContentNode overlayNode;
    private SensorController sensorController;
    /**
     * POI id shown at half opacity during a touch; compared by reference, not with equals.
     */
    private String selectedId;
    /**
     * QR code id shown at half opacity during a touch; cleared whenever the marker group is
     * destroyed.
     */
    private String highlightedId;
    private RenderableManager renderableManager;
    private PoiTracker poiTracker;
    private ImageTracker imageTracker;
    /**
     * Registered PoiListeners; a HashSet, so adding the same listener twice registers it once, and
     * the order of callbacks is not defined.
     */
    private Set listeners = new HashSet();
    /**
     * Maps each tracked id to the time in milliseconds it was last reported. A key being present
     * means the target counts as seen, and updateTracking removes keys once a target is lost.
     */
    private Map seenTimes = new HashMap();
    private ArPlayer player;
    /**
     * POI focused through the selection callback; holding the same instance again makes
     * setSelectedPoi return early.
     */
    private POI selectedPoi;
    /**
     * Created only under the device redraw flag; RedrawReceiver toggles its visibility.
     */
    View flashView;
    /**
     * Non-null only under the device redraw flag; registered in onStart and unregistered in
     * onStop.
     */
    private BroadcastReceiver redrawReceiver;

    /**
     * Builds two levels for a geo POI: a PoiLocationNode overlay as a child of the layer's source
     * node, then a POINode as a child of that overlay. The overlay is returned.
     */
    private PoiLocationNode addGeoPoi(GeoPOI poi) {
        // The last location can be null before any fix; the observer position then comes later
        // through onLocationUpdate.
        Location location = LocationProvider.getLastLocation();
        PoiLocationNode overlay = new PoiLocationNode(poi);
        if (location != null) {
            overlay.setObserverLocation(location.getLatitude(), location.getLongitude(), (float) location.getAltitude());
        }
        // The overlay is registered by POI id so that location updates and POI updates can find it
        // later.
        poiGroup.putOverlay(poi.id, overlay);
        sceneGraph.addNode(poiGroup.getSource(), overlay);
        POINode poiNode = new POINode(poi, renderableManager);
        poiGroup.addPoi(poi.id, poiNode);
        sceneGraph.addNode(overlay, poiNode);
        // Geo POIs request their renderable at once, while reference-image POIs wait until their
        // image is seen.
        poiNode.requestRenderable();
        // The indicator gets only latitude and longitude for the POI, no altitude.
        if (locationIndicator != null) {
            location = new Location("poi");
            location.setLatitude(poi.latitude);
            location.setLongitude(poi.longitude);
            locationIndicator.getIndicator().setPoiLocation(poi.id, location);
        }
        return overlay;
    }

    /**
     * Dispatches on the POI type: 3 is a geo POI, 4 is a POI on a reference image, and any other
     * type adds nothing.
     */
    private void addPoi(POI poi) {
        switch (poi.type) {
            default:
                break;

            case 3:
                addGeoPoi((GeoPOI) poi);
                return;

            case 4:
                // Image ids carry the layer name prefix, which is the form updateTracking looks up
                // with getRefImage and stores in seenTimes.
                String imageId = prefixedId(((FTPoi) poi).referenceImage);
                RefImageNode refImageNode = poiGroup.getRefImage(imageId);
                // All POIs on the same image share one RefImageNode, created for the first of
                // them.
                if (refImageNode == null) {
                    refImageNode = new RefImageNode(imageId);
                    poiGroup.putRefImage(imageId, refImageNode);
                    sceneGraph.addNode(poiGroup, refImageNode);
                }
                POINode poiNode = new POINode(poi, renderableManager);
                poiGroup.addPoi(poi.id, poiNode);
                sceneGraph.addNode(refImageNode, poiNode);
                // The renderable is requested here only if the image is currently being tracked;
                // otherwise this POI gets no request here.
                if (seenTimes.containsKey(imageId)) {
                    poiNode.requestRenderable();
                    return;
                }
                break;
            }
    }

    /**
     * Joins the layer node's name and the id with an underscore; for example, layer "tour" and
     * image "img1" give "tour_img1".
     */
    private String prefixedId(String id) {
        return poiGroup.getName() + "_" + id;
    }

    /**
     * onCreate registers the analytics tracker here, so it receives every appear, disappear and QR
     * event.
     */
    public void addListener(PoiListener listener) {
        listeners.add(listener);
    }

    /**
     * Each notify method calls the matching PoiListener callback on every registered listener, in
     * HashSet order.
     */
    public void notifyQrCodeFound(String id, String content) {
        for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
            ((PoiListener) iterator.next()).onQrCodeFound(id, content);
        }
    }

    public void notifyQrCodeLost(String id, String content) {
        for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
            ((PoiListener) iterator.next()).onQrCodeLost(id, content);
        }
    }

    public void notifyAppeared(String id) {
        for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
            ((PoiListener) iterator.next()).onPoiAppeared(id);
        }
    }

    public void notifyDisappeared(String id) {
        for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
            ((PoiListener) iterator.next()).onPoiDisappeared(id);
        }
    }

    @Override
    public void createScreenshot(ScreenshotCallback callback) {
        holder.createScreenshot(callback);
    }

    @Override
    public boolean isTouchPickEnabled() {
        // Touch picking is allowed only when a layer is loaded and its selection is not locked.
        return layerController != null && !layerController.getSelection().isLocked();
    }

    public POI getSelectedPoi() {
        return selectedPoi;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The sensor controller is started in onResume and stopped in onPause.
        sensorController = SensorController.getInstance(getActivity().getBaseContext());
        analytics = new AnalyticsTracker();
        addListener(analytics);
        poiTracker = new PoiTracker();
        imageTracker = new ImageTracker();
        // The receiver is built only under the device flag; onStart and onStop skip registration
        // when it is null.
        if (DeviceInfo.redrawWorkaround) {
            redrawReceiver = new RedrawReceiver(this);
        }
    }

    @Override
    @SuppressLint({"NewApi"})
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the base class's view to be a ViewGroup, because flashView is added to
        // it.
        ViewGroup view = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        if (DeviceInfo.redrawWorkaround) {
            // A transparent child that stays GONE; RedrawReceiver toggles it to force a redraw.
            flashView = new View(getActivity());
            flashView.setBackgroundResource(android.R.color.transparent);
            flashView.setVisibility(View.GONE);
            view.addView(flashView);
        }
        // sceneGraph and renderableManager are first set here; onEvent, onPoisUpdated and
        // updateTracking all depend on them.
        sceneGraph = holder.getSceneGraph();
        RenderConfig v = PlayerServices.getInstance().getRenderConfig();
        renderableManager = new RenderableManager(getActivity(), v, holder.getRenderer());
        holder.setRenderCallbacks(this);
        holder.setPickListener(this);
        // The near and far planes are 0.01 and 20 for non-geo content; onEvent widens them to 1
        // and 20000 for a geo layer.
        holder.setClipPlanes(0.01F, 20F);
        return view;
    }

    /**
     * Acts only when the controller instance changes. The same sticky event delivered again on
     * each resume therefore does nothing.
     */
    public void onEvent(ContentEvent event) {
        if (layerController != event.getContent()) {
            // Tracking is reset before the old tree goes, so tracking callbacks from the old layer
            // are cleared.
            getTrackingController().reset();
            // Tears down the previous layer's nodes and renderables, then unregisters from the old
            // controller so it stops calling back.
            if (layerController != null) {
                sceneGraph.removeNode(poiGroup);
                poiGroup.destroy();
                poiGroup = null;
                if (locationIndicator != null) {
                    sceneGraph.removeNode(locationIndicator);
                    locationIndicator.destroy();
                    locationIndicator = null;
                }
                if (overlayNode != null) {
                    overlayNode.destroy();
                    overlayNode = null;
                }
                renderableManager.clear();
                renderableManager.setLayer(null);
                layerController.removeListener(this);
                layerController.getSelection().removeListener(this);
                layerController.getTrackingDispatcher().removeListener(this);
            }
            layerController = event.getContent();
            if (layerController != null) {
                // The renderable manager and the analytics tracker are bound to the new layer
                // before any node is built.
                renderableManager.setLayer(layerController.getLayer());
                analytics.setLayer(layerController.getLayer());
                poiGroup = new LayerNode(layerController.getLayer().getName(), sensorController);
                // The layer node hangs under the background node; the location indicator goes
                // under the foreground node.
                sceneGraph.addNode(holder.getBackgroundNode(), poiGroup);
                if (poiGroup.getSource() != null) {
                    sceneGraph.addNode(poiGroup, poiGroup.getSource());
                    float density = getResources().getDisplayMetrics().density;
                    int width = getResources().getDisplayMetrics().widthPixels;
                    // The arguments are dp values scaled by density. For example, density 2 and
                    // width 1080 give 956, 112, 112, 112 and 12.
                    locationIndicator = new LocationIndicatorNode(getActivity(), sensorController, holder.getRenderer(), width - 62F * density, 56F * density, 56F * density, 56F * density, density * 6F);
                    locationIndicator.setLocation(LocationProvider.getLastLocation());
                    sceneGraph.addNode(holder.getForegroundNode(), locationIndicator);
                }
                // The no-content node first shows the default renderable; onPoisUpdated later
                // switches it to the current one.
                overlayNode = new NoContentNode();
                overlayNode.setRenderable(renderableManager.getDefaultRenderable());
                sceneGraph.addNode(poiGroup, overlayNode);
                Log.d(logTag, "after setting layer controller scenegraph = " + sceneGraph.toString());
                // Listeners are added only after the nodes exist, because onPoisUpdated and the
                // other callbacks use poiGroup and overlayNode.
                layerController.addListener(this);
                layerController.getSelection().addListener(this);
                layerController.getTrackingDispatcher().addListener(this);
                imageTracker.setLayer(layerController.getLayer());
                // A geo layer gets near 1 and far 20000; every other case uses 0.01 and 20.
                if (layerController instanceof GeoLayerController) {
                    holder.setClipPlanes(1.0F, 20000F);
                } else {
                    holder.setClipPlanes(0.01F, 20F);
                }
            } else {
                analytics.setLayer(null);
                holder.setClipPlanes(0.01F, 20F);
            }
        }
    }

    @Override
    public void onLayerProgress(Layer20 layer, int progress) {
    }

    @Override
    public void onLocationUpdate(Location location) {
        if (poiGroup != null) {
            PoiLocationNode overlay;
            // The loop body fetches each overlay, and the update clause then passes it the new
            // observer position.
            for (Iterator iterator = poiGroup.getOverlays().iterator(); iterator.hasNext(); overlay.setObserverLocation(location.getLatitude(), location.getLongitude(), (float) location.getAltitude())) {
                overlay = (PoiLocationNode) iterator.next();
            }

        }
        if (locationIndicator != null) {
            locationIndicator.getIndicator().setUserLocation(location);
        }
    }

    @Override
    public void onPause() {
        // Mirrors onResume: unregisters from the bus, stops sensors and location updates, then
        // resets every renderable.
        EventBus.getInstance().unregister(this);
        super.onPause();
        sensorController.stop();
        PlayerServices.getInstance().getLocationProvider().removeListener(this);
        resetRenderables();
    }

    @Override
    public void onPick(PickResult result) {
        // A pick on a POINode selects its POI with fromUser false; any other result, including
        // null, clears the selection.
        if (result != null && (result.node instanceof POINode)) {
            POINode poiNode = (POINode) result.node;
            layerController.getSelection().select(poiNode.getPoi(), false);
        } else {
            layerController.getSelection().select(null, false);
        }
    }

    @Override
    public void onPoisUpdated(Layer20 layer, List addedPois, List updatedPois, List removedPois) {
        POI poi;
        // The update clause calls addPoi with the POI that the body just read.
        for (Iterator iterator = addedPois.iterator(); iterator.hasNext(); addPoi(poi)) {
            poi = (POI) iterator.next();
        }

        for (Iterator iterator = updatedPois.iterator(); iterator.hasNext();) {
            POI updated = (POI) iterator.next();
            POINode poiNode = poiGroup.getPoi(updated.id);
            // An update for an id without a node is handled as an add.
            if (poiNode == null) {
                addPoi(updated);
            } else if (!poiNode.update(updated, false)) {
                poiGroup.removePoi(updated.id);
                sceneGraph.removeNode(poiNode);
                poiNode.destroy();
                if (updated.type == 3) {
                    PoiLocationNode overlay = poiGroup.removeOverlay(updated.id);
                    if (overlay != null) {
                        sceneGraph.removeNode(overlay);
                        overlay.destroy();
                    }
                }
                addPoi(updated);
            } else if (updated.type == 3) {
                PoiLocationNode overlay = poiGroup.getOverlay(updated.id);
                if (overlay != null) {
                    overlay.setPoi((GeoPOI) updated);
                }
            }
            // The indicator position is refreshed for every updated geo POI, whichever branch ran
            // above.
            if (updated.type == 3 && locationIndicator != null) {
                GeoPOI geopoi = (GeoPOI) updated;
                Location location = new Location("poi");
                location.setLatitude(geopoi.latitude);
                location.setLongitude(geopoi.longitude);
                locationIndicator.getIndicator().setPoiLocation(updated.id, location);
            }
        }

        for (Iterator iterator = removedPois.iterator(); iterator.hasNext();) {
            POI removed = (POI) iterator.next();
            // A removed POI may have no node, for example when its type is neither 3 nor 4.
            POINode poiNode = poiGroup.removePoi(removed.id);
            if (poiNode != null) {
                sceneGraph.removeNode(poiNode);
                poiNode.destroy();
            }
            // Removing a geo POI also removes its overlay and its indicator entry.
            if (removed.type == 3) {
                PoiLocationNode overlay = poiGroup.removeOverlay(removed.id);
                if (overlay != null) {
                    sceneGraph.removeNode(overlay);
                    overlay.destroy();
                }
                if (locationIndicator != null) {
                    locationIndicator.getIndicator().removePoiLocation(removed.id);
                }
            }
        }

        overlayNode.setRenderable(renderableManager.getCurrentRenderable());
        // For a reference image layer, POIs are refocused for each image that is still in
        // seenTimes, so POIs added while their image is tracked are covered too.
        if (layerController != null && (layerController instanceof ReferenceImageLayer)) {
            ReferenceImageLayer imageLayer = (ReferenceImageLayer) layerController;
            Iterator iterator = seenTimes.keySet().iterator();
            while (iterator.hasNext())
                imageLayer.focusPoisForImage((String) iterator.next());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // registerSticky delivers the last ContentEvent again; onEvent ignores it when the
        // controller is unchanged.
        EventBus.getInstance().registerSticky(this);
        sensorController.start();
        PlayerServices.getInstance().getLocationProvider().addListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (redrawReceiver != null) {
            // The redraw broadcast is received only between onStart and onStop.
            getActivity().registerReceiver(redrawReceiver, new IntentFilter("com.pelvalia.redraw_ui"));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (redrawReceiver != null) {
            getActivity().unregisterReceiver(redrawReceiver);
        }
    }

    /**
     * Called from onPause. Both loops have empty bodies, and each update clause resets the node it
     * fetched.
     */
    public void resetRenderables() {
        renderableManager.resetRenderables();
        if (poiGroup != null) {
            for (Iterator iterator = poiGroup.getPois().iterator(); iterator.hasNext(); ((POINode) iterator.next()).resetRenderables()) {
            }
        }
        if (markerGroup != null) {
            for (Iterator iterator = markerGroup.getQRCodes().iterator(); iterator.hasNext(); ((QRCodeNode) iterator.next()).resetRenderables()) {
            }
        }
    }

    public void setBaseEnabled(boolean enabled) {
        if (holder != null) {
            holder.setEnabled(enabled);
        }
    }

    /**
     * On enable, the group exists before scanning starts, so updateTracking can build QR nodes at
     * once. On disable, scanning stops first, then the group and the highlight go.
     */
    public void setQrCodeScanningEnabled(boolean enabled) {
        if (enabled && markerGroup == null) {
            markerGroup = new QRCodeGroup();
            sceneGraph.addNode(holder.getBackgroundNode(), markerGroup);
        }
        TrackingController trackingController = getTrackingController();
        // The tracking controller can be null, and the group is still built or removed in that
        // case.
        if (trackingController != null) {
            trackingController.setQrCodeScanningEnabled(enabled);
        }
        if (!enabled && markerGroup != null) {
            sceneGraph.removeNode(markerGroup);
            markerGroup.destroy();
            markerGroup = null;
            highlightedId = null;
        }
    }

    /**
     * Compares by reference. The old highlight goes back to full opacity and the new one drops to
     * half; markerGroup must exist whenever either id is non-null.
     */
    public void setHighlightedId(String id) {
        if (highlightedId != id) {
            if (highlightedId != null) {
                QRCodeNode qrCodeNode = markerGroup.getQRCode(highlightedId);
                if (qrCodeNode != null) {
                    qrCodeNode.setOpacity(1.0F);
                }
            }
            if (id != null) {
                QRCodeNode qrCodeNode = markerGroup.getQRCode(id);
                if (qrCodeNode != null) {
                    qrCodeNode.setOpacity(0.5F);
                }
            }
            highlightedId = id;
        }
    }

    public void setLocationIndicatorEnabled(boolean enabled) {
        if (locationIndicator != null) {
            locationIndicator.setEnabled(enabled);
        }
    }

    public void setPlayer(ArPlayer player) {
        this.player = player;
    }

    /**
     * The new id must name a POI in poiGroup. That POI is dimmed only if it has at least one
     * action.
     */
    public void setSelectedId(String id) {
        if (selectedId != id) {
            // The old selection may have gone with an update or a layer change.
            if (selectedId != null && poiGroup != null) {
                POINode poiNode = poiGroup.getPoi(selectedId);
                if (poiNode != null) {
                    poiNode.setOpacity(1.0F);
                }
            }
            if (id != null) {
                POINode poiNode = poiGroup.getPoi(id);
                if (poiNode.getPoi().actions != null && poiNode.getPoi().actions.length > 0) {
                    poiNode.setOpacity(0.5F);
                }
            }
            selectedId = id;
        }
    }

    @Override
    public void setSelectedPoi(POI poi, boolean fromUser) {
        if (poi == selectedPoi) {
            return;
        }
        if (selectedPoi != null) {
            POINode poiNode = poiGroup.getPoi(selectedPoi.id);
            if (poiNode != null) {
                poiNode.unfocus();
            }
        }
        if (poi != null) {
            POINode poiNode = poiGroup.getPoi(poi.id);
            if (poiNode != null) {
                poiNode.focus();
            }
        }
        if (locationIndicator != null) {
            // Only a geo POI becomes the indicator target; any other selection hides the target.
            if (poi != null && poi.type == 3) {
                locationIndicator.getIndicator().setTarget(poi.id);
                locationIndicator.getIndicator().setTargetVisible(true);
            } else {
                locationIndicator.getIndicator().setTargetVisible(false);
            }
        }
        selectedPoi = poi;
        EventBus.getInstance().post(new AugmentFocusEvent(layerController.getLayer(), poi));
    }

    @Override
    protected boolean handlePick(MotionEvent event, PickResult result) {
        if (result == null) {
            setSelectedId(null);
            setHighlightedId(null);
            return false;
        }
        // A node whose renderable supports touch receives the raw event, and its own result is
        // returned; otherwise the POI and QR checks below still run.
        if (result.node instanceof JNINode) {
            Renderable renderable = ((JNINode) result.node).getRenderable();
            if (renderable.isTouchSupported()) {
                return renderable.handleTouch(event, result);
            }
        }
        if (result.node instanceof POINode) {
            POINode poiNode = (POINode) result.node;
            // ACTION_UP opens the POI and clears the dimming. Any other action only marks it as
            // selected.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                poiNode.click();
                EventBus.getInstance().post(new AugmentClickEvent(layerController.getLayer(), poiNode.getPoi()));
                layerController.openPoi(poiNode.getPoi());
                setSelectedId(null);
            } else {
                setSelectedId(poiNode.getPoi().id);
            }
            return true;
        }
        if (result.node instanceof QRCodeNode) {
            QRCodeNode qrCodeNode = (QRCodeNode) result.node;
            // On ACTION_UP the QR content is opened, and it is tracked and posted only if opening
            // succeeds.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (QRCodeController.openContent(getActivity(), player, qrCodeNode.getContent())) {
                    QrCodeEvents.trackOpened(qrCodeNode.getId(), qrCodeNode.getContent());
                    EventBus.getInstance().post(new QrCodeOpenedEvent(qrCodeNode.getContent()));
                }
                setHighlightedId(null);
            } else {
                setHighlightedId(qrCodeNode.getId());
            }
            return true;
        } else {
            setSelectedId(null);
            setHighlightedId(null);
            return false;
        }
    }

    @Override
    public void updateTracking(TrackingController trackingController, String[] ids) {
        // One timestamp is used for every id in this call, so they all age the same way.
        long now = System.currentTimeMillis();
        // Disabled on every call; it is re-enabled only if the second loop poses it for an image
        // without content.
        if (overlayNode != null) {
            overlayNode.setEnabled(false);
        }
        int count = ids.length;
        for (int i = 0; i < count; i++) {
            String id = ids[i];
            // Only ids not already in seenTimes count as newly found or appeared; known ids just
            // get a new timestamp.
            if (!seenTimes.containsKey(id)) {
                if (trackingController.isQrCode(id)) {
                    notifyQrCodeFound(id, trackingController.getQrContent(id));
                } else {
                    notifyAppeared(id);
                    EventBus.getInstance().post(new LayerTextEvent(layerController.getLayer(), id));
                    Set pois = poiGroup.getPoisById(id);
                    if (pois != null) {
                        POINode poiNode;
                        // Tells each POI on the newly appeared image that it became visible; the
                        // update clause acts on the POI the body fetched.
                        for (Iterator iterator = pois.iterator(); iterator.hasNext(); poiNode.visibilityChanged(true)) {
                            poiNode = (POINode) iterator.next();
                        }

                    }
                    if (layerController != null && (layerController instanceof ReferenceImageLayer)) {
                        ((ReferenceImageLayer) layerController).focusPoisForImage(id);
                    }
                }
            }
            seenTimes.put(id, now);
        }

        // Covers ids missing from this call as well, so stale targets fade; entries are dropped
        // with iterator.remove while looping.
        for (Iterator iterator = seenTimes.keySet().iterator(); iterator.hasNext();) {
            String id = (String) iterator.next();
            RefImageNode node = null;
            // The QR branch runs only while the marker group exists; otherwise QR ids fall to the
            // image branch.
            if (markerGroup != null && trackingController.isQrCode(id)) {
                node = markerGroup.getQRCode(id);
                // A QR node is built the first time its content is available, so detection is
                // tracked and posted once per node.
                if (node == null) {
                    String content = trackingController.getQrContent(id);
                    if (content != null) {
                        node = new QRCodeNode(id, trackingController.getQrContent(id));
                        renderableManager.registerNode((QRCodeNode) node);
                        sceneGraph.addNode(markerGroup, node);
                        markerGroup.addQRCode((QRCodeNode) node);
                        QrCodeEvents.trackDetected(id, content);
                        EventBus.getInstance().post(new QrCodeDetectedEvent(content));
                    }
                }
                // The tracker is told on every pass, even while the node is still null because no
                // content is available yet.
                poiTracker.onVisible(id, (QRCodeNode) node);
            } else
            if (poiGroup != null) {
                // Without a ref image node, a reference-image layer that has no content for the id
                // poses the no-content node in its place.
                node = poiGroup.getRefImage(id);
                if (node == null) {
                    if (layerController instanceof ReferenceImageLayer) {
                        if (!((ReferenceImageLayer) layerController).hasContent(id)) {
                            node = overlayNode;
                        }
                    }
                }
                imageTracker.onVisible(id, poiGroup.getPoisById(id));
            }
            float[] pose = trackingController.getPose(id);
            // A null pose means the tracker has lost the target, so it is dropped at once without
            // fading: its node is disabled.
            if (pose == null) {
                iterator.remove();
                if (node != null) {
                    node.setEnabled(false);
                }
                if (trackingController.isQrCode(id)) {
                    notifyQrCodeLost(id, trackingController.getQrContent(id));
                    poiTracker.onLost(id);
                } else {
                    notifyDisappeared(id);
                    imageTracker.onLost(id);
                }
            } else {
                // Targets fade out after 400 ms without a sighting and are dropped after 800 ms
                long elapsed = now - (Long) seenTimes.get(id);
                float fade;
                if (elapsed > 800F) {
                    iterator.remove();
                    Log.d(logTag, "refImageNode = " + node);
                    Log.d(logTag, "elapsed = " + elapsed);
                    if (node != null) {
                        node.setEnabled(false);
                    }
                    if (trackingController.isQrCode(id)) {
                        notifyQrCodeLost(id, trackingController.getQrContent(id));
                        poiTracker.onLost(id);
                    } else {
                        notifyDisappeared(id);
                        imageTracker.onLost(id);
                    }
                } else {
                    if (elapsed > 400F) {
                        // Fade falls linearly from 1 at 400 ms to 0 at 800 ms; for example, 600 ms
                        // gives 1 − 200/400 = 0.5.
                        fade = 1.0F - (elapsed - 400F) / 400F;
                    } else {
                        fade = 1.0F;
                    }
                    // The node can be null, for a QR code without content or for an image that has
                    // content but no node yet.
                    if (node != null) {
                        node.setEnabled(true);
                        node.setTrackingState(trackingController.getTrackingState(id));
                        node.setPose(pose);
                        node.setFade(fade);
                    }
                }
            }
        }

    }

}
