package com.pelvalia.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import com.pelvalia.tracking.TrackingController;

import java.util.List;

/**
 * Owns the back camera while enabled: runs its preview, hands every preview frame to the tracking
 * controller, and gives single frames (the preview stops after one) and autofocus to visual search.
 * Subclasses give the preview its output.
 */
public abstract class CameraRenderManager implements Camera.PreviewCallback {
    private static final String TAG = CameraRenderManager.class.getSimpleName();

    protected final Context context;
    private final int width;
    private final int height;
    private Camera camera;
    private TrackingController trackingController;
    private Camera.PreviewCallback frameRequest;
    private Camera.PreviewCallback frameListener;
    private boolean previewRunning;

    protected CameraRenderManager(Context context, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
    }

    /** Points the camera's preview at its output. */
    protected abstract void setPreviewOutput(Camera camera) throws java.io.IOException;

    public void setTrackingController(TrackingController trackingController) {
        this.trackingController = trackingController;
    }

    /** Opens the camera and starts the preview, or stops it and releases the camera. */
    public synchronized void setEnabled(boolean enabled) {
        if (enabled && camera == null) {
            try {
                int id = backCameraId();
                camera = id >= 0 ? Camera.open(id) : Camera.open();
            } catch (RuntimeException e) {
                Log.e(TAG, "Could not open the camera", e);
            }
            if (camera == null) {
                return;
            }
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = closestSize(parameters.getSupportedPreviewSizes());
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
                camera.setParameters(parameters);
            }
            try {
                setPreviewOutput(camera);
            } catch (java.io.IOException e) {
                Log.e(TAG, "Could not set the preview output", e);
            }
            camera.setPreviewCallback(this);
            setPreviewRunning(true);
        } else if (!enabled && camera != null) {
            setPreviewRunning(false);
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    /** The id of the first back-facing camera, or -1 when the system lists none. */
    private static int backCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        return -1;
    }

    /** The supported preview size nearest in area to the view. */
    private Camera.Size closestSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        for (int i = 0; sizes != null && i < sizes.size(); i++) {
            Camera.Size s = sizes.get(i);
            if (best == null || Math.abs(s.width * s.height - width * height) < Math.abs(best.width * best.height - width * height)) {
                best = s;
            }
        }
        return best;
    }

    public synchronized void setPreviewRunning(boolean running) {
        if (camera != null && running != previewRunning) {
            if (running) {
                camera.setPreviewCallback(this);
                camera.startPreview();
            } else {
                camera.stopPreview();
            }
            previewRunning = running;
        }
    }

    /** Every preview frame goes to the listener, after the tracking controller has seen it. */
    public void setFrameListener(Camera.PreviewCallback listener) {
        frameListener = listener;
    }

    /** The next preview frame goes to the callback, and the preview then stops. */
    public synchronized void requestPreviewFrame(Camera.PreviewCallback callback) {
        frameRequest = callback;
    }

    /** Focuses, then calls back; without a camera it calls back at once, unfocused. */
    public synchronized void autoFocus(Camera.AutoFocusCallback callback) {
        if (camera != null) {
            camera.autoFocus(callback);
        } else {
            callback.onAutoFocus(false, null);
        }
    }

    /**
     * True when the camera image is turned 90 degrees against the screen: the sensor's mounting
     * angle and the display's rotation differ by a quarter turn.
     */
    public boolean getCameraRotation() {
        int id = backCameraId();
        if (id < 0) {
            return false;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        int degrees = rotation == Surface.ROTATION_90 ? 90 : rotation == Surface.ROTATION_180 ? 180 : rotation == Surface.ROTATION_270 ? 270 : 0;
        return (info.orientation - degrees + 360) % 180 != 0;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        if (trackingController != null) {
            trackingController.processFrame(data, size.width, size.height);
        }
        if (frameListener != null) {
            frameListener.onPreviewFrame(data, camera);
        }
        Camera.PreviewCallback request;
        synchronized (this) {
            request = frameRequest;
            frameRequest = null;
            if (request != null) {
                setPreviewRunning(false);
            }
        }
        if (request != null) {
            request.onPreviewFrame(data, camera);
        }
    }
}
