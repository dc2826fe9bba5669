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
        // After audio ends, scanning restarts in 1 s, but only while no reference image or QR code
        // is tracked.
        if(owner.trackedQrCodes == 0 && owner.trackedImages == 0)
            owner.handler.postDelayed(owner.restartRunnable, 1000L);
    }
}
