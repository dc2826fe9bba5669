/*
 * Posted by runWhenMapReady; calls it again with the same task until the map is ready.
 */
package com.pelvalia.player.fragment;

class RetryTask implements Runnable
{

    final PoiMapFragment owner;
    final Runnable task;

    RetryTask(PoiMapFragment owner, Runnable task)
    {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public void run()
    {
        owner.runWhenMapReady(task);
    }
}
