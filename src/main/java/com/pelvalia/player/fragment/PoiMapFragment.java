/*
 * Shows a layer's geo POIs as Google Maps markers and turns map and marker clicks into selections.
 * A sticky ContentEvent swaps the layer controller and clears the markers, and onPoisUpdated then
 * adds and removes them. Two maps, markersByPoiId and poiByMarker, are always changed together so
 * that lookups work in both directions. When the markers go from none to some, the camera is
 * fitted to them; that move goes through runWhenMapReady, which retries every 100 ms through
 * RetryTask while the map is not ready.
 */
package com.pelvalia.player.fragment;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pelvalia.controller.LayerController;
import com.pelvalia.controller.LayerListener;
import com.pelvalia.data.GeoPOI;
import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.player.EventBus;
import com.pelvalia.player.event.ContentEvent;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PoiMapFragment extends SupportMapFragment
    implements GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, LayerListener
{
    private static final String logTag = PoiMapFragment.class.getSimpleName();
    private Map markersByPoiId;
    private Map poiByMarker;
    private LayerController layerController;
    GoogleMap map;
    /**
     * Set while a retry is pending and set back to null once the task runs.
     */
    private Handler retryHandler;

    public PoiMapFragment()
    {
    }

    /**
     * Returns the distance in meters between the northeast and southwest corners;
     * Location.distanceBetween writes that distance into the first element.
     */
    private float diagonalMeters(LatLngBounds bounds)
    {
        float results[] = new float[3];
        Location.distanceBetween(bounds.northeast.latitude, bounds.northeast.longitude, bounds.southwest.latitude, bounds.southwest.longitude, results);
        return results[0];
    }

    /**
     * Needs at least one marker: an empty LatLngBounds.Builder throws on build, so onPoisUpdated
     * calls this only when markers exist.
     */
    private void fitCamera() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        Collection markers = markersByPoiId.values();
        Marker marker;
        // The update clause adds the position of the marker that the body just fetched.
        for (Iterator iterator = markers.iterator(); iterator.hasNext(); builder.include(marker.getPosition())) {
            marker = (Marker) iterator.next();
        }
        LatLngBounds bounds = builder.build();
        CameraUpdate update;
        // Under a 500 m diagonal, for example three markers within 300 m, the camera centers on
        // one marker at zoom 16 rather than fitting the bounds. Larger spreads fit the bounds with
        // 150 px of padding.
        if (diagonalMeters(bounds) < 500F) {
            Marker first = (Marker) markersByPoiId.values().iterator().next();
            update = CameraUpdateFactory.newLatLngZoom(first.getPosition(), 16F);
        } else {
            update = CameraUpdateFactory.newLatLngBounds(bounds, 150);
        }
        runWhenMapReady(new MoveCameraTask(this, update));
    }

    private MarkerOptions createMarkerOptions(GeoPOI poi)
    {
        LatLng position = new LatLng(poi.latitude, poi.longitude);
        return new MarkerOptions().position(position).title(poi.title).snippet(poi.description);
    }

    private POI getPoiForMarker(Marker marker)
    {
        return (POI)poiByMarker.get(marker);
    }

    /**
     * Runs the task at once. On MapNotReadyException it posts a RetryTask after 100 ms, which
     * calls this again, so retries go on until the task succeeds.
     */
    void runWhenMapReady(Runnable runnable)
    {
        try
        {
            runnable.run();
            retryHandler = null;
            return;
        } catch(MapNotReadyException exc) {}
        retryHandler = new Handler();
        retryHandler.postDelayed(new RetryTask(this, runnable), 100L);
    }

    /**
     * Each POI is cast to GeoPOI, so the list may hold only geo POIs, and map must be non-null. A
     * null list is ignored.
     */
    private void addMarkers(List pois)
    {
        if (pois == null)
        {
            return;
        }
        for (Iterator iterator = pois.iterator(); iterator.hasNext();)
        {
            POI poi = (POI)iterator.next();
            GeoPOI geoPoi = (GeoPOI)poi;
            Marker marker = map.addMarker(createMarkerOptions(geoPoi));
            markersByPoiId.put(poi.id, marker);
            poiByMarker.put(marker, poi);
        }

    }

    /**
     * Ids without a marker are skipped; otherwise both maps drop the entry and the marker leaves
     * the map.
     */
    private void removeMarkers(Collection pois)
    {
        if (pois == null)
        {
            return;
        }
        for (Iterator iterator = pois.iterator(); iterator.hasNext();)
        {
            POI poi = (POI)iterator.next();
            Marker marker = (Marker)markersByPoiId.get(poi.id);
            if (marker != null)
            {
                markersByPoiId.remove(poi.id);
                poiByMarker.remove(marker);
                marker.remove();
            }
        }

    }

    private void onNoMarkers()
    {
    }

    private void removeAllMarkers()
    {
        // A copy is iterated because removeMarkers removes from poiByMarker as it goes.
        removeMarkers(new HashSet(poiByMarker.values()));
    }

    /**
     * getMap can return null while the map is unavailable. The listeners and UI settings are
     * applied once, when a map is first obtained.
     */
    final boolean ensureMap()
    {
        boolean ready = true;
        if (map == null)
        {
            map = getMap();
            if (map != null)
            {
                map.setMyLocationEnabled(true);
                map.setOnMarkerClickListener(this);
                map.setOnMapClickListener(this);
                map.getUiSettings().setCompassEnabled(false);
                map.getUiSettings().setZoomControlsEnabled(false);
                map.getUiSettings().setMyLocationButtonEnabled(false);
            }
            if (map == null)
            {
                ready = false;
            }
        }
        return ready;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        markersByPoiId = new HashMap();
        poiByMarker = new HashMap();
        ensureMap();
    }

    @Override
    public void onDetach()
    {
        if (map != null)
        {
            map.setOnMarkerClickListener(null);
            map.setOnMapClickListener(null);
        }
        super.onDetach();
    }

    /**
     * Markers are cleared on every event, including one delivered again for the same controller.
     */
    public void onEvent(ContentEvent event)
    {
        if (layerController != null)
        {
            layerController.removeListener(this);
        }
        removeAllMarkers();
        layerController = event.getContent();
        if (layerController != null)
        {
            layerController.addListener(this);
        }
    }

    @Override
    public void onLayerProgress(Layer20 layer, int progress)
    {
    }

    public void onMapClick(LatLng point)
    {
        // A controller event may have set the controller to null.
        if (layerController != null)
        {
            layerController.getSelection().select(null, false);
        }
    }

    /**
     * Selects with fromUser true; returning true consumes the click, so the map's default marker
     * behavior does not run.
     */
    public boolean onMarkerClick(Marker marker)
    {
        layerController.getSelection().select(getPoiForMarker(marker), true);
        return true;
    }

    @Override
    public void onPause()
    {
        // Undone by onResume, which registers again with the bus and the controller.
        if (layerController != null)
        {
            layerController.removeListener(this);
        }
        EventBus.getInstance().unregister(this);
        super.onPause();
    }

    @Override
    public void onPoisUpdated(Layer20 layer, List added, List updated, List removed)
    {
        // Captured before any change, so the camera fits only when the markers go from none to
        // some. Updated POIs are removed and then added again to refresh their markers.
        boolean hadNoMarkers = markersByPoiId.isEmpty();
        addMarkers(added);
        removeMarkers(updated);
        addMarkers(updated);
        removeMarkers(removed);
        if (hadNoMarkers)
        {
            if (markersByPoiId.isEmpty())
            {
                onNoMarkers();
                return;
            } else
            {
                fitCamera();
                return;
            }
        } else
        {
            return;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The controller listener is added again only once a map exists, because addMarkers needs
        // it.
        if (ensureMap() && layerController != null)
        {
            layerController.addListener(this);
        }
        EventBus.getInstance().registerSticky(this);
    }

}
