/*
 * Lists the tips a tip view can show, each tying an icon drawable, a title string and zero or more
 * hint strings. Callers read the icon and title directly and get a random hint from pickHintResId.
 */
package com.pelvalia.player.ui;

import com.pelvalia.player.R;

import java.util.Random;

enum TipType {

    /**
     * An icon of 0 means the tip has no drawable. NOTHING_FOUND_SDK also has no hints, so picking
     * a hint for it gives 0.
     */
    POINT_BACK_AT_PAGE(R.drawable.layar_tip_point_back_at_page, R.string.tip_point_back, R.string.tip_point_back_hint), NOTHING_FOUND_1(
            R.drawable.layar_tip_nothing_found_1, R.string.tip_nothing_found, R.string.tip_nothing_found_hint_1), NOTHING_FOUND_2(
                    R.drawable.layar_tip_nothing_found_2, R.string.tip_nothing_found, R.string.tip_nothing_found_hint_2), NOTHING_FOUND_3(0,
            R.string.tip_nothing_found, R.string.tip_nothing_found_hint_3, R.string.tip_nothing_found_hint_4, R.string.tip_nothing_found_hint_5), NOTHING_FOUND_SDK(
                    0, R.string.tip_nothing_found);

    int iconResId = 0;

    int titleResId = 0;

    private int[] hintResIds = {};

    TipType(int iconResId, int titleResId, int... hintResIds) {
        this.iconResId = iconResId;
        this.titleResId = titleResId;
        this.hintResIds = hintResIds;
    }

    /**
     * Returns 0 when there are no hints, otherwise one hint chosen uniformly. For NOTHING_FOUND_3,
     * each of its three hints has a one-in-three chance, so two calls may differ.
     */
    final int pickHintResId() {
        if (hintResIds.length == 0) {
            return 0;
        }

        Random random = new Random();
        int index = random.nextInt(hintResIds.length);
        return hintResIds[index];
    }
}
