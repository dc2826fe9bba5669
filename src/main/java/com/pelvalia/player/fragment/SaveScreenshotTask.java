/*
 * Writes a captured screenshot to "screenshot.jpg" in the cache directory as a JPEG. A watermark
 * is stamped in the bottom-right corner in LAYAR mode or when the watermark is enabled. It then
 * opens ScreenshotActivity with the file path, current time, the fragment's reference image and
 * the layer from the sticky ContentEvent. Finally it clears ScreenshotFragment.capturing, which
 * ScreenshotReadyCallback set before posting this task to the fragment's view.
 */
package com.pelvalia.player.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import com.pelvalia.ScreenshotActivity;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.player.R;
import com.pelvalia.player.AppConfig;
import com.pelvalia.player.EventBus;
import com.pelvalia.player.PlayerMode;
import com.pelvalia.player.event.ContentEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class SaveScreenshotTask implements Runnable {
    private Bitmap bitmap;
    final ScreenshotFragment fragment;

    SaveScreenshotTask(ScreenshotFragment fragment, Bitmap bitmap) {
        this.fragment = fragment;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {

        File outputDir = fragment.getActivity().getExternalCacheDir();
        // The external cache directory is null when external storage is unavailable, so the
        // internal cache is used instead.
        if (outputDir == null) {
            outputDir = fragment.getActivity().getCacheDir();
        }

        try {
            // A fixed name, so each screenshot replaces the previous file.
            File outputFile = new File(outputDir, "screenshot.jpg");
            FileOutputStream out = new FileOutputStream(outputFile);

            if (AppConfig.getInstance().getAppMode() == PlayerMode.LAYAR
                    || AppConfig.getInstance().isWatermarkEnabled()) {

                Bitmap watermark = BitmapFactory.decodeResource(fragment.getResources(),
                        R.drawable.layar_watermark);

                int padding = fragment.getResources().getDimensionPixelSize(
                        R.dimen.watermark_padding);

                // Draws onto the captured bitmap itself, which Canvas requires to be mutable. For
                // a 1080x1920 bitmap, a 200x80 watermark and 16 px padding, the watermark lands at
                // (864, 1824).
                new Canvas(bitmap).drawBitmap(watermark,
                        bitmap.getWidth() - watermark.getWidth() - padding,
                        bitmap.getHeight() - watermark.getHeight() - padding, new Paint());
            }

            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();

            ContentEvent event = EventBus.getInstance().getStickyEvent(ContentEvent.class);
            // The layer is null when no ContentEvent has been posted or when it carries no
            // controller.
            Layer20 layer = (event == null || event.getContent() == null)
                    ? null
                    : event.getContent().getLayer();

            Intent intent = new Intent(fragment.getActivity(), ScreenshotActivity.class);
            intent.putExtra("path", outputFile.getAbsolutePath());
            intent.putExtra("timestamp", System.currentTimeMillis());
            intent.putExtra("refimage", fragment.refImage);
            intent.putExtra("layer", layer);

            fragment.getActivity().startActivity(intent);

            // Cleared only after ScreenshotActivity has been started.
            ScreenshotFragment.capturing = false;

        } catch (IOException e) {
            Log.e(ScreenshotFragment.TAG, "Failed to save screenshot", e);
        }
    }
}
