package com.digimarc.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the watermark reader SDK's tutorial screen: a plain screen that says how to scan.
 */
public class HowItWorksActivity extends Activity {

	public static void show(Context c) {
		Intent i = new Intent(c, HowItWorksActivity.class);
		// Starting an activity from a non-activity context needs the new-task flag, or Android
		// throws.
		if (!(c instanceof Activity)) {
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		c.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setPadding(32, 32, 32, 32);
		text.setText("Hold the camera over the printed page, flat and steady, until it vibrates.");
		setContentView(text);
	}
}
