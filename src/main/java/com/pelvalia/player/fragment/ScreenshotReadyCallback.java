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
        if (fragment.getView() != null) {
            fragment.getView().post(new SaveScreenshotTask(fragment, screenShot));
        }
    }
}
