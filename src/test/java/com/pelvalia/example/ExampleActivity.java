package com.pelvalia.example;

import android.app.Activity;
import android.os.Bundle;

import com.pelvalia.sdk.LayarSDK;

/**
 * The SDK example (README): a host app's Activity that initialises the SDK and opens the layer named
 * in its "layer" extra, or scan mode when there is none.
 */
public class ExampleActivity extends Activity {
	public static final String LAYER = "layer";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayarSDK.initialize(this, "example-key", "example-secret");
		String layer = getIntent().getStringExtra(LAYER);
		if (layer != null) {
			LayarSDK.startLayarActivity(this, new ExampleClient(), layer);
		} else {
			LayarSDK.startLayarActivity(this, new ExampleClient());
		}
	}
}
