/*
 * Gives a class's simple name, without its package, as its log tag.
 */
package com.pelvalia.util;

/**
 * Log tags.
 */
public class LogUtils {
    public static String getTag(Class cls) {
        return cls.getSimpleName();
    }
}
