/*
 * Logs a QR code's id and content when the code is detected and when it is opened.
 */
package com.pelvalia.localytics;

/**
 * Analytics of QR codes detected and opened.
 */
public class QrCodeEvents {

    public static void trackDetected(String id, String content) {
        LocalyticsTracker.log("qrcode_detected", "id", id, "content", content);
    }

    public static void trackOpened(String id, String content) {
        LocalyticsTracker.log("qrcode_opened", "id", id, "content", content);
    }
}
