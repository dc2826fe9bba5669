package com.pelvalia.sdk;

import android.content.Context;
import android.content.Intent;

import com.pelvalia.player.AppConfig;
import com.pelvalia.player.BuildType;

/**
 * Static entry point. It cannot be instantiated.
 */
public final class LayarSDK {

    /**
     * Every initialize call sets this build type.
     */
    private final static BuildType buildType = BuildType.RELEASE;
    /**
     * This is the clientInterface as registered by the client
     */
    static LayarSDKClient sdkClient;

    /**
     * Private constructor
     */
    private LayarSDK() {

    }

    /**
     * Initialize the Layar SDK. This has to be done before starting a
     * {@link LayarSDKActivity}.
     * 
     * @param context
     * @param consumerKey
     * @param consumerSecret
     */
    public static void initialize(Context context, String consumerKey, String consumerSecret) {
        // Must run before any LayarSDKActivity starts, otherwise its onCreate throws.
        AppConfig config = AppConfig.getInstance();
        config.setOauthKey(consumerKey);
        config.setOauthSecret(consumerSecret);
        config.setEnvironment(buildType);
        config.initialize(context);
    }

    public static void startLayarActivity(Context context) {
        startLayarActivity(context, null, null);
    }

    /**
     * Starts a new LayarSDKActivity which opens the scan mode. If a
     * {@link LayarSDKClient} is given, it will be hooked up to the activity
     * 
     * @param context
     * @param clientListener
     */
    public static void startLayarActivity(Context context, LayarSDKClient clientListener) {
        startLayarActivity(context, clientListener, null);
    }

    /**
     * Starts a new LayarSDKActivity which opens the given layer. If a
     * {@link LayarSDKClient} is given, it will be hooked up to the activity
     * 
     * @param context
     * @param clientListener
     * @param layerName
     *            The name of the Layer to open in the SDK Activity.
     */
    public static void startLayarActivity(Context context, LayarSDKClient clientListener, String layerName) {
        // The client is handed over through a static field that the next LayarSDKActivity.onCreate
        // takes and clears. Passing null clears any waiting client, so the activity uses a default
        // LayarSDKClient.
        LayarSDK.sdkClient = clientListener;
        Intent intent = new Intent(context, LayarSDKActivity.class);
        // Without a layer name the activity opens scan mode.
        if (layerName != null) {
            intent.putExtra(LayarSDKActivity.EXTRA_LAYER, layerName);
        }
        // No FLAG_ACTIVITY_NEW_TASK is added, so context is expected to be an Activity.
        context.startActivity(intent);
    }

    /**
     * Starts a new LayarSDKActivity which opens the given layer. There will be
     * no client hooked up.
     * 
     * @param context
     * @param layerName
     *            The name of the Layer to open in the SDK Activity.
     */
    public static void startLayarActivity(Context context, String layerName) {
        startLayarActivity(context, null, layerName);
    }


}
