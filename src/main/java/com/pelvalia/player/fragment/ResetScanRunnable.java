package com.pelvalia.player.fragment;

class ResetScanRunnable
    implements Runnable
{

    final VisualSearchFragment owner;

    ResetScanRunnable(VisualSearchFragment fragment)
    {
        owner = fragment;
    }

    public void run()
    {
        // Runs 4.2 s after the latest QR code is lost and only switches QR scanning off. The
        // counters are left as they are.
        owner.scanController.setQrCodeScanningEnabled(false);
    }
}
