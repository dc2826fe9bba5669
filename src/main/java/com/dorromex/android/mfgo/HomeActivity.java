/*
 * Shows the app's home page in a WebView and, once a page has loaded, sends links to
 * BrowserActivity. onCreate sets a cookie with app and device details, wires up the views, the
 * WebViewClient and a JavaScript bridge, then calls initView, which either loads the home url or
 * shows a retry button when there is no network. The client's mLoaded flag keeps navigation inside
 * this WebView until a page finishes. pageLoads lets a 15-second timer reveal the view only for
 * the latest page start.
 */
package com.dorromex.android.mfgo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class HomeActivity extends TrackableActivity {
    /**
     * The name under which the page's JavaScript sees the bridge object, as a global of that name.
     */
    private static final String JSNAME = "NellyCmd";
    protected WebView wv;
    protected Button retryBtn;
    protected TextView noConnectionMsg;
    protected ProgressBar loadingIndicator;
    /**
     * False until a page finishes and again after a load error; while false,
     * shouldOverrideUrlLoading lets navigations stay in this WebView.
     */
    private boolean mLoaded = false;
    private String homeUrl;
    /**
     * Counts page starts and is bumped by each onPageStarted; a timer acts only if the count is
     * unchanged when it fires.
     */
    private int pageLoads = 0;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        findViewById(R.id.left_img).setVisibility(View.GONE);

        ImageView infoBtn = (ImageView) findViewById(R.id.right_img);
        infoBtn.setVisibility(View.VISIBLE);
        infoBtn.setImageResource(R.drawable.info);
        infoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BrowserActivity.startBrowser(HomeActivity.this, getResources().getString(R.string.info_url), R.drawable.home);
            }
        });

        // Runs before initView calls loadUrl, so the cookie is stored before the first request
        // goes out.
        syncCookie();
        loadingIndicator = (ProgressBar) findViewById(R.id.progress_bar);
        noConnectionMsg = (TextView) findViewById(R.id.no_connection_msg);
        retryBtn = (Button) findViewById(R.id.retry_btn);
        wv = (WebView) findViewById(R.id.webview);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setVerticalScrollBarEnabled(true);
        wv.setWebChromeClient(new WebChromeClient());
        wv.setWebViewClient(new CustomWebViewClient());
        // Registered before initView loads the page, so the page's script can reach the bridge
        // from its first load.
        wv.addJavascriptInterface(new JavaScriptBridge(), HomeActivity.JSNAME);
        homeUrl = getResources().getString(R.string.home_url);
        initView();
    }


    // turn the page on or off-line
    private void initView() {
        // The offline branch hides the WebView, which becomes visible again only through
        // onPageFinished, onReceivedError or the 15-second timer after a later page start. Retry
        // re-runs this method, so each tap checks connectivity anew.
        if (hasInternetConnection()) {
            noConnectionMsg.setVisibility(View.GONE);
            retryBtn.setVisibility(View.GONE);
            wv.loadUrl(homeUrl);
        } else {
            wv.setVisibility(View.GONE);
            loadingIndicator.setVisibility(View.GONE);
            noConnectionMsg.setVisibility(View.VISIBLE);
            retryBtn.setVisibility(View.VISIBLE);
            retryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initView();
                }
            });
        }
    }

    private void syncCookie() {
        try {
            PackageManager pm = getPackageManager();
            ApplicationInfo ai = getApplicationInfo();
            String appName = pm.getApplicationLabel(ai).toString();
            String appMajorVersion = pm.getPackageInfo(getPackageName(), 0).versionName;
            int appBuildNo = pm.getPackageInfo(getPackageName(), 0).versionCode;
            String subNo = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

            // Builds one cookie holding the app label, version name, numeric version code and the
            // device's ANDROID_ID as query-style pairs. Any failure, such as a missing package
            // entry, is swallowed, and no cookie is set.
            String cookieStr = String.format("DorromexApp=nmAppName=%s&nmAppMajorVersion=%s&nmAppBuildNo=%d&nmSubNo=%s", appName, appMajorVersion, appBuildNo, subNo);

            CookieManager cm = CookieManager.getInstance();
            cm.setCookie("web.example", cookieStr);
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
        }
    }

    /**
     * Object exposed to the page's JavaScript
     */
    class JavaScriptBridge {
        @JavascriptInterface
        public void launchDigimarc() {
            // Opens the scanner activity on the page's request and records a page view under the
            // universal scanner screen name.
            Intent i = new Intent(HomeActivity.this, ScanQRActivity.class);
            startActivity(i);
            trackPageView(getString(R.string.analytics_scanner_universal_PV));
        }
    }

    /**
     * Customized webview client to detect url changes and timeouts
     */
    public class CustomWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // After a finished load, any navigation the page starts opens a new BrowserActivity,
            // and returning true stops this WebView from loading it. Before that, returning false
            // lets the home page's own redirects load here.
            if (mLoaded) {
                BrowserActivity.startBrowser(HomeActivity.this, url, R.drawable.home);
                return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            loadingIndicator.setVisibility(View.VISIBLE);
            // page timeout, unless a newer page has started since
            final int load = ++pageLoads;
            Thread t = new Thread() {
                public void run() {
                    try {
                        Thread.sleep(1000 * 15);
                    } catch (InterruptedException e) {
                    }


                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (load != pageLoads) {
                                return;
                            }
                            loadingIndicator.setVisibility(View.INVISIBLE);
                            wv.setVisibility(View.VISIBLE);
                        }
                    });

                }
            };
            t.start();
        }


        @Override
        public void onPageFinished(final WebView webView, final String url) {
            wv.setVisibility(View.VISIBLE);
            loadingIndicator.setVisibility(View.INVISIBLE);
            mLoaded = true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            wv.setVisibility(View.VISIBLE);
            // On error the spinner is hidden and mLoaded is reset, so the next navigation again
            // stays in this WebView.
            findViewById(R.id.progress_bar).setVisibility(View.INVISIBLE);
            mLoaded = false;
        }

    }

    private boolean hasInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();

        if (ni == null || !ni.isConnected()) {
            return false;
        }

        return true;
    }
}
