package com.pelvalia.player.fragment;

import android.view.View;

/**
 * Hides the tip on the owner fragment and shows the hint again.
 */
class HideHintRunnable implements Runnable {
    final VisualSearchFragment owner;

    HideHintRunnable(VisualSearchFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.tipView.setVisibility(View.GONE);
        owner.setHintVisible(true);
    }
}
