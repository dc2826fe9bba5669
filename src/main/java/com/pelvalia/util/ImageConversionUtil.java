/*
 * Turns an NV21 camera frame into an opaque ARGB_8888 bitmap pixel by pixel, using integer BT.601
 * math with coefficients scaled by 1024; clamp brings each channel back to 0-255.
 */
package com.pelvalia.util;

import android.graphics.Bitmap;

/**
 * Camera frame conversion.
 */
public class ImageConversionUtil {
    /**
     * Converts an NV21 preview frame (full-size Y plane, then interleaved V/U at half resolution)
     * to a mutable ARGB bitmap.
     */
    public static Bitmap toBitmap(byte[] data, int width, int height) {
        int[] argb = new int[width * height];
        int frame = width * height;
        for (int j = 0; j < height; j++) {
            // Each chroma row serves two luma rows: j = 5 gives row 2, at frame + 2 * width. The
            // data must hold at least width * height * 3 / 2 bytes.
            int uv = frame + (j >> 1) * width;
            for (int i = 0; i < width; i++) {
                int y = Math.max(0, (data[j * width + i] & 0xff) - 16);
                int v = (data[uv + (i & ~1)] & 0xff) - 128;
                int u = (data[uv + (i & ~1) + 1] & 0xff) - 128;
                int y1192 = 1192 * y;
                int r = clamp(y1192 + 1634 * v);
                int g = clamp(y1192 - 833 * v - 400 * u);
                int b = clamp(y1192 + 2066 * u);
                argb[j * width + i] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(argb, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private static int clamp(int value) {
        // 262143 is 255 * 1024 + 1023, so the shift by 10 gives 0 to 255.
        return Math.min(262143, Math.max(0, value)) >> 10;
    }
}
