package com.pelvalia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * An in-app web page ("UrlToOpen", titled "Title"). Web links open in place. A layar: link ends
 * the page with RESULT_OK and the link as data (the layer starts again); a link of any other
 * scheme ends it with RESULT_ACTION and the link as data, an action for the caller to run.
 */
public class WebActivity extends Activity {

    public static final int RESULT_ACTION = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("Title"));
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new LinkHandler());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("UrlToOpen"));
    }

    private class LinkHandler extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                return false;
            }
            setResult("layar".equalsIgnoreCase(scheme) ? RESULT_OK : RESULT_ACTION, new Intent(null, uri));
            finish();
            return true;
        }
    }
}
