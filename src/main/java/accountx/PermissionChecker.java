/*
 * Checks a permission in two stages: first the permission grant, then the app-op it maps to. It
 * returns PERMISSION_GRANTED, PERMISSION_DENIED, or -2 when the permission is granted but the
 * app-op is not allowed.
 */
package accountx;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.support.v4.app.AppOpsManagerCompat;

public final class PermissionChecker {
    public static int checkPermission(Context context, String permission) {
        return checkPermissionForPackage(context, permission, Process.myPid(), Process.myUid(), context.getPackageName());
    }

    public static int checkPermissionForPackage(Context context, String permission, int pid, int uid, String packageName) {
        if (context.checkPermission(permission, pid, uid) == PackageManager.PERMISSION_DENIED) {
            return PackageManager.PERMISSION_DENIED;
        }
        String permissionToOp = AppOpsManagerCompat.permissionToOp(permission);
        // A permission with no app-op is decided by the first check alone.
        if (permissionToOp == null) {
            return PackageManager.PERMISSION_GRANTED;
        }
        if (packageName == null) {
            // With no package name, the first package for the uid is used, and a uid with no
            // packages is denied.
            String[] packagesForUid = context.getPackageManager().getPackagesForUid(uid);
            if (packagesForUid == null || packagesForUid.length <= 0) {
                return PackageManager.PERMISSION_DENIED;
            }
            packageName = packagesForUid[0];
        }
        if (AppOpsManagerCompat.noteProxyOp(context, permissionToOp, packageName) != AppOpsManagerCompat.MODE_ALLOWED) {
            return -2;
        }
        return PackageManager.PERMISSION_GRANTED;
    }
}
