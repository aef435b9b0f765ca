/*
 * Gives plugin code a lazily created wrapper around the host's HostManager binder, which is
 * fetched from RePlugin under a fixed global name. The wrapper is used to query permission state
 * for the current plugin package.
 */
package accountx;

import android.os.RemoteException;

import com.qihoo360.replugin.RePlugin;

public class LocalHostManager {

    private static LocalHostManager instance;
    private HostManager hostManager;

    private LocalHostManager(HostManager hostManager) {
        this.hostManager = hostManager;
    }

    public static LocalHostManager getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (LocalHostManager.class) {
            if (instance != null) {
                return instance;
            }
            HostManager manager = HostManager.Stub.asInterface(RePlugin.getGlobalBinder("local_host_manager"));
            // When the host has not published the binder, null is returned and nothing is cached,
            // so a later call retries the lookup.
            if (manager == null) {
                return null;
            }
            instance = new LocalHostManager(manager);
            return instance;
        }
    }

    public int queryState(int permission) {
        try {
            // A missing manager and a remote failure both give 0.
            return hostManager != null ? hostManager.checkPermission(permission, PluginUtils.getCurrentPluginPackage()) : 0;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
