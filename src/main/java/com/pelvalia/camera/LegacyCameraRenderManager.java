/*
 * Sends the camera preview to the holder of a SurfaceView built from the manager's context, made
 * once and reused on later enables.
 */
package com.pelvalia.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.pelvalia.util.GLContextFactory;

import java.io.IOException;

/**
 * Camera manager for older devices: the preview goes to a SurfaceView's holder.
 */
public class LegacyCameraRenderManager extends CameraRenderManager {
    private SurfaceView surface;

    public LegacyCameraRenderManager(Context context, GLContextFactory contextFactory, int width, int height) {
        super(context, width, height);
    }

    @Override
    protected void setPreviewOutput(Camera camera) throws IOException {
        if (surface == null) {
            surface = new SurfaceView(context);
        }
        // setPreviewDisplay may throw IOException, which the base class catches and logs.
        camera.setPreviewDisplay(surface.getHolder());
    }
}
