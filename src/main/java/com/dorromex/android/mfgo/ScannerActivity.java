/*
 * Base activity that drives the scanner. onResume creates the listener and scanner once, scan()
 * starts scanning, and the private listener handles results. An error shows a toast, restarts the
 * scanner and sends an analytics event. A scanComplete without error asks the ActionCode to
 * resolve, and a scanResolved without error opens BrowserActivity on the resolved data with
 * fromScan set and a close icon. scan() depends on onResume having run, since mScanner is assigned
 * only there.
 */
package com.dorromex.android.mfgo;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.dorromex.android.mfgo.utils.TrackingUtils;
import com.dorromex.android.scanner.ActionCode;
import com.dorromex.android.scanner.DorromexScanner;

public abstract class ScannerActivity extends TrackableActivity {
    public static final String TAG = ScannerActivity.class.getSimpleName();
    public static String last_deal_id = null;
    private DorromexScanner.ActionCodeListener mListener;
    private DorromexScanner mScanner;
    private Activity mActivity;
    private static final String DEAL_NOT_FOUND = "DealNotFound";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Let the application be responsible for closing the scan views
        DorromexScanner.setCloseOnScan(this, false);       
        // Kept as the context that the listener passes to the scanner, the toast and the browser.
        mActivity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listener and scanner are built only once per activity instance, so repeated resumes
        // reuse them.
        if (mListener == null) {
            mListener = new ScanCodeListener();
        }
        if (mScanner == null) {
            mScanner = DorromexScanner.getInstance(mListener, getString(R.string.digimarc_name), getString(R.string.digimarc_key),
                    getString(R.string.ms_key), getApplicationContext());
        }

        trackPageView(getString(R.string.analytics_scan_PV));
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        last_deal_id = null;
     }
    
    public void scan() {
        mScanner.start(mActivity, true, true, true);
    }

    
    
    private class ScanCodeListener implements DorromexScanner.ActionCodeListener {
        
        /**
         * check if there is an error and handle it; returns true if there was one
         */
        private boolean checkForError(ActionCode ac) {
            boolean hasError = false;
            String error = ac.getError();
            if (error != null) {
                Toast.makeText(mActivity, error, Toast.LENGTH_LONG).show();
                mScanner.restart(mActivity);
                // That one message is tracked as its own inactive action with a fixed label; any
                // other error text becomes the label of an error event.
                if (error.equalsIgnoreCase("This mobile link is not active and has likely expired.")) {
                    TrackingUtils.trackEvent(ScannerActivity.this, "Scan", "Scan",
                            "DigimarcInactive", "Payoff is inactive", 0);
                } else {
                    TrackingUtils.trackEvent(ScannerActivity.this, "Scan", "Scan", "DigimarcError",
                            error, 0);
                }
                hasError = true;
            }
            
            return hasError;
        }
        
        @Override
        public void codeRecognized() {
        }
        
        @Override
        public void scanComplete(ActionCode ac) {
            Log.i(TAG, "Scan completed=" + ac.getScanType());
            // Resolution is requested only when checkForError found nothing.
            if (!checkForError(ac)) {
                ac.resolve(mActivity);
            }
        }
        
        @Override
        public void scanResolved(ActionCode ac, String title, String data) {

            Log.i(TAG, "Scan resolved=" + ac.getScanType());
            if (!checkForError(ac)) {
                String type = ac.getScanType();
                // The resolved data is used as the url to open; the event takes the scan type as
                // its action and the data as its label.
                BrowserActivity.startBrowser(mActivity, data, true, false, R.drawable.close);
                TrackingUtils.trackEvent(ScannerActivity.this, "Scan", "Scan", type, data, 0);
            }
        }
    }
}
