package com.pelvalia.player.rendering;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;

import com.pelvalia.camera.CameraRenderManager;
import com.pelvalia.core.rendering.PickResult;
import com.pelvalia.tracking.TrackingController;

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
		Bitmap bitmap = null;
		synchronized (this) {
			if (frame != null) {
				int[] argb = new int[frameWidth * frameHeight];
				for (int y = 0; y < frameHeight; y++) {
					for (int x = 0; x < frameWidth; x++) {
						int uv = frameWidth * frameHeight + (y >> 1) * frameWidth + (x & ~1);
						float l = frame[y * frameWidth + x] & 0xff, v = (frame[uv] & 0xff) - 128, u = (frame[uv + 1] & 0xff) - 128;
						argb[y * frameWidth + x] = 0xff000000 | clamp(l + 1.402f * v) << 16
								| clamp(l - 0.344f * u - 0.714f * v) << 8 | clamp(l + 1.772f * u);
					}
				}
				bitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
				bitmap.setPixels(argb, 0, frameWidth, 0, 0, frameWidth, frameHeight);
			}
		}
		callback.onScreenshotCaptured(bitmap);
	}

	private static int clamp(float value) {
		return Math.max(0, Math.min(255, (int) value));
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
