package com.qihoo360.replugin;

/**
 * Stand-in for RePlugin's record of a loaded plug-in; the plug-in code reads its package ({@code b()}).
 */
public class PluginInfo {
    private final String packageName;

    PluginInfo(String packageName) {
        this.packageName = packageName;
    }

    /** The plug-in's package name. */
    public String b() {
        return packageName;
    }
}
