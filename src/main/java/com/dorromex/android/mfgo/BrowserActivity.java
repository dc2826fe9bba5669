/*
 * Runs the in-app browser on top of AbstractBrowserActivity. The static start methods pack the url
 * and three display options into an Intent, and onCreate unpacks them before the base class runs.
 * The overridden getters then supply the header, icons, trust rule and WebViewClient that the base
 * class asks for. When shown, the header closes the activity with RESULT_OK. The WebViewClient
 * built here wraps DorromexWebViewClient and sends analytics events for handled commands, page
 * views and failures, plus load or fail timings measured from a start time kept per url.
 */
package com.dorromex.android.mfgo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.analytics.tracking.android.EasyTracker;
import com.dorromex.android.browser.AbstractBrowserActivity;
import com.dorromex.android.browser.DorromexWebViewClient;
import com.dorromex.android.mfgo.utils.ICallback;
import com.dorromex.android.mfgo.utils.TrackingUtils;
import com.dorromex.android.mfgo.views.TitleBarView;

import java.util.HashMap;
import java.util.Map;

public class BrowserActivity extends AbstractBrowserActivity {
    public static final String TAG = BrowserActivity.class.getSimpleName();
    private TitleBarView    titleBarView;

    private boolean         fromScan    = false;                                // Whether the browser was opened from a scan
    private boolean         hideHeader  = false;                                // Once this flag is set, header panel is hidden
    /**
     * Drawable resource for the header's left button; it is R.drawable.home when the intent lacks
     * the extra.
     */
    private int             leftImageResId;

    /**
     * These extra keys are shared by the start methods and onCreate, so both sides must use the
     * same strings or the values fall back to their defaults.
     */
    private static final String FROM_SCAN_EXTRA = "fromScan";
    private static final String HIDE_HEADER_EXTRA = "hideHeader";
    private static final String LEFT_IMAGE_RES_ID = "left_image_id";


    /**
     * Loads the provided URL into the internal browser of the application.
     *
     * @param ctx the context
     * @param url the url to load
     * @param leftImageResId image resource for the left header button
     */
    public static final void startBrowser(final Context ctx, final String url, boolean isFromScan, boolean isHideHeader, int leftImageResId) {
        // The url travels as the intent data, which getInitialUrl reads back, while the options
        // travel as extras.
        final Intent browserIntent = new Intent(ctx, BrowserActivity.class);
        browserIntent.setData(Uri.parse(url));
        browserIntent.putExtra(FROM_SCAN_EXTRA, isFromScan);
        browserIntent.putExtra(HIDE_HEADER_EXTRA, isHideHeader);
        browserIntent.putExtra(LEFT_IMAGE_RES_ID, leftImageResId);
        ctx.startActivity(browserIntent);
    }

    public static final void startBrowserForResult(final Activity ctx, final String url, boolean isFromScan, boolean isHideHeader, int requestCode,
                                         int leftImageResId) {
        final Intent browserIntent = new Intent(ctx, BrowserActivity.class);
        browserIntent.setData(Uri.parse(url));
        browserIntent.putExtra(FROM_SCAN_EXTRA, isFromScan);
        browserIntent.putExtra(HIDE_HEADER_EXTRA, isHideHeader);
        browserIntent.putExtra(LEFT_IMAGE_RES_ID, leftImageResId);
        // requestCode comes back to the caller's onActivityResult, and the header's left button
        // sets RESULT_OK before finishing.
        ctx.startActivityForResult(browserIntent, requestCode);
    }

    /**
     * Overloaded version, not from a scan and with the header shown.
     *
     * @param ctx the context
     * @param url the url to load
     * @param leftImageResId image resource for the left header button
     */
    public static final void startBrowser(final Context ctx, final String url, int leftImageResId) {
        startBrowser(ctx, url, false, false, leftImageResId);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate so that hideHeader and leftImageResId already
        // hold the intent's values if the base class calls getHeaderView or other overrides during
        // its own onCreate.
        Intent intent = getIntent();
        if (intent != null) {
            fromScan = intent.getBooleanExtra(FROM_SCAN_EXTRA, false);
            hideHeader  = intent.getBooleanExtra(HIDE_HEADER_EXTRA, false);
            leftImageResId = intent.getIntExtra(LEFT_IMAGE_RES_ID, R.drawable.home);
        }

        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // This activity extends the base browser rather than TrackableActivity, so it reports its
        // own start and stop to the analytics tracker.
        EasyTracker.getInstance(this).activityStart(this);
    }


    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    public void error(String error) {
        Log.e(TAG, error);
    }

    @Override
    public Drawable getBackDrawableIcon() {
        return getResources().getDrawable(R.drawable.ic_browser_back);
    }

    @Override
    public View getFooterView() {
        return null;
    }

    @Override
    public Drawable getFwdDrawableIcon() {
        return getResources().getDrawable(R.drawable.ic_browser_forward);
    }

    @Override
    public View getHeaderView() {
        // Returns null when hideHeader is set. Otherwise it builds a new TitleBarView, keeps it in
        // titleBarView, and gives it a first callback that finishes with RESULT_OK and a second
        // that does nothing.
        TitleBarView view = null;
        if (!hideHeader) {
            view = new TitleBarView(this, new ICallback() {

                @Override
                public void call(Object param) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }, new ICallback() {

                @Override
                public void call(Object param) {
                }
            });
            titleBarView = view;
        }
        // The left image is applied through the stored field, so with the header hidden it only
        // reaches a TitleBarView kept from an earlier call.
        if (titleBarView != null) {
            titleBarView.setLeftImage(leftImageResId);
        }

        return view;
    }

    @Override
    public String getInitialUrl() {
        // getDataString returns the url set by the start methods, or null when the intent carries
        // no data.
        return getIntent().getDataString();
    }

    @Override
    public Drawable getReloadDrawableIcon() {
        return getResources().getDrawable(R.drawable.ic_browser_refresh);
    }

    @Override
    public Drawable getStopDrawableIcon() {
        return null;
    }

    @Override
    public void loadingComplete() {

    }

    /*
     * true for pages of the home page's host: they alone may call the JavaScript bridges
     */
    @Override
    public boolean isTrustedUrl(String url) {
        // Hosts are compared ignoring case. A url with no host part makes getHost return null, and
        // equalsIgnoreCase(null) then gives false.
        return url != null && Uri.parse(getString(R.string.home_url)).getHost().equalsIgnoreCase(Uri.parse(url).getHost());
    }

    /*
     * true if the web browser can allow scaling
     */
    @Override
    public boolean shouldAllowZoom() {
        return false;
    }

    @Override
    protected WebViewClient getWebViewClient() {
        return new DorromexWebViewClient(BrowserActivity.this) {
            // Start times in milliseconds, keyed by url. onPageStarted writes them, and they are
            // read when the same url string finishes or fails; a url with no entry gets no timing
            // hit.
            private Map<String, Long> startTime = new HashMap<String, Long>();

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The parent decides whether the url is a command it handles itself. Only when it
                // returns true is a Command event sent with the url as label, and the same result
                // is passed back to the WebView.
                boolean result = super.shouldOverrideUrlLoading(view, url);
                if (result) {
                    TrackingUtils.trackEvent(BrowserActivity.this, "Browser", "Browser", "Command", url, 0);
                }
                return result;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // log the start time for the page
                startTime.put(url, System.currentTimeMillis());
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);
                long endT = System.currentTimeMillis();
                // Timing needs a start recorded for exactly the same url string. For example, a
                // page started at 1000 ms and finished at 3500 ms sends a LoadTime of 2500. The
                // PageView event is sent either way.
                if (startTime.containsKey(url)) {
                    long startT = startTime.get(url);
                    TrackingUtils.trackTiming(BrowserActivity.this, "Browser", "Browser", endT - startT, "LoadTime", url);
                }
                TrackingUtils.trackEvent(BrowserActivity.this, "Browser", "Browser", "PageView", url, 0);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                long endT = System.currentTimeMillis();
                // Same timing rule as onPageFinished, but keyed by failingUrl and labelled
                // FailTime; the WebView's errorCode becomes the event value.
                if (startTime.containsKey(failingUrl)) {
                    long startT = startTime.get(failingUrl);
                    TrackingUtils.trackTiming(BrowserActivity.this, "Browser", "Browser", endT - startT, "FailTime", failingUrl);
                }
                TrackingUtils.trackEvent(BrowserActivity.this, "Browser", "Browser", "PageView Failed", failingUrl, errorCode);
            }
        };
    }

}
