package com.pelvalia.player.fragment;

class RestartScanRunnable implements Runnable
{
    final VisualSearchFragment owner;

    RestartScanRunnable(VisualSearchFragment fragment)
    {
        owner = fragment;
    }

    public void run()
    {
        // Posted once no POI event or audio is pending: QR code scanning is switched back on.
        owner.scanController.setQrCodeScanningEnabled(true);
    }
}
