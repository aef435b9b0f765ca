package com.qihoo.browser;

/**
 * Stand-in for the host app's BuildConfig, whose fields the plug-in reads by reflection.
 */
public final class BuildConfig {
    public static final String BUILD_TYPE = "debug";
    public static final String FLAVOR = "official";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
    public static final boolean LOG_ENABLE = true;
}
