package com.renravik.kieu;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
