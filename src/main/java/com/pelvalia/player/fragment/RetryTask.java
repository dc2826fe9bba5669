package com.pelvalia.player.fragment;

class RetryTask implements Runnable
{

    final PoiMapFragment owner;
    final Runnable task;

    RetryTask(PoiMapFragment poimapfragment, Runnable runnable)
    {
        owner = poimapfragment;
        task = runnable;
    }

    @Override
    public void run()
    {
        // Going back through runWhenMapReady means a further failure schedules another retry.
        owner.runWhenMapReady(task);
    }
}
