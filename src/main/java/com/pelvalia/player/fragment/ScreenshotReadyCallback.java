package com.pelvalia.player.fragment;

import android.graphics.Bitmap;

import com.pelvalia.player.rendering.ScreenshotCallback;

class ScreenshotReadyCallback implements ScreenshotCallback {

    final ScreenshotFragment fragment;

    ScreenshotReadyCallback(ScreenshotFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScreenshotCaptured(Bitmap screenShot) {
        // Saving is skipped once the fragment has no view. Posting moves the save onto the UI
        // thread.
        if (screenShot != null && fragment.getView() != null) {
            // Set until SaveScreenshotTask has opened the result, so leaving screenshot mode
            // meanwhile does not count as closing it unused.
            ScreenshotFragment.capturing = true;
            fragment.getView().post(new SaveScreenshotTask(fragment, screenShot));
        }
    }
}
