package com.symerix;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
