package com.solsavel.sfmunitransit;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
