package com.pelvalia.util;

import android.content.Context;

/**
 * Holds the application context that PlayerServices.init was given.
 */
public class ApplicationHolder {
    private static final ApplicationHolder instance = new ApplicationHolder();

    Context context;

    public static ApplicationHolder getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }
}
