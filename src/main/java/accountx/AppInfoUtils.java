/*
 * Reads the running package's version string and display label through PackageManager. Each method
 * falls back to a text built from the package name whenever the lookup throws, so neither method
 * passes an exception to its caller.
 */
package accountx;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppInfoUtils {

    /**
     * @return versionName, versionCode or packageName+"-empty-version"
     */
    public static String getVersionName(Context context, String packageName) {
        // This preset fallback is returned unchanged when the lookup throws or finds neither a
        // version name nor a nonzero version code. For example, package "a.b" yields
        // "a.b-empty-version".
        String versionName = packageName + "-empty-version";
        try {
            PackageInfo packageInfo = PackageQueries.getPackageInfo(
                    context.getPackageManager(), packageName, 0);
            String appVersion = packageInfo.versionName;
            int vcode = packageInfo.versionCode;
            // The version name wins over the code, and a code of 0 counts as absent.
            if (appVersion != null) {
                versionName = appVersion;
            } else if (vcode != 0) {
                versionName = String.valueOf(vcode);
            }
            return versionName;
        } catch (Throwable e) {
            return versionName;
        }
    }

    /**
     * @return appName or packageName
     */
    public static String getAppLabel(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            // getApplicationLabel returns a CharSequence. A label that is not a String makes this
            // cast throw ClassCastException, which the catch turns into the package name.
            return (String) pm.getApplicationLabel(info);
        } catch (Throwable e) {
            return packageName;
        }
    }

}
