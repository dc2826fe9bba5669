/*
 * Covers the scanning flow from the home page's scan bridge through ScanQRActivity to
 * CaptureActivity, and what each kind of result leads to. QR text opens the browser, special codes
 * go to other apps, and watermark payloads are resolved over HTTP. Camera frames are built from
 * generated QR codes. A local HTTP server started on the stubs/data directory answers as the
 * resolver; its address goes through a system property that is cleared after each test. Started
 * activities are read one at a time from the application shadow, so each next() consumes one
 * intent in start order.
 */
package com.dorromex.android.mfgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Vibrator;
import android.view.View;
import android.webkit.WebView;

import com.digimarc.activities.HowItWorksActivity;
import com.dorromex.android.scanner.DorromexScanner;
import com.dorromex.android.scanner.ScannerView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private StandInServer server;

	@After
	public void stopServer() {
		// Only tests that started the resolver have a server and set the property, so both are
		// undone together.
		if (server != null) {
			server.stop();
			System.clearProperty("digimarc.resolver.url");
		}
	}

	private Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** Opens the scanner as the home page's scan button does (ScanQRActivity). */
	private ActivityController<CaptureActivity> startScanner() {
		// ScanQRActivity starts the capture activity; that intent is taken from the application
		// shadow and used to build the capture activity.
		Robolectric.buildActivity(ScanQRActivity.class).setup();
		return Robolectric.buildActivity(CaptureActivity.class, next()).setup();
	}

	/** Holds a QR code with the text in front of the scanner's camera: one NV21 preview frame. */
	private static void showToCamera(CaptureActivity scanner, String text) throws Exception {
		// The camera comes from the activity's private camera field, and its preview size fixes
		// the frame dimensions.
		Camera camera = ReflectionHelpers.getField(scanner, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The code is a square as tall as the frame, so it fits however wide the preview is.
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
		// NV21 holds a full luminance plane followed by interleaved chroma of half that size,
		// hence width times height times 3/2 bytes; for example, 640 by 480 gives 460800. Only the
		// luminance plane is filled, and the chroma stays zero.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// Dark modules become luminance 0, and everything else becomes 255 (stored as byte
				// -1), including the columns to the right of the code.
				frame[y * size.width + x] = (byte) (x < qr.getWidth() && qr.get(x, y) ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
	}

	@Test
	public void scanButtonOfHomePageStartsScanner() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		WebView page = home.findViewById(R.id.webview);
		((HomeActivity.JavaScriptBridge) shadowOf(page).getJavascriptInterface("NellyCmd")).launchDigimarc();
		Intent scanQr = next();
		assertEquals(ScanQRActivity.class.getName(), scanQr.getComponent().getClassName());
		// The scan is also logged under the Analytics tag with the screen name Scanner Universal.
		assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> l.msg.contains("&cd=Scanner Universal")));

		ScanQRActivity scan = Robolectric.buildActivity(ScanQRActivity.class, scanQr).setup().get();
		Intent capture = next();
		assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
		// All three scan types must be switched on in the capture intent.
		for (String type : new String[] { "ScanBarcodes", "ScanQR", "ScanDigimarc" }) {
			assertTrue(type, capture.getBooleanExtra(type, false));
		}
		assertTrue(scan.isFinishing());
	}

	@Test
	public void qrCodeInCameraFrameOpensItsTextInBrowser() throws Exception {
		ActivityController<CaptureActivity> scanner = startScanner();
		showToCamera(scanner.get(), "http://web.example/offer?id=7");
		// A successful read vibrates for 200 ms and shows a toast before it opens the browser.
		assertEquals(200, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
		assertNotNull(ShadowToast.getLatestToast());
		Intent browser = next();
		assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals("http://web.example/offer?id=7", browser.getDataString());

		// the scanner stays open: back from the page, it reads the next code
		assertFalse(scanner.get().isFinishing());
		// Pausing and resuming models the return from the browser; the scanner must then decode a
		// new frame.
		scanner.pause().resume();
		showToCamera(scanner.get(), "http://web.example/offer?id=8");
		assertEquals("http://web.example/offer?id=8", next().getDataString());
	}

	@Test
	public void specialCodeGoesToItsAppAndBrowserCloses() throws Exception {
		showToCamera(startScanner().get(), "MATMSG:TO:shop@web.example;SUB:Order;BODY:Two please;;");
		ActivityController<BrowserActivity> browser = Robolectric.buildActivity(BrowserActivity.class, next()).setup();
		// The browser hands the special URL to another app only after setup returns, so the test
		// waits for a started intent and then checks it is a mail intent.
		Wait.until(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(Intent.ACTION_SENDTO, next().getAction());
		// Window focus is given on each poll, and the test waits until the browser is finishing.
		Wait.until(() -> browser.windowFocusChanged(true).get().isFinishing());
	}

	@Test
	public void scannerStaysOpenOnlyWithSingleInstanceLaunchMode() {
		// The flag is set first so the test can check afterwards that the refused call left it
		// unchanged.
		DorromexScanner.Close_On_Scan = true;
		for (ActivityInfo a : shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).activities) {
			// Every activity is switched to the standard launch mode; with that mode, both keeping
			// the scanner open and restarting it must throw.
			a.launchMode = ActivityInfo.LAUNCH_MULTIPLE;
		}
		assertThrows(IllegalArgumentException.class, () -> DorromexScanner.setCloseOnScan(app, false));
		assertTrue(DorromexScanner.Close_On_Scan);
		assertThrows(IllegalArgumentException.class, () -> new DorromexScanner().restart(app));
	}

	@Test
	public void singleFrontCameraIsNoProperCamera() {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, front);
		// A device whose only camera faces the front reports no proper camera, even though the
		// camera feature is present.
		assertFalse(DorromexScanner.checkForProperCamera(app));
	}

	private View resolveWatermark(String payload) {
		CaptureActivity scanner = startScanner().get();
		View spinner = scanner.findViewById(R.id.progressBar);
		// The spinner's parent is the ScannerView; the completion is reported as a Digimarc result
		// with only the payload set.
		DorromexScanner.notifyScanCompleted("Digimarc", null, payload, null, (ScannerView) spinner.getParent());
		return spinner;
	}

	private void startResolver() throws Exception {
		// Port 0 lets the server pick a free port, which is then read back into the resolver
		// property.
		server = StandInServer.start(0, new File("stubs/data"));
		System.setProperty("digimarc.resolver.url", "http://localhost:" + server.getPort());
	}

	@Test
	public void watermarkResolvesThroughResolverToBrowser() throws Exception {
		startResolver();
		// The spinner stays visible while the resolver is queried, and it is hidden once the
		// browser is started with the resolved URL.
		View spinner = resolveWatermark("3~12345");
		assertEquals(View.VISIBLE, spinner.getVisibility());
		Wait.until(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent browser = next();
		assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals("http://web.example/catalogue/spring", browser.getDataString());
		assertEquals(View.GONE, spinner.getVisibility());
	}

	@Test
	public void inactiveMarkOrUnreachableResolverShowsToastAndRestartsScanner() throws Exception {
		startResolver();
		// On the first pass the running server gives the inactive-link answer for payload 3~99. On
		// the second pass it has been stopped, so the resolver is unreachable. Each pass shows its
		// toast and restarts the capture activity.
		for (String error : new String[] { "This mobile link is not active and has likely expired.",
				"Could not connect to the server. Please check your network settings and try again." }) {
			resolveWatermark("3~99");
			Wait.until(() -> shadowOf(app).peekNextStartedActivity() != null);
			assertEquals(error, ShadowToast.getTextOfLatestToast());
			assertEquals(CaptureActivity.class.getName(), next().getComponent().getClassName());
			// Stopping here sets up the unreachable case for the next pass; stopServer stops it
			// again after the test.
			server.stop();
		}
	}

	@Test
	public void tutorialButtonOfScannerOpensHowItWorks() {
		View button = startScanner().get().findViewById(R.id.tutorialButton);
		// The tutorial button is shown on the capture screen and opens HowItWorksActivity.
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		assertEquals(HowItWorksActivity.class.getName(), next().getComponent().getClassName());
	}
}
