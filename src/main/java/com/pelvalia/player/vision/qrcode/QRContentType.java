package com.pelvalia.player.vision.qrcode;

import java.net.URI;

/**
 * See {@link android.content.Intent#setType(String)}
 */
public enum QRContentType {

    VIDEO("video/mp4"),
    AUDIO("audio/mp3"),
    LINK("text/html"),
    VCARD("text/vcard"),
    GIF("image/gif"),
    SMS("application/vnd.3gpp.sms"),
    TEL("application/vnd.layar.tel"),
    EMAIL("message/rfc822"),
    LAYAR("application/vnd.layar.internal"),
    GEO("application/vnd.layar.geo"),
    L3D("model/vnd.layar.l3d"),
    /**
     * UNKNOWN and MARKET share one mime type, so mimeType alone cannot tell them apart.
     */
    UNKNOWN("application/vnd.layar.external"),
    TEXT("text/plain"),
    MARKET("application/vnd.layar.external");

    /**
     * The mime-type for this classification.
     */
    public final String mimeType;

    private QRContentType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * Classifies the given string by its file extension or prefix.
     * 
     * @param rawValue
     *            the payload of a QR code to classify.
     * @return the content type of the payload.
     */
    public static QRContentType classify(String rawValue) {
        // rawValue must not be null.
        String lowercase = rawValue.toLowerCase();
        QRContentType contentType = null;

        if (lowercase.endsWith(".mp4") || lowercase.endsWith(".m4v")) {
            contentType = VIDEO;
        } else if (lowercase.endsWith(".mp3")) {
            contentType = AUDIO;
        } else if (lowercase.endsWith(".l3d")) {
            contentType = L3D;
        } else if (lowercase.endsWith(".gif")) {
            contentType = GIF;
        } else if (lowercase.startsWith("http://") || lowercase.startsWith("https://")) {
            contentType = LINK;
        } else if (rawValue.startsWith("BEGIN:VCARD")) {
            // Cannot be lowercase!
            contentType = VCARD;
        } else if (lowercase.startsWith("sms:") || lowercase.startsWith("smsto:")) {
            contentType = SMS;
        } else if (lowercase.startsWith("tel:")) {
            contentType = TEL;
        } else if (lowercase.startsWith("mailto:")) {
            contentType = EMAIL;
        } else if (rawValue.startsWith("layar://")) {
            contentType = LAYAR;
        } else if (lowercase.startsWith("geo:")) {
            contentType = GEO;
        } else if (lowercase.startsWith("market://")) {
            contentType = MARKET;
        } else {
            // A URI with a scheme becomes UNKNOWN; anything else is TEXT: "hello" and
            // "hello world" are TEXT, "foo:bar" is UNKNOWN.
            try {
                contentType = URI.create(rawValue).getScheme() != null ? UNKNOWN : TEXT;
            } catch (IllegalArgumentException e) {
                contentType = TEXT;
            }
        }
        // Never null; every branch assigns a type.
        return contentType;
    }
}
