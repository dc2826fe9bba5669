/*
 * Holds process-wide player configuration in one eagerly created singleton. Callers set the OAuth
 * key and secret, and optionally the environment, referrer, tracking id and watermark flag, before
 * calling initialize(Context). That call reads the package's label and version, derives the
 * user-agent string and request headers, and initializes PlayerServices. Until it succeeds, the
 * app name, version, user-agent and header getters throw IllegalStateException. The mode, which
 * picks the branding used in both the user agent and the headers, depends only on whether the
 * package name equals "com.pelvalia".
 */
package com.pelvalia.player;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.pelvalia.util.PlayerServices;

import java.text.Normalizer;
import java.util.HashMap;
import java.util.Map;

public final class AppConfig {

    private static final String TAG = AppConfig.class.getSimpleName();
    private static final AppConfig instance = new AppConfig();

    /**
     * Set only at the very end of a successful initialize; if the package lookup fails it stays
     * false and the guarded getters keep throwing.
     */
    private boolean initialized;

    private String packageName;
    private String appName;
    private String versionName;
    private String userAgent;
    private Map headers;

    private String referrer;
    private String trackingId;
    private boolean watermarkEnabled = false;

    private String oauthKey;
    private String oauthSecret;

    /**
     * Supplies apiBaseUrl and apiPath; stays on production unless setEnvironment is called.
     */
    private BuildType environment = BuildType.PRODUCTION;

    public static AppConfig getInstance() {
        return instance;
    }

    private void checkInitialized() {
        if (!initialized) {
            throw new IllegalStateException("AppConfig not initialized");
        }
    }

    private String slugifiedAppName() {
        // NFD splits accented letters into a base letter plus combining marks, so stripping
        // non-ASCII keeps the base letter; for example "Café Map" becomes "Cafe_Map". Only plain
        // spaces are replaced, not other whitespace.
        String nfdNormalizedString = Normalizer.normalize(appName, Normalizer.Form.NFD);
        return nfdNormalizedString.replaceAll("[^\\p{ASCII}]", "").replace(" ", "_");
    }

    /**
     * Called only from initialize, after packageName, appName and versionName are assigned. In SDK
     * mode an app labelled "My App" at version 1.2 yields "My_App/1.2 LayarPlayer/8.0
     * Android/<release> (<brand> <model>)".
     */
    private String buildUserAgent() {
        StringBuilder builder = new StringBuilder();

        switch (getAppMode()) {

            case LAYAR:
                builder.append("Layar/" + versionName);
                break;

            case SDK:
                builder.append(slugifiedAppName() + "/" + versionName);
                builder.append(" LayarPlayer/8.0");
                break;
        }

        builder.append(" Android/" + Build.VERSION.RELEASE);
        builder.append(" (" + Build.BRAND + " " + Build.MODEL + ")");

        String userAgent = builder.toString();
        Log.d(TAG, "userAgent = " + userAgent);
        return userAgent;
    }

    /**
     * Both modes send the OS name and release. LAYAR mode adds its own version, while SDK mode
     * adds the fixed player version 8.0 and uses the package name as the app ID.
     */
    private Map buildHeaders() {
        Map<String, String> headers = new HashMap<String, String>();

        headers.put("X-Layar-OS", "Android");
        headers.put("X-Layar-OS-Version", Build.VERSION.RELEASE);

        switch (getAppMode()) {

            case LAYAR:
                headers.put("X-Layar-Version", versionName);
                break;

            case SDK:
                headers.put("X-Layar-Player-Version", "8.0");
                headers.put("X-Layar-Player-AppID", packageName);
                break;
        }

        return headers;
    }

    public final void initialize(Context context) {

        // Checked before the context is touched, so a missing key or secret leaves every field
        // unchanged.
        if (oauthKey == null || oauthSecret == null) {
            throw new IllegalStateException(
                    "Cannot initialize Layar Player without setting the OAuth key and secret first");
        }

        packageName = context.getPackageName();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);

            // Use non-localized label for slugified app name
            CharSequence nonLocalizedLabel = packageInfo.applicationInfo.nonLocalizedLabel;
            // The non-localized label is null when the manifest label is a string resource, so the
            // package manager resolves the label instead.
            if (nonLocalizedLabel == null) {
                nonLocalizedLabel = context.getPackageManager().getApplicationLabel(
                        packageInfo.applicationInfo);
            }

            appName = nonLocalizedLabel.toString();
            versionName = packageInfo.versionName;

            // Must follow the assignments above, because both builders read versionName and call
            // getAppMode, which reads packageName.
            userAgent = buildUserAgent();
            headers = buildHeaders();

            PlayerServices.init(context);

            initialized = true;

        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Could not find package information", e);
        }
    }

    public void setEnvironment(BuildType environment) {
        this.environment = environment;
    }

    public void setOauthKey(String oauthKey) {
        this.oauthKey = oauthKey;
    }

    public void setWatermarkEnabled(boolean enable) {

        // Forced to false outside SDK mode. Before initialize, packageName is null, which
        // getAppMode treats as SDK, so the flag is kept.
        watermarkEnabled = enable && getAppMode() == PlayerMode.SDK;
    }

    public String getOauthKey() {
        return oauthKey;
    }

    public void setOauthSecret(String oauthSecret) {
        this.oauthSecret = oauthSecret;
    }

    public String getOauthSecret() {
        return oauthSecret;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public final String getAppName() {
        checkInitialized();
        return appName;
    }

    public void setTrackingId(String trackingId) {
        this.trackingId = trackingId;
    }

    public final String getVersionName() {
        checkInitialized();
        return versionName;
    }

    /**
     * Not guarded, so this returns null before initialize.
     */
    public String getPackageName() {
        return packageName;
    }

    public final String getUserAgent() {
        checkInitialized();
        return userAgent;
    }

    public final Map getHeaders() {
        checkInitialized();
        return headers;
    }

    /**
     * The environment's base URL, unless the system property pelvalia.api.url gives another.
     */
    public String getApiBaseUrl() {
        return System.getProperty("pelvalia.api.url", environment.apiBaseUrl);
    }

    /**
     * Host and port of the API server, without scheme.
     */
    public String getServerHost() {
        // Given a base URL whose host is h with port 8443, this returns "h:8443". URI.create
        // throws IllegalArgumentException if the property holds a malformed URL.
        return java.net.URI.create(getApiBaseUrl()).getRawAuthority();
    }

    public String getApiPath() {
        return environment.apiPath;
    }

    public final boolean isInitialized() {
        return initialized;
    }

    public PlayerMode getAppMode() {
        // Any other value, including null before initialize, counts as SDK.
        return "com.pelvalia".equals(packageName)
                ? PlayerMode.LAYAR
                : PlayerMode.SDK;
    }

    public String getReferrer() {
        return referrer;
    }

    public String getTrackingId() {
        return trackingId;
    }

    public boolean isWatermarkEnabled() {
        return watermarkEnabled;
    }
}
