/*
 * Supplies host-app data to the plugin by reaching into the host through RePlugin: static fields
 * and methods of host classes are read by reflection through the host class loader. The channel
 * and build settings are read once into a static Bundle shared by all instances and are served
 * from it afterwards. Device identifiers are fetched fresh on each call. Every lookup absorbs
 * failures and returns an empty string, zero, false or null, so callers never see reflection
 * errors.
 */
package accountx;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.browser.host.inferfaces.Host;
import com.qihoo360.replugin.RePlugin;

public class PluginHost implements Host {
    /**
     * Filled once by getHostBundle and never cleared, so its values stay fixed for the life of the
     * process, including any that failed to load.
     */
    private static Bundle bundleCache;

    /**
     * Returns def when the host is not yet initialized, when the field is null, or when reflection
     * throws. The cast to T is unchecked, so a field of another type only fails where the caller
     * uses the result.
     */
    private static <T> T getHostValue(String className, String key, T def) {
        try {
            if (RePlugin.isHostInitialized()) {
                Object result = Reflect.getStaticFieldValue(RePlugin.getHostClassLoader(), className, key);
                if (result != null) {
                    return (T) result;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("BrowserHost", key + " 返回默认值:" + def);
        }
        return def;
    }

    public Bundle getHostBundle() {
        // Double-checked: the unlocked read serves the common cached case, and the second check
        // inside the lock stops two threads from building the bundle twice.
        if (bundleCache != null) {
            return bundleCache;
        }
        synchronized (HostRegistry.class) {
            if (bundleCache != null) {
                return bundleCache;
            }
            ClassLoader hostClassLoader = RePlugin.getHostClassLoader();
            Bundle bundle = new Bundle();
            // The channel has its own try, so a failure here still lets the build settings load;
            // the key is then absent and getChannel returns null.
            try {
                bundle.putString("channel", Reflect.invokeStaticMethod(hostClassLoader, "com.qihoo.browser.util.SystemInfo",
                        "getChannel", null));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // These reads share one try: if one throws, the keys after it are skipped, and the
            // getters fall back to Bundle defaults such as 0, false or null.
            try {
                bundle.putString("host_qdas_dc_key", getHostValue("com.qihoo.browser.util.DottingUtil", "QDAS_APP_KEY", ""));
                bundle.putString("build_type_key", getHostValue("com.qihoo.browser.BuildConfig", "BUILD_TYPE", ""));
                bundle.putString("flavor_key", getHostValue("com.qihoo.browser.BuildConfig", "FLAVOR", ""));
                bundle.putInt("version_code_key", getHostValue("com.qihoo.browser.BuildConfig", "VERSION_CODE", 0));
                bundle.putString("version_name_key", getHostValue("com.qihoo.browser.BuildConfig", "VERSION_NAME", ""));
                bundle.putBoolean("log_enable_key", getHostValue("com.qihoo.browser.BuildConfig", "LOG_ENABLE", false));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cached even when only partly filled, so later calls never retry a failed read.
            bundleCache = bundle;

            return bundle;
        }
    }

    @Override
    public int getResourceId(int identity) {
        // Returns 0 when no LocalHostManager is available.
        LocalHostManager manager = LocalHostManager.getInstance();
        return manager != null ? manager.queryState(identity) : 0;
    }

    @Override
    public String getM1() {
        // Hashes whatever getIMEI returns, including the empty string it gives on failure.
        return Md5Util.md5(getIMEI());
    }

    @Override
    public String getM2() {
        return getVerifyId();
    }

    @Override
    public String getAAid() {
        return getAndroidId();
    }

    @Override
    public String getAID() {
        String androidId = getAndroidId();
        // An empty Android ID gives an empty string rather than a hash.
        return TextUtils.isEmpty(androidId) ? "" : Md5Util.md5(androidId);
    }

    @Override
    public String getUUID() {
        try {
            return Reflect.invokeStaticMethod(RePlugin.getHostClassLoader(), "com.qihoo.browser.util.SystemInfo",
                    "getUUID", null);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public String getBid() {
        // The timestamp makes the result differ on every call.
        return Md5Util.md5(getVerifyId() + System.currentTimeMillis());
    }

    @Override
    public String getOAID() {
        // Read from the plugin application's default preferences under "oaid_id"; empty when
        // unset.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(PluginUtils.getApplication());
        return sharedPreferences.getString("oaid_id", "");
    }

    @Override
    public String getIMEI() {
        try {
            return Reflect.invokeStaticMethod(RePlugin.getHostClassLoader(), "com.qihoo.browser.util.SystemInfo", "getImei",
                    new Class[]{Context.class}, PluginUtils.getApplication());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public String getAndroidId() {
        try {
            return Reflect.invokeStaticMethod(RePlugin.getHostClassLoader(), "com.qihoo.browser.util.SystemInfo",
                    "getAndroidId", null);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public BuildType getHostBuildType() {
        // A missing or unknown build type parses to RELEASE, just as a missing flavor parses to
        // OFFICIAL.
        return BuildType.parse(getHostBundle().getString("build_type_key"));
    }

    @Override
    public BuildFlavor getHostFlavor() {
        return BuildFlavor.parse(getHostBundle().getString("flavor_key"));
    }

    @Override
    public int getHostVersionCode() {
        // Bundle.getInt yields 0 when the version code never loaded.
        return getHostBundle().getInt("version_code_key");
    }

    @Override
    public String getHostVersionName() {
        return getHostBundle().getString("version_name_key");
    }

    @Override
    public Bundle getHostMetaData() {
        // Reads the host package's manifest meta-data, returning null before the host is
        // initialized, when the lookup fails, or when the package has no meta-data.
        if (RePlugin.isHostInitialized()) {
            try {
                Context context = RePlugin.getHostContext();
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (ai != null) {
                    return ai.metaData;
                }
            } catch (Exception e) {
                Log.d("BrowserHost", "getHostMetaData error", e);
            }
        }
        return null;
    }

    @Override
    public String getChannel() {
        return getHostBundle().getString("channel");
    }

    @Override
    public String getVerifyId() {
        try {
            return Reflect.invokeStaticMethod(RePlugin.getHostClassLoader(), "com.qihoo.browser.util.SystemInfo",
                    "getVerifyId", null);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public String getHostQdasKey() {
        return getHostBundle().getString("host_qdas_dc_key");
    }

    @Override
    public boolean isHostLogEnable() {
        return getHostBundle().getBoolean("log_enable_key");
    }
}
