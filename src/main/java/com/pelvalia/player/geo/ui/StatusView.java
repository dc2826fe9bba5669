package com.pelvalia.player.geo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelvalia.controller.LayerController;
import com.pelvalia.player.R;

/**
 * Shows the state of the geo layer while started: a loading message while its POIs load, an
 * error message when loading failed, nothing otherwise.
 */
public class StatusView extends TextView {

    public StatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    /**
     * @param state one of LayerController's STATE_ values.
     */
    public void start(int state) {
        if (state == LayerController.STATE_LOADING) {
            setText(R.string.progress_loading);
            setVisibility(VISIBLE);
        } else if (state == LayerController.STATE_FAILED) {
            setText(R.string.status_something_went_wrong);
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    public void stop() {
        setVisibility(GONE);
    }
}
