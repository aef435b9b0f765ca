package accountx;

import android.content.Context;
import android.os.Process;
import android.support.v4.app.AppOpsManagerCompat;

public final class PermissionChecker {
    public static int checkPermission(Context context, String permission) {
        return checkPermissionForPackage(context, permission, Process.myPid(), Process.myUid(), context.getPackageName());
    }

    /**
     * Returns 0 when granted, -1 when the permission is denied or no package owns uid, and -2 when
     * the app op is refused. A null packageName uses the first package for uid.
     */
    public static int checkPermissionForPackage(Context context, String permission, int pid, int uid, String packageName) {
        if (context.checkPermission(permission, pid, uid) == -1) {
            return -1;
        }
        String permissionToOp = AppOpsManagerCompat.permissionToOp(permission);
        if (permissionToOp == null) {
            return 0;
        }
        if (packageName == null) {
            String[] packagesForUid = context.getPackageManager().getPackagesForUid(uid);
            if (packagesForUid == null || packagesForUid.length <= 0) {
                return -1;
            }
            packageName = packagesForUid[0];
        }
        if (AppOpsManagerCompat.noteProxyOp(context, permissionToOp, packageName) != 0) {
            return -2;
        }
        return 0;
    }
}
