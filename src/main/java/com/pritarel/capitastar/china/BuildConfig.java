package com.pritarel.capitastar.china;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
