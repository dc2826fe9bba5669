/*
 * Robolectric tests of NV21 frame helpers on frames built from one QR matrix: blanking the code to
 * 128 with its covered share returned, and turning a red-tinted frame into a colour bitmap and a
 * half-size greyscale JPEG.
 */
package com.pelvalia.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilTest {
	private static final int W = 320, H = 240;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final BitMatrix code;
	/** left, top, width, height of the code without its quiet zone (version 1: 21 modules) */
	private final int[] box;

	public ImageUtilTest() throws Exception {
		code = new QRCodeWriter().encode("demo", BarcodeFormat.QR_CODE, 160, 160);
		// QRCodeWriter fits 21 modules plus a 4-module quiet zone, 29 in all, at 5 pixels each
		// into 160, centred, so box is 27, 27, 105, 105.
		box = code.getEnclosingRectangle();
	}

	@Test
	public void removeQRCodeBlanksTheCodeAndTellsTheShareItCovered() {
		byte[] frame = Frames.nv21(code, W, H);
		// The share is box area over frame area: 105 * 105 / 76800, about 0.144.
		assertEquals(box[2] * box[3] / (float) (W * H), ImageUtil.removeQRCode(frame, W, H), 0.01f);
		assertEquals((byte) 128, frame[(box[1] + 2) * W + box[0] + 2]);
		assertEquals((byte) 128, frame[(box[1] + box[3] - 3) * W + box[0] + box[2] - 3]);
		// Three pixels beyond the box's bottom-right corner lies outside the code and must stay
		// 255.
		assertEquals((byte) 255, frame[(box[1] + box[3] + 3) * W + box[0] + box[2] + 3]);

		byte[] plain = Frames.nv21(null, W, H);
		assertEquals(0f, ImageUtil.removeQRCode(plain, W, H), 0f);
		// With a null matrix nothing is removed: the share is 0 and the frame is unchanged.
		assertArrayEquals(Frames.nv21(null, W, H), plain);
	}

	@Test
	public void frameBecomesColourBitmapAndScaledGreyscaleJpeg() throws Exception {
		byte[] frame = Frames.nv21(code, W, H);
		// Chroma follows the W * H luma bytes as V, U pairs, so every even offset from W * H is a
		// V byte.
		for (int i = W * H; i < frame.length; i += 2) {
			frame[i] = (byte) 255; // V first in NV21: red
		}
		// the centre of the top-left finder pattern is black
		int x = box[0] + box[2] / 6, y = box[1] + box[3] / 6;
		Bitmap colour = ImageConversionUtil.toBitmap(frame, W, H);
		assertEquals(Color.rgb(202, 0, 0), colour.getPixel(x, y));

		File jpeg = folder.newFile("grey.jpg");
		ImageUtil.scaleAndWriteGrayscaleJPEG(frame, W, H, 160, jpeg.getPath(), 80);
		Bitmap grey;
		try (FileInputStream in = new FileInputStream(jpeg)) {
			grey = BitmapFactory.decodeStream(in);
		}
		assertEquals(160, grey.getWidth());
		assertEquals(120, grey.getHeight());
		int pixel = grey.getPixel(x / 2, y / 2);
		assertTrue(Color.red(pixel) < 40 && Math.abs(Color.red(pixel) - Color.blue(pixel)) < 8);
		assertTrue(Color.red(grey.getPixel(159, 119)) > 240);
	}
}
