package com.pelvalia.player.fragment;

import android.view.View;

/**
 * A tap on the watermark opens the shown layer's web page.
 */
class WatermarkClickListener implements View.OnClickListener
{
    final BaseLayerFragment owner;

    WatermarkClickListener(BaseLayerFragment fragment)
    {
        owner = fragment;
    }

    public void onClick(View view)
    {
        if (owner.getController() != null) {
            owner.openWebPage();
        }
    }
}
