package com.pelvalia.ui;

/**
 * Lets a fragment consume a back press; true means it was handled.
 */
public interface BackPressListener {
    boolean onBackPressed();
}
