/*
 * Shows the "point back at the page" tip, but only if no reference image or QR code is tracked
 * when it runs.
 */
package com.pelvalia.player.fragment;

class ShowTipRunnable
    implements Runnable
{

    final VisualSearchFragment owner;

    ShowTipRunnable(VisualSearchFragment fragment)
    {
        owner = fragment;
    }

    public void run()
    {
        if(owner.trackedImages == 0 && owner.trackedQrCodes == 0)
            owner.tipView.showPointBackAtPage();
    }
}
