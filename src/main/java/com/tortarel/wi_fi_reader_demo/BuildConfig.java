package com.tortarel.wi_fi_reader_demo;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
