/*
 * Names and creates the marker files of the account service. The app's own files come from
 * getFilesDir, and another app's files come from the data folder in its ResolveInfo. Only the
 * in-use file is written here; the stop file is only located.
 */
package accountx;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;

import java.io.File;
import java.io.IOException;

/**
 * The marker files of an app's account service in its files folder: the stop file (present: the
 * service is switched off and binds to no one) and the in-use file, touched when the service
 * starts, whose time other apps read when they pick a service.
 */
public final class InUseMarkerFiles {
    static final String STOP_FILE = "account_service.stop";
    static final String IN_USE_FILE = "account_service.inuse";

    private InUseMarkerFiles() {
    }

    public static String getFilesDirPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    public static File getStopFile(Context context) {
        return new File(getFilesDirPath(context), STOP_FILE);
    }

    /** The stop file of the app that owns the service; null when its folder is unknown. */
    public static File getStopFileFor(Context context, ResolveInfo info) {
        return fileFor(info, STOP_FILE);
    }

    public static File getInUseFileFor(ResolveInfo info) {
        return fileFor(info, IN_USE_FILE);
    }

    private static File fileFor(ResolveInfo info, String name) {
        // A ResolveInfo for a component that is not a service has no serviceInfo, so the result is
        // null instead of a path.
        ApplicationInfo app = info.serviceInfo == null ? null : info.serviceInfo.applicationInfo;
        if (app == null || app.dataDir == null) {
            return null;
        }
        return new File(app.dataDir + "/files", name);
    }

    public static void createInUseMarker(Context context) {
        File file = new File(getFilesDirPath(context), IN_USE_FILE);
        try {
            // createNewFile returns false when the file already exists, and then the existing
            // marker's time is set to now; either way the file ends up with the call's time.
            if (!file.createNewFile()) {
                file.setLastModified(System.currentTimeMillis());
            }
        } catch (IOException e) {
        }
    }
}
