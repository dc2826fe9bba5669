/*
 * Sends the camera preview to a SurfaceTexture, made once and reused each time the camera is
 * enabled again.
 */
package com.pelvalia.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.pelvalia.util.GLContextFactory;

import java.io.IOException;

/**
 * Camera manager for API 14 and above: the preview goes to a SurfaceTexture.
 */
public class IcsCameraRenderManager extends CameraRenderManager {
    private SurfaceTexture texture;

    public IcsCameraRenderManager(Context context, GLContextFactory contextFactory, int width, int height) {
        super(context, width, height);
    }

    @Override
    protected void setPreviewOutput(Camera camera) throws IOException {
        if (texture == null) {
            // Texture name 0 is passed as given; the field keeps the texture so later calls reuse
            // it.
            texture = new SurfaceTexture(0);
        }
        camera.setPreviewTexture(texture);
    }
}
