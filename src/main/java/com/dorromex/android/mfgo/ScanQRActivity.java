package com.dorromex.android.mfgo;

/**
 * This activity is invoked from the web view; it starts the scanner and finishes right away
 */
public class ScanQRActivity extends ScannerActivity {

    public static final String TAG = ScanQRActivity.class.getSimpleName();

    @Override
    protected void onResume() {
        super.onResume();
        // start the scanner
        scan();
        finish();
    }
}
