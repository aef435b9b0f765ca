package com.qihoo.browser.util;

/**
 * Stand-in for the host app's statistics helper; the plug-in reads the host's statistics key.
 */
public class DottingUtil {
    public static final String QDAS_APP_KEY = "host";
}
