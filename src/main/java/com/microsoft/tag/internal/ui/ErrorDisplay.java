/*
 * Maps an error-type index to a pair of string resource names, logs the message and cause, and
 * shows an alert through AlertDialogs. Index 2 takes its own path: it picks online or offline
 * wording from current connectivity and can add a button that opens wireless settings. The title
 * and message arrays are parallel, so the same index selects both and the two must keep the same
 * length and order.
 */
package com.microsoft.tag.internal.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.microsoft.tag.util.ResourceLookup;
import com.microsoft.tag.util.logging.Logger;

import java.io.IOException;

import org.apache.http.HttpException;

public class ErrorDisplay {
    /**
     * Entry i here pairs with entry i of errorMessageIds; index 1, for example, pairs
     * mstag_error_title_camera with mstag_error_msg_camera.
     */
    private static final String[] errorTitleIds = {"mstag_error_title_generic",
                                                                "mstag_error_title_camera",
                                                                "mstag_error_title_network",
                                                                "error_title_share",
                                                                "mstag_error_title_contacts",
                                                                "error_title_flag",
                                                                "mstag_error_title_media",
                                                                "mstag_scanerror_title_generic"};

    private static final String[] errorMessageIds = {"mstag_error_msg_generic",
                                                                    "mstag_error_msg_camera",
                                                                    "mstag_error_msg_network",
                                                                    "error_msg_share",
                                                                    "mstag_error_msg_contacts",
                                                                    "error_msg_flag",
                                                                    "mstag_error_msg_media",
                                                                    "mstag_scanerror_msg_generic"};

    /**
     * Both arrays hold eight names, so valid types run from 0 to 7.
     */
    private static final int errorTypeCount = errorMessageIds.length;
    /**
     * When true, the network dialog gains a positive button that opens wireless settings.
     */
    private static boolean showSettingsButton = false;

    /**
     * Tells whether the given error was caused by a network problem.
     * @param error
     */
    public static boolean isNetworkError(Throwable error) {
        // Subclasses count too, since the checks use instanceof; a socket timeout is an
        // IOException and so returns true.
        return error instanceof IOException
                || error instanceof HttpException;
    }

    /**
     * Logs the given message and error and shows the error dialog for errorType,
     * an index into the title and message resource names.
     * @param context
     * @param errorType
     * @param t
     * @param listener
     * @param logMessage
     */
    public static void showError(Context context, int errorType,
              Throwable t, AlertDialogs.DialogClickListener listener, String logMessage) {
        String title;
        String message;
        if (logMessage != null) {
            Logger.d(logMessage);
        }

        if (t != null) {
            Logger.d(t);
        }
        // Logs are flushed before any dialog is shown, whatever path follows.
        Logger.flush();
        // index 2 is the network error
        if(errorType == 2) {
            showNetworkErrorDialog(context, t, listener);
        }
        else if(errorType < 0 || errorType >= errorTypeCount) {
            Logger.error("Unexpected errorType: " + errorType);
        }
        else {
            title = errorTitleIds[errorType];
            message = errorMessageIds[errorType];
            showErrorDialog(context, title, message, t, listener);
        }
    }

    /**
     * Simply show the error dialog
     * @param context
     * @param title
     * @param message
     * @param t
     * @param listener
     */
    private static void showErrorDialog(Context context, String title, String message,
              Throwable t, AlertDialogs.DialogClickListener listener) {

        // The names are resolved to ids only at display time, through ResourceLookup.
        int titleId = ResourceLookup.getId(context, title);
        int messageId = ResourceLookup.getId(context, message);
        AlertDialogs.showAlert(context, titleId, messageId, listener);
    }

    /**
     * Shows the network error dialog, with an offline specific title and message
     * when there is no active network.
     */
    private static void showNetworkErrorDialog(final Context context, Throwable t, final AlertDialogs.DialogClickListener listener) {
        int titleId;
        int messageId;
        // With an active connection the generic network text is used; with none, the offline
        // variants are used.
        if(isNetworkConnected(context)) {
            titleId = ResourceLookup.getId(context, "mstag_error_title_network");
            messageId = ResourceLookup.getId(context, "mstag_error_msg_network");
        }
        else {
            titleId = ResourceLookup.getId(context, "mstag_error_title_network_offline");
            messageId = ResourceLookup.getId(context, "mstag_error_msg_network_offline");
        }
        DialogConfig config = new DialogConfig();
        config.set(DialogConfig.DialogKey.TITLE_STRING_ID, titleId);
        config.set(DialogConfig.DialogKey.MESSAGE_STRING_ID, messageId);
        if (showSettingsButton) {
            config.set(DialogConfig.DialogKey.POSITIVE_BUTTON_STRING_ID,
                    ResourceLookup.getId(context, "mstag_error_button_settings"));
        }
        config.set(DialogConfig.DialogKey.NEGATIVE_BUTTON_STRING_ID,
                ResourceLookup.getId(context, "mstag_error_button_ok"));

        // Wraps the caller's listener: a positive click opens wireless settings first, then every
        // click is forwarded, so listener must not be null here.
        AlertDialogs.show(context, config, new AlertDialogs.DialogClickListener() {
            @Override
            public void onClick(int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // Go to the wireless settings.
                    context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                }
                listener.onClick(which);
            }
        });
    }

    private static boolean isNetworkConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline.
        return (networkInfo != null && networkInfo.isConnected());
    }
}
