package com.calranor.farcry.outpost;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
