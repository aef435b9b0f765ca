package com.qihoo.browser;

import android.content.Context;

import com.qihoo360.replugin.RePlugin;

import accountx.BrowserHelper;
import accountx.HostManager;

/**
 * Stand-in for the host app's binders that plug-ins ask for: "local_host_manager" (the host's
 * notification resources, for loaded plug-ins only) and "com.qihoo.browpf.IBrowserHelper" (the
 * host's night mode and theme colour). The host registers them as global binders when it is up.
 */
public class HostBinders {

    public static void register(Context host) {
        RePlugin.registerGlobalBinder("local_host_manager", new HostManagerImpl(host));
        RePlugin.registerGlobalBinder("com.qihoo.browpf.IBrowserHelper", new BrowserHelperImpl());
    }

    static class HostManagerImpl extends HostManager.Stub {
        private final Context host;

        HostManagerImpl(Context host) {
            this.host = host;
        }

        /** The host's resource id for an identity (Host.NRI_*), 0 for an unknown identity or package. */
        @Override
        public int checkPermission(int identity, String pluginPackage) {
            if (RePlugin.getPluginInfo(pluginPackage) == null) {
                return 0;
            }
            switch (identity) {
                case -1:
                    return host.getApplicationInfo().icon;
                case 0:
                    return android.R.drawable.stat_sys_download;
                case 1:
                    return android.R.drawable.stat_notify_error;
                case 2:
                    return android.R.drawable.stat_sys_warning;
                case 3:
                    return android.R.drawable.ic_dialog_info;
                case 4:
                    return android.R.drawable.ic_menu_sort_alphabetically;
                default:
                    return 0;
            }
        }
    }

    /** Theme state: brightness (state), theme colour (label), mode (1 is night). */
    static class BrowserHelperImpl extends BrowserHelper.Stub {
        private int brightness;
        private int mode;
        private String color;

        @Override
        public synchronized int getState(long token) {
            return brightness;
        }

        @Override
        public synchronized String getLabel(long token) {
            return color;
        }

        @Override
        public synchronized boolean isReady(long token) {
            return mode == 1;
        }

        @Override
        public synchronized void setPriority(long token, int value) {
            brightness = value;
        }

        @Override
        public synchronized void setPriorityLabel(long token, int value, String label) {
            mode = value;
            color = label;
        }
    }
}
