package com.dorromex.android.browser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Lets the user pick a file for a page's upload form. The picked Uri is left in
 * AbstractBrowserActivity.FileUploadURI, which the browser hands to the page when it resumes.
 */
public class FileUploadActivity extends Activity {
	private static final int PICK_FILE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		pick.addCategory(Intent.CATEGORY_OPENABLE);
		pick.setType("*/*");
		startActivityForResult(pick, PICK_FILE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		AbstractBrowserActivity.FileUploadURI = (resultCode == RESULT_OK && data != null) ? data.getData() : null;
		finish();
	}
}
