package com.cydalia.android.enigmacode;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
