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
        // Runs 4.2 s after the latest POI change and only switches heading off. The counters are
        // left as they are.
        owner.scanController.setHeadingEnabled(false);
    }
}
