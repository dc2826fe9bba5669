/*
 * Overlay for taking a screenshot. Attaching it posts ScreenshotStartEvent and detaching posts
 * ScreenshotEndEvent; GeoFragment uses these to switch its brief-info view's mode. The button gets
 * a ScreenshotClickListener. captureScreenshot hides the hint and flashes the screen, then asks a
 * LayarSDKFragment parent for a bitmap. That bitmap goes to ScreenshotReadyCallback, which posts a
 * SaveScreenshotTask to save and open it.
 */
package com.pelvalia.player.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

import com.pelvalia.data.FTPoi;
import com.pelvalia.data.POI;
import com.pelvalia.player.R;
import com.pelvalia.player.EventBus;
import com.pelvalia.player.event.ScreenshotEndEvent;
import com.pelvalia.player.event.ScreenshotStartEvent;
import com.pelvalia.sdk.LayarSDKFragment;

public class ScreenshotFragment extends Fragment {

    static final String TAG = ScreenshotFragment.class.getSimpleName();

    /**
     * Static and shared by all instances: set by ScreenshotReadyCallback before saving and cleared
     * by SaveScreenshotTask once ScreenshotActivity is started.
     */
    public static boolean capturing = false;

    private View flushView;
    private View hintView;

    private View buttonView;

    /**
     * Supplies the selected POI for refImage; dropped on detach.
     */
    private ArViewFragment source;

    // Reference image of the POI selected when the screenshot was taken
    String refImage;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        EventBus.getInstance().post(new ScreenshotStartEvent());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layar_fragment_create_screenshot, container,
                false);

        flushView = rootView.findViewById(R.id.screenshot_flush);
        hintView = rootView.findViewById(R.id.screenshot_hint);
        buttonView = rootView.findViewById(R.id.screenshot_button);

        buttonView.setOnClickListener(new ScreenshotClickListener(this));

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        EventBus.getInstance().post(new ScreenshotEndEvent());
        source = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The hint reappears on every resume, including a return from ScreenshotActivity.
        showHint();
    }

    final void captureScreenshot() {

        // Does nothing unless the parent fragment is a LayarSDKFragment.
        if (getParentFragment() instanceof LayarSDKFragment) {

            LayarSDKFragment parent = (LayarSDKFragment) getParentFragment();

            hideHint();
            flashScreen();
            parent.createScreenshot(new ScreenshotReadyCallback(this));

            if (source != null) {

                POI selectedPoi = source.getSelectedPoi();

                // When no source is set or the selected POI is not an FTPoi, refImage keeps
                // whatever value it already had.
                if (selectedPoi instanceof FTPoi) {

                    refImage = ((FTPoi) selectedPoi).referenceImage;
                }
            }
        }
    }

    private void showHint() {
        hintView.setVisibility(View.VISIBLE);
    }

    private void hideHint() {
        hintView.setVisibility(View.INVISIBLE);
    }

    private void flashScreen() {

        // Fades from opaque to transparent over 150 ms. Fill-before applies full opacity at once,
        // and fill-after keeps the view transparent though it stays VISIBLE.
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setFillAfter(true);
        animation.setFillBefore(true);
        animation.setDuration(150);

        flushView.setVisibility(View.VISIBLE);
        flushView.startAnimation(animation);
    }

    public void setSource(ArViewFragment source) {
        this.source = source;
    }
}
