package com.pelvalia.player.fragment;

import android.view.View;

class ShowHintRunnable implements Runnable {
    final VisualSearchFragment owner;

    ShowHintRunnable(VisualSearchFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The tip appears only when no progress view is visible and no search is running.
        if (owner.progressView.getVisibility() != View.VISIBLE && !owner.searching) {
            owner.tipView.setVisibility(View.VISIBLE);
            owner.setHintVisible(false);
        }
    }
}
