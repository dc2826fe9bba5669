package com.dorromex.android.mfgo;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
