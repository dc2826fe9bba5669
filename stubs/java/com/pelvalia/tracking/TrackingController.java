/*
 * Stand-in for the native image and QR tracking engine (not rebuilt here). QR codes in camera frames
 * are read with zxing core. A reference image counts as tracked when a 16x16 greyscale thumbnail of
 * the frame correlates with the thumbnail of its features file (the stand-in server serves the image
 * itself as features); its pose is the identity, and images linked from it are tracked with the
 * link's matrix as pose. The renderer reads the tracked ids (getTrackedIds) each frame and hands them on,
 * so the stand-in calls no listener itself. QR codes get the ids QRCodeController.generateQRCodeId gives.
 */
package com.pelvalia.tracking;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pelvalia.TrackingListener;
import com.pelvalia.player.vision.qrcode.QRCodeController;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TrackingController {
    /** getTrackingState: not tracked, seen in the current frame, or held since an earlier one. */
    private static final int STATE_LOST = 0, STATE_TRACKED = 1, STATE_HELD = 2;
    private static final int THUMB = 16;
    private static final float[] IDENTITY = { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };

    private float minCorrelation = 0.5f;
    private long holdMs = 300;
    private boolean qrEnabled;
    private long frameTime;
    private long frameCount;
    private final Map<String, float[]> images = new HashMap<String, float[]>();
    private final Set<String> disabled = new HashSet<String>();
    private final Map<String, Map<String, float[]>> links = new HashMap<String, Map<String, float[]>>();
    private final Map<String, String> qrContent = new HashMap<String, String>();
    private final Map<String, Long> lastSeen = new LinkedHashMap<String, Long>();
    private final Map<String, Long> lastSeenFrame = new HashMap<String, Long>();
    private final Map<String, float[]> poses = new HashMap<String, float[]>();

    /**
     * minCorrelationPercent: how closely (0-100) a frame must match an image; holdMs: how long a
     * target stays tracked after the last frame that showed it.
     */
    public synchronized void configure(int minCorrelationPercent, int holdMs) {
        this.minCorrelation = minCorrelationPercent / 100f;
        this.holdMs = holdMs;
    }

    /** Forgets every image, link, target and QR code. */
    public synchronized void reset() {
        images.clear();
        disabled.clear();
        links.clear();
        qrContent.clear();
        lastSeen.clear();
        lastSeenFrame.clear();
        poses.clear();
    }

    public synchronized void setQrCodeScanningEnabled(boolean enabled) {
        qrEnabled = enabled;
    }

    public synchronized boolean isQrCode(String id) {
        return qrContent.containsKey(id);
    }

    public synchronized String getQrContent(String id) {
        return qrContent.get(id);
    }

    /** The target's pose (column-major 4x4), or null when it is not tracked. */
    public synchronized float[] getPose(String id) {
        return getTrackingState(id) == STATE_LOST ? null : poses.get(id).clone();
    }

    public synchronized int getTrackingState(String id) {
        Long seen = lastSeen.get(id);
        if (seen == null || frameTime - seen > holdMs) {
            return STATE_LOST;
        }
        return lastSeenFrame.get(id) == frameCount ? STATE_TRACKED : STATE_HELD;
    }

    /** The ids tracked as of the last frame. */
    public synchronized String[] getTrackedIds() {
        List<String> ids = new ArrayList<String>();
        for (String id : lastSeen.keySet()) {
            if (getTrackingState(id) != STATE_LOST) {
                ids.add(id);
            }
        }
        return ids.toArray(new String[ids.size()]);
    }

    /** Reads the image file as the features of imageKey; an unreadable file adds nothing. */
    public synchronized void addImage(String featuresFilename, String imageKey) {
        Bitmap bitmap = null;
        try (FileInputStream in = new FileInputStream(featuresFilename)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            // unreadable
        }
        if (bitmap == null) {
            return;
        }
        Bitmap small = Bitmap.createScaledBitmap(bitmap, THUMB, THUMB, true);
        int[] pixels = new int[THUMB * THUMB];
        small.getPixels(pixels, 0, THUMB, 0, 0, THUMB, THUMB);
        float[] grey = new float[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            grey[i] = 0.299f * ((p >> 16) & 0xff) + 0.587f * ((p >> 8) & 0xff) + 0.114f * (p & 0xff);
        }
        images.put(imageKey, normalize(grey));
        disabled.remove(imageKey);
    }

    /**
     * The listener for the image's reports. Reports reach listeners through the renderer, which
     * hands on getTrackedIds each frame, so nothing is kept here.
     */
    public void setTarget(String imageKey, TrackingListener target) {
    }

    /** Clears the links out of the image, before its new links are added. */
    public synchronized void prepareImage(String imageKey) {
        links.remove(imageKey);
    }

    /** While fromKey is tracked, toKey is tracked too, with the given pose. */
    public synchronized void addLink(String fromKey, String toKey, float[] matrix) {
        Map<String, float[]> out = links.get(fromKey);
        if (out == null) {
            links.put(fromKey, out = new HashMap<String, float[]>());
        }
        out.put(toKey, matrix);
    }

    public synchronized void setImageEnabled(String imageKey, boolean enabled) {
        if (enabled) {
            disabled.remove(imageKey);
        } else {
            disabled.add(imageKey);
        }
    }

    public synchronized boolean hasImage(String imageKey) {
        return images.containsKey(imageKey);
    }

    /** Tracks one NV21 camera frame. */
    public synchronized void processFrame(byte[] data, int width, int height) {
        frameTime = SystemClock.uptimeMillis();
        frameCount++;
        float[] frame = thumbnail(data, width, height);
        for (Map.Entry<String, float[]> image : images.entrySet()) {
            if (!disabled.contains(image.getKey()) && correlation(frame, image.getValue()) >= minCorrelation) {
                seen(image.getKey(), IDENTITY);
                Map<String, float[]> out = links.get(image.getKey());
                if (out != null) {
                    for (Map.Entry<String, float[]> link : out.entrySet()) {
                        seen(link.getKey(), link.getValue());
                    }
                }
            }
        }
        if (qrEnabled) {
            readQrCode(data, width, height);
        }
    }

    private void seen(String id, float[] pose) {
        lastSeen.put(id, frameTime);
        lastSeenFrame.put(id, frameCount);
        poses.put(id, pose);
    }

    private void readQrCode(byte[] data, int width, int height) {
        try {
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false))));
            String id = QRCodeController.generateQRCodeId(result.getText());
            qrContent.put(id, result.getText());
            seen(id, IDENTITY);
        } catch (Exception e) {
            // no readable QR code in this frame
        }
    }

    /** The Y plane averaged down to THUMB x THUMB, normalized. */
    private static float[] thumbnail(byte[] data, int width, int height) {
        float[] sum = new float[THUMB * THUMB];
        int[] count = new int[THUMB * THUMB];
        for (int y = 0; y < height; y++) {
            int row = y * THUMB / height * THUMB;
            for (int x = 0; x < width; x++) {
                sum[row + x * THUMB / width] += data[y * width + x] & 0xff;
                count[row + x * THUMB / width]++;
            }
        }
        for (int i = 0; i < sum.length; i++) {
            sum[i] /= Math.max(1, count[i]);
        }
        return normalize(sum);
    }

    /** Zero mean, unit length; a flat image stays all zero. */
    private static float[] normalize(float[] v) {
        float mean = 0, norm = 0;
        for (float f : v) {
            mean += f / v.length;
        }
        for (int i = 0; i < v.length; i++) {
            v[i] -= mean;
            norm += v[i] * v[i];
        }
        norm = (float) Math.sqrt(norm);
        for (int i = 0; norm > 0 && i < v.length; i++) {
            v[i] /= norm;
        }
        return v;
    }

    private static float correlation(float[] a, float[] b) {
        float c = 0;
        for (int i = 0; i < a.length; i++) {
            c += a[i] * b[i];
        }
        return c;
    }
}
