package com.dorromex.android.browser;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.StringTokenizer;

/**
 * URL helpers and WebView setup used by the browser.
 */
public class WebTools {
    /**
     * Cached user agent string of a default WebView, created lazily.
     */
    private static String USER_AGENT = null;

    public static boolean isWeb(String url) {
        return url.toLowerCase().startsWith("http");
    }

    public static String getUserAgent(Context ctx) {
        if (USER_AGENT == null) {
            USER_AGENT = new WebView(ctx.getApplicationContext()).getSettings().getUserAgentString();
        }
        return USER_AGENT;
    }

    /**
     * Returns true for mailto: urls and for urls in the special matmsg style
     */
    public static boolean isEmail(String url) {
        return url.toLowerCase().startsWith("mailto") || WebTools.isSpecialEmail(url);
    }

    /**
     * returns true if the given url is in the special mail style: matmsg
     */
    public static boolean isSpecialEmail(String url) {
        return url.toLowerCase().startsWith("matmsg");
    }

    /**
     * Extracts the e-mail address from a mailto: or matmsg url
     */
    public static String extractEmailAddress(String url) {
        String ret;
        if (WebTools.isSpecialEmail(url)) {
            final StringTokenizer st = new StringTokenizer(url, ";");
            ret = st.nextElement().toString().substring(10);
        } else {
            ret = url.substring(7);
        }
        return ret;
    }

    /**
     * Extracts the subject from a matmsg url; empty for other urls
     */
    public static String extractEmailSubject(String url) {
        String ret = "";
        if (WebTools.isSpecialEmail(url)) {
            final StringTokenizer st = new StringTokenizer(url, ";");
            st.nextElement();
            ret = st.nextToken().toString().substring(4);
        }
        return ret;
    }

    /**
     * Extracts the body from a matmsg url; empty for other urls
     */
    public static String extractEmailBody(String url) {
        String ret = "";
        if (WebTools.isSpecialEmail(url)) {
            final StringTokenizer st = new StringTokenizer(url, ";");
            st.nextElement();
            st.nextElement();
            ret = st.nextToken().toString().substring(5);
        }
        return ret;
    }

    /**
     * Determines if two urls are the same
     */
    public static boolean sameUrl(String url1, String url2) {
        if (url1 == null || url2 == null) {
            return false;
        } else {
            return url1.equals(url2);
        }
    }

    /**
     * Returns true for tel: urls
     */
    public static boolean isPhone(String url) {
        return (url.toLowerCase().startsWith("tel"));
    }

    /**
     * Returns true for sms: or mms: urls
     */
    public static boolean isSMS(String url) {
        return (url.toLowerCase().startsWith("sms") || url.toLowerCase().startsWith("mms"));
    }

    /**
     * Parse the url to get the parameter value, or null if it is absent
     */
    protected static String getParam(String url, final String param) {
        String ret = null;
        final String searchStr = "&" + param + "=";
        int indexOfParam = url.indexOf(searchStr);
        if (indexOfParam == -1) {
            indexOfParam = url.indexOf("?" + param + "=");
        }
        if (indexOfParam != -1) {
            ret = url.substring(indexOfParam + param.length() + 2);
            final int separatorIdx = ret.indexOf('&');
            if (separatorIdx != -1) {
                ret = ret.substring(0, separatorIdx);
            }
        }
        return ret;
    }

    /**
     * extends the url with the passed param
     */
    public static String appendParam(String url, String param, String paramVal) {
        final StringBuilder paramSb = new StringBuilder(String.valueOf(param));
        paramSb.append('=').append(paramVal);
        final String paramStr = paramSb.toString();

        if (url.indexOf('?') == -1) {
            return new StringBuilder(url).append('?').append(paramStr).toString();
        } else {
            return new StringBuilder(url).append('&').append(paramStr).toString();
        }
    }

    /**
     * This method prepares the WebView with the browser's settings, client and JavaScript interface
     * 
     * @param browserActivity The activity that provides the WebViewClient
     * @param wv The WebView to perform this operation on
     * @param settings The WebSettings
     * @param url If not null, this URL loads the WebView
     * @param allowZoomInOut Whether the mobile app can zoom in or out the content
     */
    protected static void setupWebView(final AbstractBrowserActivity browserActivity, final WebView wv, final WebSettings settings, final String url,
            final boolean allowZoomInOut) {
        settings.setAllowFileAccess(false);
        settings.setAppCacheEnabled(true);
        settings.setBlockNetworkImage(false);
        settings.setBlockNetworkLoads(false);
        settings.setCacheMode(WebSettings.LOAD_NORMAL);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setLightTouchEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setNeedInitialFocus(false);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setSaveFormData(false);
        settings.setSavePassword(false);
        settings.setSupportMultipleWindows(false);

        settings.setLoadWithOverviewMode(allowZoomInOut);
        settings.setUseWideViewPort(allowZoomInOut);

        final WebViewClient webClient = browserActivity.getWebViewClient();

        final CustomJavaScriptInterface javaScriptInterface = new CustomJavaScriptInterface(browserActivity);

        browserActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Zoom controls
                settings.setBuiltInZoomControls(allowZoomInOut);
                settings.setSupportZoom(allowZoomInOut);
                wv.setWebViewClient(webClient);

                // Various properties
                wv.setVerticalFadingEdgeEnabled(false);
                wv.setHorizontalFadingEdgeEnabled(false);
                wv.setFadingEdgeLength(0);
                wv.setVerticalScrollBarEnabled(false);

                wv.addJavascriptInterface(javaScriptInterface, "dorromex");
                if (url != null) {
                    wv.loadUrl(url);
                }
            }
        });
    }

    /**
     * Get phone number and sms body<br>
     * Return string[2]:<br>
     * 0 is the phone number<br>
     * 1 is the body<br>
     * If body is undefined (sms without body param) sms[1] is empty
     */
    public static String[] extractSMSDetails(String url) {
        int idx = url.indexOf(':');
        // Get phone and body
        url = url.substring(idx + 1);
        String phoneNb;
        String body = "";
        idx = url.indexOf(':');
        if (idx != -1) {
            body = url.substring(idx + 1);
            phoneNb = url.substring(0, idx);
        } else {
            phoneNb = url;
        }
        final String[] sms = new String[2];
        sms[0] = phoneNb;
        sms[1] = body;
        return sms;
    }

    protected static Intent getDefaultIntent(String url, String mimeType) {
        final Uri webpage = Uri.parse(url);
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        if (mimeType == null) {
            intent.setData(webpage);
        } else {
            intent.setDataAndType(webpage, mimeType);
        }

        return intent;
    }

    private static final String  LOADING_DIALOG_MESSAGE = "Loading...";

    /**
     * Invokes a new 'Loading...' dialog and returns it
     */
    public static ProgressDialog showLoadingDialog(Context source) {
        return ProgressDialog.show(source, null, LOADING_DIALOG_MESSAGE);
    }

}
