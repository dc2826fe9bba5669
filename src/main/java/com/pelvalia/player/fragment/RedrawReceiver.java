/*
 * Receives the redraw broadcast and shows, then hides, the fragment's flashView. The receiver and
 * the view are created under the same device flag, so the view exists whenever the receiver is
 * registered.
 */
package com.pelvalia.player.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

class RedrawReceiver extends BroadcastReceiver
{

    final ArViewFragment fragment;

    RedrawReceiver(ArViewFragment fragment)
    {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Toggling the view's visibility forces the UI to redraw
        fragment.flashView.setVisibility(View.VISIBLE);
        fragment.flashView.setVisibility(View.GONE);
    }
}
