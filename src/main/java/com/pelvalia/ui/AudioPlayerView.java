package com.pelvalia.ui;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvalia.player.R;

import java.io.IOException;

/**
 * Inline audio player bar: plays the audio an intent points at, with pause/play and close buttons.
 * It slides in when playback starts and out when it ends or is closed, and tells its listener.
 */
public class AudioPlayerView extends LinearLayout implements View.OnClickListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final String TAG = AudioPlayerView.class.getSimpleName();

    private final Button playButton;
    private final TextView titleView;
    private MediaPlayer player;
    private Animation showAnimation;
    private Animation hideAnimation;
    private AudioPlaybackListener listener;

    public AudioPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        playButton = new Button(context);
        playButton.setText(R.string.pause);
        playButton.setOnClickListener(this);
        titleView = new TextView(context);
        Button closeButton = new Button(context);
        closeButton.setText(R.string.close);
        closeButton.setOnClickListener(this);
        addView(playButton);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(closeButton);
        setVisibility(GONE);
    }

    public void setAnimations(Animation show, Animation hide) {
        showAnimation = show;
        hideAnimation = hide;
    }

    public void setStateListener(AudioPlaybackListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the bar and starts the audio of the intent's data once it is prepared.
     */
    public void play(Intent intent, Context context) {
        Uri uri = intent.getData();
        if (player == null) {
            player = new MediaPlayer();
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
        }
        titleView.setText(uri.getLastPathSegment());
        playButton.setText(R.string.pause);
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
            if (showAnimation != null) startAnimation(showAnimation);
            if (listener != null) listener.hideScanView();
        }
        try {
            player.setDataSource(context, uri);
            player.prepareAsync();
        } catch (IOException e) {
            Log.e(TAG, "Cannot play " + uri, e);
            hide();
        }
    }

    /**
     * Stops the current audio; the player can play again.
     */
    public void reset() {
        if (player != null) player.reset();
    }

    /**
     * Frees the player; a later play makes a new one.
     */
    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Stops the audio and slides the bar out; the listener hears that the audio is finished.
     */
    public void hide() {
        reset();
        if (getVisibility() == VISIBLE) {
            if (hideAnimation != null) startAnimation(hideAnimation);
            setVisibility(GONE);
            if (listener != null) listener.onAudioFinished();
        }
    }

    @Override
    public void onClick(View view) {
        if (view != playButton) {
            hide();
        } else if (player != null && player.isPlaying()) {
            player.pause();
            playButton.setText(R.string.play);
        } else if (player != null) {
            player.start();
            playButton.setText(R.string.pause);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        hide();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "Audio error " + what + "/" + extra);
        hide();
        return true;
    }
}
