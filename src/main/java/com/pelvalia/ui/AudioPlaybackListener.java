package com.pelvalia.ui;

/**
 * Told by AudioPlayerView when its player is shown and when playback ends.
 */
public interface AudioPlaybackListener {
    void hideScanView();

    void onAudioFinished();
}
