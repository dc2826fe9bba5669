/*
 * Checks, with Robolectric's shadow camera, that a one-shot preview frame requested after
 * autofocus reaches its callback once and stops the preview, while the tracking controller still
 * reads that frame and finds the QR code drawn in it. The test registers a back camera mounted at
 * 90 degrees, enables the manager, and then fires the autofocus and preview callbacks by hand
 * through the shadow.
 */
package com.pelvalia.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelvalia.player.vision.qrcode.QRCodeController;
import com.pelvalia.tracking.TrackingController;
import com.pelvalia.util.Frames;
import com.pelvalia.util.GLContextFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraRenderManagerTest {

	@Test
	public void focusedOneShotPreviewFrameStopsPreviewWhileTrackingGetsEveryFrame() throws Exception {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		// Registered before setEnabled, which the test expects to open this camera and start
		// previewing.
		ShadowCamera.addCameraInfo(0, back);
		TrackingController tracking = new TrackingController();
		tracking.setQrCodeScanningEnabled(true);
		CameraRenderManager manager = new IcsCameraRenderManager(RuntimeEnvironment.getApplication(), new GLContextFactory(), 320, 240);
		manager.setTrackingController(tracking);
		manager.setEnabled(true);
		// The manager keeps the opened camera in a private field, and the test reads it there so
		// it can drive the shadow's callbacks.
		Camera camera = ReflectionHelpers.getField(manager, "camera");
		assertTrue(shadowOf(camera).isPreviewing());
		// a sensor mounted at 90 degrees on a display in its natural rotation
		assertTrue(manager.getCameraRotation());

		List<byte[]> shots = new ArrayList<byte[]>();
		// The autofocus callback chains the one-shot request, so no frame is requested until focus
		// completes.
		manager.autoFocus((focused, c) -> manager.requestPreviewFrame((data, c2) -> shots.add(data)));
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A 200x200 QR code for "demo", placed in an NV21 buffer at the preview size the manager
		// configured.
		byte[] frame = Frames.nv21(new QRCodeWriter().encode("demo", BarcodeFormat.QR_CODE, 200, 200), size.width, size.height);
		shadowOf(camera).invokePreviewCallback(frame);
		assertEquals(1, shots.size());
		assertSame(frame, shots.get(0));
		// Delivering the one-shot frame stops the preview, and by then tracking has decoded the QR
		// id from that same frame.
		assertFalse(shadowOf(camera).isPreviewing());
		assertArrayEquals(new String[] { QRCodeController.generateQRCodeId("demo") }, tracking.getTrackedIds());

		// After the preview restarts, a second frame no longer reaches the spent one-shot
		// callback, so shots stays at one.
		manager.setPreviewRunning(true);
		shadowOf(camera).invokePreviewCallback(frame);
		assertEquals(1, shots.size());
		assertTrue(shadowOf(camera).isPreviewing());
	}
}
