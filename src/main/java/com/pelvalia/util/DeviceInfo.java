package com.pelvalia.util;

/**
 * Device-specific workarounds, all off unless a device needs them.
 */
public class DeviceInfo {
    /** Use the legacy camera manager even on API 14 and above. */
    public static boolean useLegacyCamera;
    /** Redraw the UI through a flash view when asked to (broadcast com.pelvalia.redraw_ui). */
    public static boolean redrawWorkaround;
    /** Take the visual-search frame without focusing first. */
    public static boolean skipAutoFocus;
}
