package com.pelvalia.util;

import android.graphics.Bitmap;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.detector.Detector;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Work on NV21 camera frames before a visual search.
 */
public class ImageUtil {
    private static final String TAG = ImageUtil.class.getSimpleName();

    /**
     * Finds a QR code in the frame, blanks it out of the frame's Y plane (mid grey) and returns the
     * share of the frame it covered, 0 to 1; 0 when there is none.
     */
    public static float removeQRCode(byte[] data, int width, int height) {
        DetectorResult found;
        try {
            found = new Detector(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false))).getBlackMatrix()).detect();
        } catch (Exception e) {
            return 0f;
        }
        // Points 0-2 are the centres of the bottom-left, top-left and top-right finder patterns,
        // which lie 3.5 modules inside the code's corners.
        ResultPoint[] p = found.getPoints();
        int modules = found.getBits().getWidth();
        float scale = modules / (modules - 7f);
        float cx = (p[0].getX() + p[2].getX()) / 2, cy = (p[0].getY() + p[2].getY()) / 2;
        float minX = width, minY = height, maxX = 0, maxY = 0;
        float[][] corners = { { p[0].getX(), p[0].getY() }, { p[1].getX(), p[1].getY() }, { p[2].getX(), p[2].getY() },
                { p[0].getX() + p[2].getX() - p[1].getX(), p[0].getY() + p[2].getY() - p[1].getY() } };
        for (float[] c : corners) {
            float x = cx + (c[0] - cx) * scale, y = cy + (c[1] - cy) * scale;
            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x);
            minY = Math.min(minY, y);
            maxY = Math.max(maxY, y);
        }
        int x0 = Math.max(0, (int) minX), x1 = Math.min(width, (int) Math.ceil(maxX));
        int y0 = Math.max(0, (int) minY), y1 = Math.min(height, (int) Math.ceil(maxY));
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                data[y * width + x] = (byte) 128;
            }
        }
        return Math.max(0, x1 - x0) * (float) Math.max(0, y1 - y0) / (width * (float) height);
    }

    /**
     * Writes the frame's Y plane as a greyscale JPEG whose longer side is at most targetSize. A
     * failed write is logged.
     */
    public static void scaleAndWriteGrayscaleJPEG(byte[] data, int width, int height, int targetSize, String path, int quality) {
        float scale = Math.min(1f, targetSize / (float) Math.max(width, height));
        int w = Math.max(1, Math.round(width * scale)), h = Math.max(1, Math.round(height * scale));
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            int sy = Math.min(height - 1, (int) (y / scale));
            for (int x = 0; x < w; x++) {
                int g = data[sy * width + Math.min(width - 1, (int) (x / scale))] & 0xff;
                pixels[y * w + x] = 0xff000000 | (g << 16) | (g << 8) | g;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            Log.e(TAG, "Failed to write " + path, e);
        } finally {
            StreamUtils.close(out);
        }
        bitmap.recycle();
    }
}
