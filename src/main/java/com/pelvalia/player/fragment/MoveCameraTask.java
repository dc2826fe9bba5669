/*
 * Moves a PoiMapFragment's map camera by the given update; until ensureMap reports a map, it
 * throws MapNotReadyException so runWhenMapReady can retry it.
 */
package com.pelvalia.player.fragment;

import com.google.android.gms.maps.CameraUpdate;

class MoveCameraTask implements Runnable
{
    final PoiMapFragment owner;
    final CameraUpdate update;

    MoveCameraTask(PoiMapFragment fragment, CameraUpdate cameraUpdate)
    {
        owner = fragment;
        update = cameraUpdate;
    }

    public void run()
    {
        if (!owner.ensureMap()) {
            throw new MapNotReadyException();
        }
        owner.map.moveCamera(update);
    }
}
