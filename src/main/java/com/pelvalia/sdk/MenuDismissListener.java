package com.pelvalia.sdk;

import android.content.DialogInterface;

import com.pelvalia.player.EventBus;
import com.pelvalia.player.event.ScanResumedEvent;
import com.pelvalia.player.ui.CustomMenuDialog;

/**
 * When the custom menu closes, scanning, paused while it was open, goes on, and the on-screen
 * menu button is brought up to date, since a chosen item may have changed what the menu offers.
 */
class MenuDismissListener implements DialogInterface.OnDismissListener {

    final LayarSDKActivity activity;

    MenuDismissListener(LayarSDKActivity activity, CustomMenuDialog dialog) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        EventBus.getInstance().post(new ScanResumedEvent());
        activity.updateCustomMenuButton();
    }
}
