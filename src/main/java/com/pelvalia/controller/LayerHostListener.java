package com.pelvalia.controller;

import com.pelvalia.data.ActionList;

/**
 * The screen hosting a LayerController: shows messages and lets the user pick one of several
 * actions.
 */
public interface LayerHostListener {

    void showToast(String text);

    void onActionsSelected(ActionList actions);
}
