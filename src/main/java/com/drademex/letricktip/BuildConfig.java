package com.drademex.letricktip;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
