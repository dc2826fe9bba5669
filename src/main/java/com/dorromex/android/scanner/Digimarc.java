/*
 * Wraps a Digimarc payload string as an ActionCode and resolves it through one DMResolver that all
 * instances share. resolve() hands the watermark to the shared InternalResolver, which reports the
 * start to the callback and starts the resolver service. Once the service is ready, it rebuilds
 * the Payload from the stored string and resolves it. scanComplete then records either an error or
 * a title, notifies the callback and DorromexScanner, and shuts the resolver down. The resolver
 * tracks only one watermark at a time, so a second resolve before completion replaces the first.
 */
package com.dorromex.android.scanner;

import android.app.Activity;
import android.content.Context;

import com.digimarc.reader.Payload;
import com.dorromex.android.digimarc.DMResolver;
import com.dorromex.android.digimarc.DigimarcListener;
import com.dorromex.android.utils.ResolverCallback;

public class Digimarc implements ActionCode {

    private static final String GENERIC_NETWORK_ERROR = "Could not connect to the server. Please check your network settings and try again.";
    public static final String INACTIVE_MARK_MESSAGE = "This mobile link is not active and has likely expired.";
    public static final String TEMPLATE_ERROR_MESSAGE = "There was an error accessing the Digimarc template.";
    public static final String RICH_PAYOFF_NOT_SUPPORTED = "Rich payoffs are not currently supported.";
    public static final String PAYLOAD_STRING_KEY = "DMPAYLOAD";
    private String payloadString;
    /**
     * Static, so one resolver and its listener serve every Digimarc object for the life of the
     * process.
     */
    private static InternalResolver internalResolver = null;
    // This is the result string which, if non-null, signifies failure.
    private String err = null;
    // This is the title returned from the resolver if the watermark was valid.
    private String title = null;
    private ResolverCallback resolverCallback;

    /**
     * The string must be in the "type~data" form, because digimarcServiceReady parses it back with
     * stringToPayload.
     */
    protected Digimarc(String payloadString, ResolverCallback resolvedCallback) {
        this.payloadString = payloadString;
        this.resolverCallback = resolvedCallback;
    }

    @Override
    public String getError() {
        return err;
    }

    @Override
    public String getScanId() {
        return payloadString;
    }

    @Override
    public String getScanType() {
        return "Digimarc";
    }

    @Override
    public void resolve(Activity a) {
        getResolver(a).resolve(this);
    }

    /**
     * Only the first context passed in is used to build the resolver; later contexts are ignored.
     */
    private InternalResolver getResolver(Context c) {
        if (internalResolver == null)
            internalResolver = new InternalResolver(c);
        return internalResolver;
    }

    @Override
    public void setTitle(String s) {
        title = s;
    }


    @Override
    public String getTitle() {
        return title;
    }

    /** Converts a Payload object into a string.
     *
     * The format is type~data, where type is the value of payload.getPayloadType() and
     * data is the value of payload.getPayloadData().
     */
    final public static String payloadToString(Payload payload)
    {
        // For example, a payload type of 3 with data 12345 becomes "3~12345".
        return new StringBuilder(Integer.toString(payload.getPayloadType())).append('~').append(payload.getPayloadData()).toString();
    }

    final public static Payload stringToPayload(String s)
    {
        // "3~12345" gives idx 1, so type 3 and data 12345L. A string without '~' makes idx -1 and
        // substring throws, and non-numeric parts throw NumberFormatException.
        int idx = s.indexOf('~');
        return new Payload(Integer.parseInt(s.substring(0, idx)), Long.parseLong(s.substring(idx + 1)));
    }

    private class InternalResolver implements DigimarcListener {
        protected DMResolver resolver;
        private Digimarc theWatermark;

        protected InternalResolver(Context context) {
            // The application context keeps the long-lived static resolver from holding on to an
            // Activity.
            resolver = new DMResolver(context.getApplicationContext(), null);
            resolver.setListener(this);
        }

        private void resolve(Digimarc d) {
            // Stored so the asynchronous callbacks below know which watermark the result belongs
            // to.
            theWatermark = d;
            if (theWatermark.resolverCallback != null) {
                theWatermark.resolverCallback.onResolverStarted();
            }
            resolver.startResolver();
        }

        @Override
        public void scanComplete(String title, String url, long payloadType) {
            // There are three outcomes. With no URL and no title, err gets the network message.
            // With no URL but a title, the title itself becomes the error text. With a URL, the
            // title is stored and err stays null.
            if (url == null) {
                if (title == null) {
                    theWatermark.err = GENERIC_NETWORK_ERROR;
                } else {
                    theWatermark.err = title;
                }
            } else {
                theWatermark.title = title;
            }
            if (theWatermark.resolverCallback != null) {
                theWatermark.resolverCallback.onResolverCompleted();
            }
            // On failure title is still null, so listeners receive a null title along with the
            // null URL.
            DorromexScanner.doneResolving(theWatermark, theWatermark.title, url);
            // The resolver is shut down after every result, and the next resolve() starts it
            // again.
            resolver.shutdown();
        }

        /* The payload is resolved only once the resolver service reports that it is ready. */
        @Override
        public void digimarcServiceReady() {
            resolver.resolvePayload(stringToPayload(theWatermark.payloadString));
        }
    }

}
