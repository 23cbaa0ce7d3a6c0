package com.quasarel;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
