/*
 * Passes a click on its view to the owning ScreenshotFragment's captureScreenshot; which view was
 * clicked does not matter.
 */
package com.pelvalia.player.fragment;

import android.view.View;

class ScreenshotClickListener implements View.OnClickListener
{
    final ScreenshotFragment owner;

    ScreenshotClickListener(ScreenshotFragment fragment)
    {
        owner = fragment;
    }

    public void onClick(View view)
    {
        owner.captureScreenshot();
    }
}
