package com.pelvalia.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap decoding helpers.
 */
public class BitmapUtils {
    /**
     * Decodes the stream of the given file, subsampled by a power of two while both sides stay at
     * least size pixels.
     */
    public static Bitmap decodeSampled(InputStream in, String filename, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream bounds = new FileInputStream(filename)) {
            BitmapFactory.decodeStream(bounds, null, options);
        } catch (IOException e) {
            // decoded unsampled below
        }
        int sample = 1;
        while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeStream(in, null, options);
    }
}
