/*
 * Resolves the application, plugin name, package name and package info for the running plugin
 * through RePlugin. getApplication prefers the host context's application. Otherwise it falls back
 * to AppGlobals.getInitialApplication, reached by reflection after first lifting hidden API
 * checks, and caches the result in a volatile field under a class lock.
 */
package accountx;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.qihoo360.replugin.RePlugin;

public class PluginUtils {

    /**
     * Cached by getInitialApplication; volatile so the unlocked read sees a fully published value.
     */
    static volatile Application application;

    public static Application getApplication() {
        Context context = RePlugin.getHostContext();
        if (context == null)
            return getInitialApplication();
        return (Application) context.getApplicationContext();
    }

    public static String getPluginName(Context context) {
        if (context == null)
            return "";
        return RePlugin.fetchPluginNameByClassLoader(context.getClassLoader());
    }

    public static Application getInitialApplication() {
        if (application != null) {
            return application;
        }
        synchronized (PluginUtils.class) {
            ClassLoader classLoader = Application.class.getClassLoader();
            // Checked again under the lock so only one thread does the reflective lookup; if that
            // lookup returns null, later calls try again.
            if (application == null) {
                // Runs before the reflective call so that the call into AppGlobals is not blocked
                // by hidden API checks.
                HiddenApiExempt.exemptAllOnce();
                application = Reflect.invokeStaticMethod(classLoader, "android.app.AppGlobals", "getInitialApplication", null);
            }
        }
        return application;
    }

    public static String getPluginPackageName(Context context) {
        if (context == null)
            return "";
        String pluginName = getPluginName(context);
        // With no plugin name, the context is treated as the host's own, so its package name is
        // used.
        if (TextUtils.isEmpty(pluginName))
            return context.getPackageName();

        return RePlugin.getPluginInfo(pluginName).b();
    }

    public static String getCurrentPluginName() {
        return getPluginName(RePlugin.getPluginContext());
    }

    public static String getCurrentPluginPackage() {
        return getPluginPackageName(RePlugin.getPluginContext());
    }

    /**
     * May return null, which Analytics.init treats as a reason to stop without a session.
     */
    public static PackageInfo getCurrentPackageInfo() {
        return RePlugin.fetchPackageInfo(getCurrentPluginName());
    }

}
