package com.pelvalia.player.rendering;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;

import com.pelvalia.camera.CameraRenderManager;
import com.pelvalia.core.rendering.PickResult;
import com.pelvalia.tracking.TrackingController;
import com.pelvalia.util.ImageConversionUtil;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the AR renderer (no GL drawing). Every camera preview frame is a render frame (a GL
 * surface may never draw, as under Robolectric): it hands the ids the tracking controller tracks to
 * the render callbacks and is kept, so that a screenshot is the last camera frame. A pick finds no
 * geometry: a miss, told to the pick listener while touch picking is enabled.
 */
public class ARRenderer implements GLSurfaceView.Renderer, Camera.PreviewCallback {

	private final TrackingController trackingController;
	private RenderCallbacks renderCallbacks;
	private PickListener pickListener;
	private byte[] frame;
	private int frameWidth, frameHeight;

	public ARRenderer(Context context, CameraRenderManager cameraManager, TrackingController trackingController) {
		this.trackingController = trackingController;
		cameraManager.setFrameListener(this);
	}

	public void setRenderCallbacks(RenderCallbacks renderCallbacks) {
		this.renderCallbacks = renderCallbacks;
	}

	public void setPickListener(PickListener pickListener) {
		this.pickListener = pickListener;
	}

	/**
	 * Nothing is projected here, so the clip planes change nothing.
	 */
	public void setClipPlanes(float near, float far) {
	}

	/**
	 * Holds no GL resources to release.
	 */
	public void pause() {
	}

	/**
	 * The last camera frame (NV21) as a mutable ARGB bitmap; null before the first frame.
	 */
	public void createScreenshot(ScreenshotCallback callback) {
		Bitmap bitmap;
		synchronized (this) {
			bitmap = frame == null ? null : ImageConversionUtil.toBitmap(frame, frameWidth, frameHeight);
		}
		callback.onScreenshotCaptured(bitmap);
	}

	public PickResult pick(float ndcX, float ndcY, float depth) {
		if (pickListener != null && pickListener.isTouchPickEnabled()) {
			pickListener.onPick(null);
		}
		return null;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		synchronized (this) {
			frame = data.clone();
			frameWidth = size.width;
			frameHeight = size.height;
		}
		onDrawFrame(null);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		if (renderCallbacks != null) {
			renderCallbacks.updateTracking(trackingController, trackingController.getTrackedIds());
		}
	}
}
