package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;

import com.dorromex.android.scanner.DorromexScanner;
import com.dorromex.android.scanner.ScannerView;
import com.dorromex.android.utils.Res;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Stand-in for zxing's camera screen. It shows the app's "capture" layout, reads the
 * camera's preview frames and decodes barcodes and QR codes in them with zxing core, as the
 * ScanBarcodes and ScanQR extras allow, and reports each code to DorromexScanner. Watermark
 * detection (ScanDigimarc) is a device SDK and is not rebuilt here. After a code it waits until the
 * screen resumes (back from the code's page, or restarted); it closes itself when
 * DorromexScanner.Close_On_Scan is set.
 */
public class CaptureActivity extends Activity implements Camera.PreviewCallback {
	private ScannerView scannerView;
	private Camera camera;
	private final MultiFormatReader reader = new MultiFormatReader();
	private boolean waiting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		scannerView = (ScannerView) getLayoutInflater().inflate(Res.getResId(this, "layout", "capture"), null);
		setContentView(scannerView);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	private void setFormats(Intent intent) {
		EnumSet<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
		if (intent.getBooleanExtra("ScanBarcodes", true)) {
			formats.addAll(EnumSet.of(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_8, BarcodeFormat.EAN_13,
					BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR));
		}
		if (intent.getBooleanExtra("ScanQR", true)) {
			formats.add(BarcodeFormat.QR_CODE);
		}
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		reader.setHints(hints);
		waiting = formats.isEmpty();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setFormats(getIntent());
		camera = Camera.open();
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		if (waiting || data == null || data.length < size.width * size.height) {
			return;
		}
		Result result;
		try {
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false))));
		} catch (NotFoundException e) {
			return;
		} finally {
			reader.reset();
		}
		waiting = true;
		DorromexScanner.notifyScanCompleted(result.getBarcodeFormat().toString(), null, result.getText(), null, scannerView);
		if (DorromexScanner.Close_On_Scan) {
			finish();
		}
	}
}
