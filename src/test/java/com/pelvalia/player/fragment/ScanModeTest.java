/*
 * Drives scan mode end to end under Robolectric. start() has a plain host activity call
 * LayarSDK.startLayarActivity with no layer, then builds the LayarSDKActivity it launched and
 * finds its SDK, AR view and visual-search fragments. Tests feed NV21 camera frames drawn by
 * page() and qr() through the shadow camera's preview callback, tapping the scan view first when a
 * frame should be searched. The Client logs every callback into heard, and tests compare that log,
 * the scene graph dump, the started intents and view visibility.
 */
package com.pelvalia.player.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.dorromex.android.mfgo.Wait;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelvalia.ScreenshotActivity;
import com.pelvalia.WebActivity;
import com.pelvalia.core.rendering.PickResult;
import com.pelvalia.core.scenegraph.Node;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.player.AppConfig;
import com.pelvalia.player.R;
import com.pelvalia.player.scenegraph.LayerNode;
import com.pelvalia.player.scenegraph.QRCodeGroup;
import com.pelvalia.player.vision.qrcode.QRCodeController;
import com.pelvalia.player.vision.referenceimage.ReferenceImageLayer;
import com.pelvalia.sdk.LayarSDK;
import com.pelvalia.sdk.LayarSDKActivity;
import com.pelvalia.sdk.LayarSDKClient;
import com.pelvalia.sdk.LayarSDKFragment;
import com.pelvalia.sdk.SdkRig;
import com.pelvalia.sdk.data.Layer;
import com.pelvalia.sdk.data.VisualSearchResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/** Scan mode (LayarSDK.startLayarActivity without a layer): visual search, tracking, QR codes, screenshots. */
@RunWith(RobolectricTestRunner.class)
public class ScanModeTest {
	/**
	 * Every synthetic frame is W by H, and frame() reads bitmaps with a row stride of W.
	 */
	private static final int W = 320, H = 240;
	/**
	 * Client callbacks in the order they arrived, as short strings the tests compare whole.
	 */
	private final List<String> heard = new ArrayList<>();
	/**
	 * The Client's answers to its two hooks; tests set them before scanning.
	 */
	private boolean search = true, noResultsTip = true;
	private ActivityController<LayarSDKActivity> controller;
	private LayarSDKActivity activity;
	private LayarSDKFragment sdk;
	private ArViewFragment arView;
	private VisualSearchFragment scan;

	/**
	 * Records each callback in heard. For the search hook it decodes the saved frame and logs its
	 * width, so "search 320" shows the full frame was handed over.
	 */
	private class Client extends LayarSDKClient {
		@Override
		public boolean shouldPerformVisualSearch(File file) {
			heard.add("search " + BitmapFactory.decodeFile(file.getPath()).getWidth());
			return search;
		}

		@Override
		public boolean shouldShowNoResultsFound(File file) {
			return noResultsTip;
		}

		@Override
		public void onVisualSearchResult(int code, String message, VisualSearchResult[] results) {
			heard.add("results " + results.length + (results.length > 0 ? " " + results[0].layer.title : ""));
		}

		@Override
		public void onReferenceImageTracked(Layer layer, String id) {
			heard.add("tracked " + layer.name + " " + id);
		}

		@Override
		public void onQRCodeRecognized(String content) {
			heard.add("qr " + content);
		}
	}

	@After
	public void close() {
		// The watermark flag and the API property are shared across tests, so both are reset. The
		// controller is null when a test failed before start().
		AppConfig.getInstance().setWatermarkEnabled(false);
		System.clearProperty("pelvalia.api.url");
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	/** Scan mode as a host activity starts it. */
	private void start() throws Exception {
		// SdkRig.setUp must run before the launch, since building LayarSDKActivity needs an
		// initialised AppConfig.
		SdkRig.setUp();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		LayarSDK.startLayarActivity(host, new Client());
		// The intent the host fired is the one run, so the test sees what startLayarActivity
		// actually asked for.
		controller = Robolectric.buildActivity(LayarSDKActivity.class, shadowOf(host).getNextStartedActivity()).setup();
		activity = controller.get();
		sdk = (LayarSDKFragment) activity.getSupportFragmentManager().findFragmentById(R.id.layar_sdk_fragment);
		arView = (ArViewFragment) sdk.getChildFragmentManager().findFragmentById(R.id.layar_content_fragment);
		scan = (VisualSearchFragment) sdk.getChildFragmentManager().findFragmentById(R.id.layar_controller_fragment);
	}

	private Camera camera() {
		// The camera sits in a private field of the render manager, so it is read by reflection to
		// reach its shadow.
		return ReflectionHelpers.getField(arView.getCameraRenderManager(), "camera");
	}

	/** A camera frame: the picture's luminance plane, then its chroma (V, U) for each 2x2 block. */
	private static byte[] frame(Bitmap picture) {
		int[] px = new int[W * H];
		picture.getPixels(px, 0, W, 0, 0, W, H);
		// Luma takes W*H bytes and chroma a quarter of that in V,U pairs, so 320x240 gives 115200
		// bytes.
		byte[] nv21 = new byte[W * H * 3 / 2];
		for (int i = 0; i < px.length; i++) {
			int r = Color.red(px[i]), g = Color.green(px[i]), b = Color.blue(px[i]), x = i % W, y = i / W;
			// Luma uses the 0.299/0.587/0.114 weights. A value above 127 wraps to a negative byte
			// but keeps its unsigned bit pattern: r=g=b=240 gives 240, stored as -16.
			nv21[i] = (byte) (0.299 * r + 0.587 * g + 0.114 * b);
			// Chroma comes from the top-left pixel of each 2x2 block, not an average. Pixel (2,0)
			// writes V at W*H+2 and U at W*H+3, and pixel (0,2) writes at W*H+W. A grey pixel
			// gives 128 in both.
			if (x % 2 == 0 && y % 2 == 0) {
				nv21[W * H + y / 2 * W + x] = (byte) (128 + 0.5 * r - 0.419 * g - 0.081 * b);
				nv21[W * H + y / 2 * W + x + 1] = (byte) (128 - 0.169 * r - 0.331 * g + 0.5 * b);
			}
		}
		return nv21;
	}

	/** A page like the reference image "cover" (left half dark) or "back" (top half dark). */
	private static byte[] page(boolean cover) {
		Bitmap picture = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		// The yellow background and dark navy rectangle give strong luma and chroma contrast
		// between the halves.
		canvas.drawColor(Color.rgb(240, 210, 60));
		Paint dark = new Paint();
		dark.setColor(Color.rgb(20, 30, 90));
		// For the cover the dark part is the left 160 columns; for the back it is the top 120
		// rows.
		canvas.drawRect(0, 0, cover ? W / 2 : W, cover ? H : H / 2, dark);
		return frame(picture);
	}

	/** A QR code with the text filling most of the frame. */
	private static byte[] qr(String text) throws Exception {
		// The code is rendered as a 240x240 matrix and placed in the middle of the frame, offset
		// (320-240)/2 = 40 columns, with white margins either side.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, H, H);
		Bitmap picture = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.WHITE);
		for (int y = 0; y < H; y++) {
			for (int x = 0; x < H; x++) {
				if (code.get(x, y)) {
					picture.setPixel(x + (W - H) / 2, y, Color.BLACK);
				}
			}
		}
		return frame(picture);
	}

	private void show(byte[] frame) {
		shadowOf(camera()).invokePreviewCallback(frame);
		// The preview callback posts work to the main looper, so it is idled before the test looks
		// at the results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A frame without the targets, once the tracker's hold on the earlier ones has run out. */
	private void lookAway() {
		// Advancing the clock by 400 ms first lets the tracker drop its targets once the blank
		// frame arrives.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		show(new byte[W * H * 3 / 2]);
	}

	/** Taps the scan view; the camera focuses and takes the frame. */
	private void scan(byte[] frame) {
		scan.scanView.performClick();
		Camera camera = camera();
		// A tap must request autofocus before any frame is taken. The success callback is then
		// invoked by hand, since the shadow camera never focuses itself.
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		show(frame);
	}

	/** Scans a page and waits until the layer found is tracking its reference images. */
	private ReferenceImageLayer openVisionLayer() throws Exception {
		start();
		scan(page(true));
		// The visual search runs off the main thread, so the test polls until both reference
		// images of the layer are loaded in the tracker.
		Wait.until(() -> arView.getTrackingController().hasImage("visiondemo_cover") && arView.getTrackingController().hasImage("visiondemo_back"));
		return (ReferenceImageLayer) scan.getController();
	}

	/** Whether the scene graph holds the node, enabled. */
	private boolean shown(String label) {
		// Reads the scene graph's text dump line by line. The first line whose trimmed text starts
		// with the label decides, so "qrcode:" matches any QR node. A trailing "(disabled)" counts
		// as hidden, and no match returns false.
		for (String line : arView.holder.getSceneGraph().toString().split("\n")) {
			if (line.trim().startsWith(label)) {
				return !line.endsWith("(disabled)");
			}
		}
		return false;
	}

	/**
	 * A tap on the QR code's node. The stand-in renderer's pick finds no geometry, so the hit is
	 * handed to the AR view as the renderer's pick of that node would hand it.
	 */
	private void tapQrCode(String content) {
		QRCodeGroup codes = ReflectionHelpers.getField(arView, "markerGroup");
		// The node is looked up by the id QRCodeController derives from the content, matching the
		// one the scan added.
		touch(codes.getQRCode(QRCodeController.generateQRCodeId(content)), MotionEvent.ACTION_UP);
	}

	/** A touch on the node, or with none (null) a touch on nothing, as the pick hands it on. */
	private void touch(Node node, int action) {
		PickResult hit = new PickResult();
		hit.node = node;
		// A null node passes a null pick instead of a PickResult, which is how a touch that hits
		// nothing arrives.
		arView.handlePick(MotionEvent.obtain(0, 0, action, 10, 10, 0), node == null ? null : hit);
	}

	private Intent started() {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void visualSearchOfTappedFrameOpensFirstVisionLayer() throws Exception {
		ReferenceImageLayer layer = openVisionLayer();
		// The hook sees the 320-wide frame, then a single result whose layer is titled Catalogue.
		assertEquals(Arrays.asList("search 320", "results 1 Catalogue"), heard);
		assertEquals("visiondemo", layer.getLayer().getName());
		// The grey image is checked at (300,120), in the cover page's yellow right half. Equal red
		// and blue there means it was saved as greyscale, not colour.
		int grey = BitmapFactory.decodeFile(scan.getGrayImagePath()).getPixel(W - 20, H / 2);
		assertEquals(Color.red(grey), Color.blue(grey));
		// Once a layer opens, the scan button hides and the search flag is cleared.
		assertEquals(View.GONE, scan.scanView.getVisibility());
		assertFalse(scan.searching);
	}

	@Test
	public void trackedReferenceImageShowsItsPoisAndRunsItsAutoTrigger() throws Exception {
		openVisionLayer();
		// The back page is dark on top, so only the back reference image is tracked and only its
		// node is enabled.
		show(page(false));
		assertTrue(shown("refimage:visiondemo_back"));
		assertFalse(shown("refimage:visiondemo_cover"));
		assertTrue(heard.contains("tracked visiondemo visiondemo_back"));
		// Tracking the back image fires its POI's auto-trigger, which starts a video intent.
		Intent video = started();
		assertEquals("http://web.example/catalogue/order.mp4", video.getDataString());
		assertEquals("video/mp4", video.getType());

		// After the target is lost its node is disabled. Showing the page again reports the
		// tracking again, with nothing else reaching the client.
		lookAway();
		assertFalse(shown("refimage:visiondemo_back"));
		heard.clear();
		show(page(false));
		assertEquals(Arrays.asList("tracked visiondemo visiondemo_back"), heard);
	}

	@Test
	public void qrCodeInScannedFrameAddsNodeAndTapOpensItsLink() throws Exception {
		start();
		String link = "http://web.example/spring";
		scan(qr(link));
		assertTrue(shown("qrcode:" + link));
		// The QR callback comes before the search hook. The hook still sees the frame, yet no
		// upload task is left and searching is off.
		assertEquals(Arrays.asList("qr " + link, "search 320"), heard);
		assertFalse(scan.searching);
		assertNull(scan.searchTask);

		tapQrCode(link);
		// A URL in the code opens WebActivity with the link in the UrlToOpen extra.
		Intent web = started();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(link, web.getStringExtra("UrlToOpen"));
	}

	@Test
	public void screenshotModeSavesFrameWithWatermarkAndOpensViewer() throws Exception {
		openVisionLayer();
		show(page(false));
		started(); // the auto-trigger's video; its POI is now the selection
		// Set only now, after the layer is open; close() turns it off again.
		AppConfig.getInstance().setWatermarkEnabled(true);
		sdk.openScreenshotMode();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.screenshot_hint).getVisibility());
		activity.findViewById(R.id.screenshot_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent viewer = started();
		assertEquals(ScreenshotActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals("back", viewer.getStringExtra("refimage"));
		assertEquals("visiondemo", ((Layer20) viewer.getParcelableExtra("layer")).getName());
		assertTrue(System.currentTimeMillis() - viewer.getLongExtra("timestamp", 0) < 10000);
		Bitmap saved = BitmapFactory.decodeFile(viewer.getStringExtra("path"));
		assertEquals("screenshot.jpg", new File(viewer.getStringExtra("path")).getName());
		assertEquals(W, saved.getWidth());
		// The back page is dark on top, so (20,200) is yellow with red 240. (280,220) is yellow on
		// the page too, so its red below 100 shows the watermark covering the bottom-right corner.
		assertTrue(Color.red(saved.getPixel(20, 200)) > 200);
		assertTrue(Color.red(saved.getPixel(W - 40, H - 20)) < 100);
		// The viewer is built from the same intent, and its share button wraps an ACTION_SEND of
		// the JPEG in a chooser. The image goes as a content URI, not a file path.
		ScreenshotActivity viewerScreen = Robolectric.buildActivity(ScreenshotActivity.class, viewer).setup().get();
		viewerScreen.findViewById(R.id.btn_share).performClick();
		Intent chooser = shadowOf(viewerScreen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/jpeg", share.getType());
		Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", stream.getScheme());
		assertEquals("com.dorromex.android.mfgo.layar.screenshots", stream.getAuthority());
		assertEquals("screenshot.jpg", stream.getLastPathSegment());

		// Back leaves screenshot mode and removes its button, but the vision layer stays open.
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(activity.findViewById(R.id.screenshot_button));
		assertNotNull(scan.getController());
	}

	@Test
	public void visualSearchIsNotUploadedWhenClientDeclines() throws Exception {
		search = false;
		start();
		scan(page(true));
		// A declining client hears only the hook: no upload task is made and no result callback
		// follows.
		assertEquals(Arrays.asList("search 320"), heard);
		assertFalse(scan.searching);
		assertNull(scan.searchTask);
	}

	@Test
	public void visualSearchWithoutResultOrServerTellsUser() throws Exception {
		start();
		// A data folder with an empty layers directory makes the server find no layer for any
		// image.
		File data = Files.createTempDirectory("nolayers").toFile();
		new File(data, "layers").mkdir();
		StandInServer empty = StandInServer.start(0, data);
		System.setProperty("pelvalia.api.url", "http://localhost:" + empty.getPort());
		scan(page(true));
		Wait.until(() -> !scan.searching);
		// With noResultsTip true, an empty result shows the tip instead of the scan button, and
		// tapping the tip brings the button back.
		assertEquals(View.VISIBLE, scan.tipView.getVisibility());
		assertEquals(View.GONE, scan.scanView.getVisibility());
		scan.tipView.performClick();
		assertEquals(View.VISIBLE, scan.scanView.getVisibility());

		// With the tip declined, the scan button returns at once and the tip stays hidden.
		noResultsTip = false;
		scan(page(true));
		Wait.until(() -> !scan.searching);
		assertEquals(View.GONE, scan.tipView.getVisibility());
		assertEquals(View.VISIBLE, scan.scanView.getVisibility());
		// With the server gone, the user gets the no-connection toast instead of a tip.
		empty.stop();

		scan(page(true));
		Wait.until(() -> !scan.searching);
		assertEquals(activity.getString(R.string.no_connection_message), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, scan.scanView.getVisibility());
		// Each of the three scans ends in a results callback with zero layers, whatever the cause,
		// and no layer opens.
		assertEquals(Arrays.asList("search 320", "results 0", "search 320", "results 0", "search 320", "results 0"), heard);
		assertNull(scan.getController());
	}

	@Test
	public void backCancelsRunningVisualSearch() throws Exception {
		start();
		scan.scanView.performClick();
		shadowOf(camera()).invokeAutoFocusCallback(true, camera());
		// The main looper isn't idled here, so the search is still in progress when back is
		// pressed.
		shadowOf(camera()).invokePreviewCallback(page(true));
		assertTrue(scan.searching);
		// Back clears the searching flag and restores the scan button at once. The task is left to
		// finish, and neither a layer nor a result callback comes from it.
		activity.onBackPressed();
		assertFalse(scan.searching);
		assertEquals(View.VISIBLE, scan.scanView.getVisibility());
		Wait.until(() -> scan.searchTask.getStatus() == AsyncTask.Status.FINISHED);
		assertNull(scan.getController());
		assertEquals(Arrays.asList("search 320"), heard);
	}

	@Test
	public void trackedCoverTracksItsLinkedBackAndAutoTriggerRunsOnce() throws Exception {
		openVisionLayer();
		// The cover page enables both images, so tracking the cover also tracks its linked back,
		// and the client hears both.
		show(page(true));
		assertTrue(shown("refimage:visiondemo_cover"));
		assertTrue(shown("refimage:visiondemo_back"));
		assertTrue(heard.containsAll(Arrays.asList("tracked visiondemo visiondemo_cover", "tracked visiondemo visiondemo_back")));
		// The auto-trigger's video starts once. After the targets are lost and found again, no
		// second activity is started.
		assertEquals("video/mp4", started().getType());
		lookAway();
		show(page(true));
		assertTrue(shown("refimage:visiondemo_back"));
		assertNull(started());
	}

	@Test
	public void qrCodesAreReadOnlyWhileScanningAndTextShowsAsToast() throws Exception {
		start();
		// A code seen without tapping scan is ignored: the client hears nothing and no node is
		// added.
		show(qr("Hello there"));
		assertTrue(heard.isEmpty());
		assertFalse(shown("qrcode:"));
		scan(qr("Hello there"));
		tapQrCode("Hello there");
		// Text that is not a link shows as a toast, and no activity starts.
		assertEquals("Hello there", ShadowToast.getTextOfLatestToast());
		assertNull(started());

		// a code held down, then back switches scanning off: a touch elsewhere clears the highlight
		QRCodeGroup codes = ReflectionHelpers.getField(arView, "markerGroup");
		touch(codes.getQRCode(QRCodeController.generateQRCodeId("Hello there")), MotionEvent.ACTION_DOWN);
		activity.onBackPressed();
		assertFalse(shown("qrcode:"));
		// A touch on nothing after scanning was switched off must not fail.
		touch(null, MotionEvent.ACTION_DOWN);
	}

	@Test
	public void poiEventsReachingAScanControllerNotYetCreatedAreCounted() throws Exception {
		start();
		// This fragment is never attached. It only counts the QR codes its scan controller tracks:
		// one after the scan, none once the code is lost.
		VisualSearchFragment early = new VisualSearchFragment();
		early.setScanController(arView);
		scan(qr("Hello there"));
		assertEquals(1, early.trackedQrCodes);
		lookAway();
		assertEquals(0, early.trackedQrCodes);
	}

	@Test
	public void selectedPoiWhoseLayerClosedIsLeftByATouchElsewhere() throws Exception {
		openVisionLayer();
		show(page(false));
		LayerNode pois = ReflectionHelpers.getField(arView, "poiGroup");
		// Holding down a POI of the open layer makes it the selection. Back then closes the layer,
		// and a touch on nothing must still be handled without it.
		touch(pois.getPoi("vis-back"), MotionEvent.ACTION_DOWN);
		activity.onBackPressed();
		assertNull(scan.getController());
		touch(null, MotionEvent.ACTION_DOWN);
	}

	@Test
	public void nothingFoundTipShowsWithoutTheCameraImage() throws Exception {
		start();
		// The tip must still show when the colour image file it would draw from is gone.
		new File(scan.getColorImagePath()).delete();
		scan.tipView.showNothingFound();
		assertEquals(View.VISIBLE, scan.tipView.getVisibility());
	}

	@Test
	public void screenshotWithoutLayerHasNoWatermarkUnlessAskedAndBackClosesIt() throws Exception {
		start();
		// No layer is open, so the saved screenshot has no refimage or layer extras.
		show(page(false));
		sdk.openScreenshotMode();
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.screenshot_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent viewer = started();
		assertNull(viewer.getStringExtra("refimage"));
		assertNull(viewer.getParcelableExtra("layer"));
		// The same corner as in the watermarked shot, (280,220), stays yellow with red above 200,
		// so no watermark is drawn without the flag.
		assertTrue(Color.red(BitmapFactory.decodeFile(viewer.getStringExtra("path")).getPixel(W - 40, H - 20)) > 200);
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(activity.findViewById(R.id.screenshot_button));
		// Back closes only screenshot mode; the SDK activity keeps running.
		assertFalse(activity.isFinishing());
	}
}
