/*
 * Static shortcuts used across the plug-in. getHost and debug read the HostRegistry singleton, and
 * getQdas returns the Analytics singleton after asking it to initialise with the current plug-in
 * package.
 */
package com.qihoo.browser;

import accountx.Analytics;
import accountx.HostRegistry;
import accountx.PluginUtils;

/**
 * The plug-in's facade to its host: the host's values and channel settings, and statistics.
 */
public class Common {

    public static HostRegistry getHost() {
        return HostRegistry.getInstance();
    }

    /**
     * The statistics session, started on first use under the plug-in's package as its key; until
     * the host has loaded the plug-in, reports are dropped and the start is tried again next time.
     */
    public static Analytics getQdas() {
        return Analytics.getInstance().initWithPluginKey(PluginUtils.getCurrentPluginPackage());
    }

    /**
     * Follows the host's log switch, so debug output is on only when the host enables it.
     */
    public static boolean debug() {
        return getHost().isHostLogEnable();
    }
}
