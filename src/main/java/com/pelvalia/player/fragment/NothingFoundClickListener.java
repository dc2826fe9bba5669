/*
 * Tapping the tip view dismisses it, shows the scan button again and sets the watermark to its low
 * state.
 */
package com.pelvalia.player.fragment;

import android.view.View;

class NothingFoundClickListener implements View.OnClickListener
{
    final VisualSearchFragment owner;

    NothingFoundClickListener(VisualSearchFragment fragment)
    {
        owner = fragment;
    }

    public void onClick(View view)
    {
        owner.tipView.hide();
        owner.scanView.setVisibility(View.VISIBLE);
        owner.updateWatermark(false);
    }
}
