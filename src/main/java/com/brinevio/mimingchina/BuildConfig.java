package com.brinevio.mimingchina;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
