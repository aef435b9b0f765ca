package com.qihoo360.replugin;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.qihoo.browser.HostBinders;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the RePlugin plug-in framework. In this process the host app is the Application
 * Android created, and the one plug-in runs inside it: host context, plug-in context and the host
 * class loader (which holds the host's classes in stubs/) come from that Application, and the
 * plug-in is named after its package. The host is up once that Application exists; it then
 * registers its binders (HostBinders). Binders are kept in memory: global ones by name, plug-in
 * ones by plug-in name and binder name.
 */
public class RePlugin {

    private static Context host;
    private static final Map<String, IBinder> globalBinders = new HashMap<>();
    private static final Map<String, IBinder> pluginBinders = new HashMap<>();

    private static synchronized Context host() {
        if (host == null) {
            Application application = currentApplication();
            if (application != null) {
                host = application;
                HostBinders.register(host);
            }
        }
        return host;
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isHostInitialized() {
        return host() != null;
    }

    public static Context getHostContext() {
        return host();
    }

    /** The loader of the host's classes; null until the host is up. */
    public static ClassLoader getHostClassLoader() {
        return host() == null ? null : RePlugin.class.getClassLoader();
    }

    public static Context getPluginContext() {
        // Here the plug-in context is the host Application itself; in RePlugin each plug-in gets a
        // Context of its own, apart from the host's.
        return host();
    }

    /** The plug-in's name for the loader its classes come from (here shared with the host), else null. */
    public static String fetchPluginNameByClassLoader(ClassLoader loader) {
        Context context = host();
        if (context == null || loader == null) {
            return null;
        }
        return loader == context.getClassLoader() || loader == RePlugin.class.getClassLoader()
                ? context.getPackageName() : null;
    }

    public static PluginInfo getPluginInfo(String name) {
        Context context = host();
        if (context == null || !context.getPackageName().equals(name)) {
            return null;
        }
        return new PluginInfo(context.getPackageName());
    }

    public static PackageInfo fetchPackageInfo(String name) {
        PluginInfo info = getPluginInfo(name);
        if (info == null) {
            return null;
        }
        try {
            return host.getPackageManager().getPackageInfo(info.b(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Registers (or, with a null binder, removes) a binder every plug-in and the host can get by name. */
    public static boolean registerGlobalBinder(String name, IBinder binder) {
        synchronized (globalBinders) {
            if (binder == null) {
                globalBinders.remove(name);
            } else {
                globalBinders.put(name, binder);
            }
        }
        return true;
    }

    public static IBinder getGlobalBinder(String name) {
        host();
        synchronized (globalBinders) {
            return globalBinders.get(name);
        }
    }

    /** Registers (or, with a null binder, removes) a binder that others fetch with fetchBinder(pluginName, name). */
    public static boolean registerPluginBinder(String pluginName, String name, IBinder binder) {
        synchronized (pluginBinders) {
            if (binder == null) {
                pluginBinders.remove(pluginName + ":" + name);
            } else {
                pluginBinders.put(pluginName + ":" + name, binder);
            }
        }
        return true;
    }

    public static IBinder fetchBinder(String pluginName, String name) {
        synchronized (pluginBinders) {
            return pluginBinders.get(pluginName + ":" + name);
        }
    }
}
