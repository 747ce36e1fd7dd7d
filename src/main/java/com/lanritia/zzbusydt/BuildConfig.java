package com.lanritia.zzbusydt;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
