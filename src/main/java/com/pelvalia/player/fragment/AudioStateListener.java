package com.pelvalia.player.fragment;

import android.view.View;

import com.pelvalia.ui.AudioPlaybackListener;

class AudioStateListener
    implements AudioPlaybackListener
{

    final VisualSearchFragment owner;

    AudioStateListener(VisualSearchFragment fragment)
    {
        owner = fragment;
    }

    public void hideScanView()
    {
        owner.scanView.setVisibility(View.GONE);
    }

    public void onAudioFinished()
    {
        // After audio ends, scanning restarts in 1 s, but only while no POI appearance or upload
        // is pending.
        if(owner.pendingUploads == 0 && owner.pendingSearches == 0)
            owner.handler.postDelayed(owner.restartRunnable, 1000L);
    }
}
