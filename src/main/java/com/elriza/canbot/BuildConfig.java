package com.elriza.canbot;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
