/*
 * Extends the library scanner view to record when it becomes visible and to wire up a tutorial
 * button. On the first layout it looks up the button and either hides it or makes it open the "how
 * it works" screen, depending on two string resources.
 */
package com.dorromex.android.mfgo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.digimarc.activities.HowItWorksActivity;
import com.dorromex.android.mfgo.R;

public class ScannerView extends com.dorromex.android.scanner.ScannerView {

	/**
	 * Shared by every instance; it stays -1 until a scanner view first becomes visible, then holds
	 * the latest time in epoch milliseconds.
	 */
	public static long scannerStartedTimestamp = -1;

	private View	tutorialButton = null; 
	
    public ScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public void init() {
    	super.init();
    }


    @Override
    protected void onWindowVisibilityChanged(int visibility)
    {
        super.onWindowVisibilityChanged(visibility);
        // Remember when the scanner became visible.
        if (visibility == View.VISIBLE)
        {
        	scannerStartedTimestamp = System.currentTimeMillis();
        }
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    	super.onLayout(changed, left, top, right, bottom);
		// Layout runs many times, so the null check limits the lookup and setup to the first pass.
		if (tutorialButton == null) {
			tutorialButton = findViewById(R.id.tutorialButton);
			String dmKey = tutorialButton.getContext().getString(R.string.digimarc_key);
			String dmName = tutorialButton.getContext().getString(R.string.digimarc_name);
			// The tutorial depends on both resources, so an empty or missing key or name removes
			// the button entirely.
			if (dmKey == null || dmKey.length() == 0 || dmName == null || dmName.length() == 0) {
				tutorialButton.setVisibility(View.GONE);
			} else {
				tutorialButton.setOnClickListener(tutorialClickedListener);
			}
		}
    }

	/**
	 * Clicks show HowItWorksActivity using this view's own context.
	 */
	private final OnClickListener tutorialClickedListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Context c = getContext();
			HowItWorksActivity.show(c);

		}
		
	};
    

}
