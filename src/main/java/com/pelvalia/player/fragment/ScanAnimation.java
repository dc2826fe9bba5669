package com.pelvalia.player.fragment;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * The scan line that sweeps down the AR view while a scan runs. It may be switched from any
 * thread; the view is changed on the UI thread.
 */
class ScanAnimation
{
    private final View view;

    ScanAnimation(View view)
    {
        this.view = view;
    }

    void setRunning(final boolean running)
    {
        view.post(new Runnable() {
            public void run()
            {
                if (running) {
                    TranslateAnimation sweep = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
                            Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                            Animation.RELATIVE_TO_PARENT, 1);
                    sweep.setDuration(1500L);
                    sweep.setRepeatCount(Animation.INFINITE);
                    sweep.setRepeatMode(Animation.REVERSE);
                    view.setVisibility(View.VISIBLE);
                    view.startAnimation(sweep);
                } else {
                    view.clearAnimation();
                    view.setVisibility(View.GONE);
                }
            }
        });
    }
}
