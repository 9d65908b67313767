package com.velteno.robberybobfree.android.aja;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
