/*
 * Hides the fragment's tip view; posted through the handler when a POI appears.
 */
package com.pelvalia.player.fragment;

class HideTipRunnable
    implements Runnable
{

    final VisualSearchFragment owner;

    HideTipRunnable(VisualSearchFragment fragment)
    {
        owner = fragment;
    }

    public void run()
    {
        owner.tipView.hide();
    }
}
