/*
 * Runs the resolve spinner of the scanner view. It finds its spinner image once its children are
 * inflated, and runs a frame animation on it between onResolverStarted and onResolverCompleted.
 */
package com.dorromex.android.scanner;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorromex.android.utils.Res;
import com.dorromex.android.utils.ResolverCallback;

/**
 * The camera scanning view of the capture screen: its overlay, and a spinner that turns while a
 * scanned code is resolving. The app's layout supplies the children, found by name.
 */
public class ScannerView extends FrameLayout implements ResolverCallback {
	/**
	 * Twelve frames at 80 ms each make one turn every 960 ms; the drawable repeats until stopped.
	 */
	private static final int[] SPINNER_STEPS = { R.drawable.spinner_step_1, R.drawable.spinner_step_2,
			R.drawable.spinner_step_3, R.drawable.spinner_step_4, R.drawable.spinner_step_5, R.drawable.spinner_step_6,
			R.drawable.spinner_step_7, R.drawable.spinner_step_8, R.drawable.spinner_step_9, R.drawable.spinner_step_10,
			R.drawable.spinner_step_11, R.drawable.spinner_step_12 };

	private ImageView spinner;
	private AnimationDrawable spinnerAnimation;

	public ScannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs here because the spinner child exists only once the layout's children are inflated;
		// the callbacks below need init to have run.
		init();
	}

	public void init() {
		spinner = (ImageView) findViewById(Res.getResId(getContext(), "id", "progressBar"));
		spinnerAnimation = new AnimationDrawable();
		for (int step : SPINNER_STEPS) {
			spinnerAnimation.addFrame(getResources().getDrawable(step), 80);
		}
		// The circle sits behind as the background, while the animated steps are drawn on top as
		// the image.
		spinner.setBackgroundResource(R.drawable.spinner_circle_d);
		spinner.setImageDrawable(spinnerAnimation);
	}

	@Override
	public void onResolverStarted() {
		spinner.setVisibility(View.VISIBLE);
		spinnerAnimation.start();
	}

	@Override
	public void onResolverCompleted() {
		spinnerAnimation.stop();
		spinner.setVisibility(View.GONE);
	}
}
