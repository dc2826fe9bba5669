package com.pelvalia.player.fragment;

class AbortScanRunnable implements Runnable
{
    final VisualSearchFragment owner;

    AbortScanRunnable(VisualSearchFragment fragment)
    {
        owner = fragment;
    }

    public void run()
    {
        // A POI that appears or is updated ends a running visual search; its late result is then
        // dropped by handleResponse.
        if (owner.searching) {
            if (owner.searchTask != null) {
                owner.searchTask.cancel(true);
            }
            owner.searching = false;
            owner.scanController.setBaseEnabled(false);
        }
    }
}
