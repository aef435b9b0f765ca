/*
 * Wraps PackageManager lookups in static methods synchronized on the class, so only one of these
 * queries runs at a time in the process. The list queries turn any Throwable into a fresh empty
 * ArrayList rather than an exception. getPackageInfo lets NameNotFoundException reach its caller.
 */
package accountx;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询package信息，如果异常，返回空
 *
 */
public class PackageQueries {

    public static final synchronized PackageInfo getPackageInfo(PackageManager pm,
            String packageName, int flags) throws PackageManager.NameNotFoundException {
        // Unlike the other methods, nothing is caught here. AppInfoUtils.getVersionName relies on
        // its own catch to handle a missing package.
        return pm.getPackageInfo(packageName, flags);

    }

    public static final synchronized List<PackageInfo> getInstalledPackages(PackageManager pm,
            int flags) {
        try {

        return pm.getInstalledPackages(flags);
        } catch (Throwable e) {
            // A new list is built on each failure, so callers may modify it without affecting
            // other calls.
            return new ArrayList<PackageInfo>();
        }
    }

    public static final synchronized List<ResolveInfo> queryServices(PackageManager pm,
            Intent intent, int flags) {
        try {

        return pm.queryIntentServices(intent, flags);
        } catch (Throwable e) {
            return new ArrayList<ResolveInfo>();
        }
    }

    public static final synchronized List<ResolveInfo> queryActivities(PackageManager pm,
            Intent intent, int flags) {
        try {

        return pm.queryIntentActivities(intent, flags);
        } catch (Throwable e) {
            return new ArrayList<ResolveInfo>();
        }
    }

}
