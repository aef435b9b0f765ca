/*
 * Keeps a map from package name to service entry for the packages that expose a given action, and
 * updates it from package install and removal broadcasts. The constructor scans all matching
 * services synchronously through loadAll and then registers a receiver. An added package triggers
 * loadService on a new thread, and a removed package drops its entry. Subclasses supply
 * createService, which turns a resolved service into the value V or returns null to skip it.
 * Readers take snapshots with getEntries, and unregister detaches the receiver.
 */
package accountx;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public abstract class ServiceCache<V> {
    /**
     * Guards entries for loadAll, loadService and getEntries.
     */
    private final Object lock = new Object();
    private final String action;
    protected final Context context;

    /**
     * Immutable record pairing the created service value with the component it was resolved from
     * and the uid of the owning app.
     */
    public static class ServiceEntry<V> {
        public final V service;
        public final ComponentName component;
        public final int uid;

        private ServiceEntry(V service, ComponentName component, int uid) {
            this.service = service;
            this.component = component;
            this.uid = uid;
        }

        @Override
        public String toString() {
            return "ServiceInfo: " + service + ", " + component + ", uid " + uid;
        }
    }

    /**
     * Keyed by package name, so each package has at most one entry, and a later load for the same
     * package replaces it.
     */
    private Map<String, ServiceEntry<V>> entries = new HashMap<>();
    private final AtomicReference<BroadcastReceiver> receiver;

    public ServiceCache(Context context, String action) {
        this.context = context;
        this.action = action;
        // The initial scan runs on the calling thread and finishes before the receiver exists, so
        // the constructor returns with the map already filled.
        loadAll();
        BroadcastReceiver r = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Uri uri = intent.getData();
                // For package: URIs the scheme-specific part is the package name.
                String pkgName = uri.getSchemeSpecificPart();
                if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                    entries.remove(pkgName);
                } else {
                    // With this filter the only other action is a package being added, which
                    // triggers a reload of that one package.
                    loadService(pkgName);
                }
            }
        };
        // Held atomically so that unregister can claim the receiver exactly once.
        receiver = new AtomicReference<>(r);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI, so the filter needs this scheme to match
        // them.
        filter.addDataScheme("package");
        context.registerReceiver(r, filter);
    }

    /**
     * Reads firstInstallTime by reflection. It returns 0 when the info is null, when the field is
     * absent, or when the value is not a Long.
     */
    protected static final long getFirstInstallTime(PackageInfo pkgInfo) {
        if (pkgInfo == null) {
            return 0;
        }
        try {
            Class<?> pkgInfoClass = pkgInfo.getClass();
            Object obj = pkgInfoClass.getField("firstInstallTime").get(pkgInfo);
            if (obj instanceof Long) {
                return (Long) obj;
            }
        } catch (Exception e) {
            // ignore
        }

        return 0;
    }

    /**
     * Returns null when createService declines the package, so callers skip it.
     */
    private ServiceEntry<V> createEntry(ResolveInfo info) {
        final ServiceInfo serviceInfo = info.serviceInfo;
        final PackageManager pm = context.getPackageManager();
        final V service = createService(pm, info, serviceInfo.packageName);
        if (service == null) {
            return null;
        }
        ComponentName component = new ComponentName(
                serviceInfo.packageName, serviceInfo.name);
        return new ServiceEntry<>(service, component, info.serviceInfo.applicationInfo.uid);
    }

    /**
     * Unlike loadAll, this looks up one fixed component class inside pkgName instead of using the
     * cache's action. It uses only the first match, and a null or empty result leaves the map
     * unchanged.
     */
    private void loadService(final String pkgName) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                ServiceEntry<V> info = null;
                final Intent intent = new Intent();
                intent.setComponent(new ComponentName(pkgName, "com.qihoo360.accounts.sso.svc.AccountService"));
                final List<ResolveInfo> services = PackageQueries.queryServices(
                        context.getPackageManager(), intent, PackageManager.GET_META_DATA);
                if (services != null && services.size() > 0) {
                    ResolveInfo resolveInfo = services.get(0);
                    info = createEntry(resolveInfo);
                    // The entry is created outside the lock, and only the map write is
                    // synchronized.
                    synchronized (lock) {
                        if (info != null) {
                            entries.put(pkgName, info);
                        }
                    }
                }
            }
        });
        t.start();
    }

    /**
     * Builds the new entries outside the lock, then clears and refills the map in one synchronized
     * block, so readers never see a half-built map. A failure before that block, such as a null
     * query result, leaves the previous entries in place.
     */
    private void loadAll() {
        try {
            List<ServiceEntry<V>> services = new ArrayList<>();
            final List<ResolveInfo> resolveInfos = PackageQueries.queryServices(context.getPackageManager(), new Intent(action),
                    PackageManager.GET_META_DATA);
            for (ResolveInfo info : resolveInfos) {
                final ServiceEntry<V> serviceEntry = createEntry(info);
                if (serviceEntry == null) {
                    continue;
                }
                services.add(serviceEntry);
            }
            synchronized (lock) {
                entries.clear();
                for (ServiceEntry<V> v : services) {
                    // If two matching services share a package, the later one in the list wins.
                    entries.put(v.component.getPackageName(), v);
                }
            }
        } catch (Throwable e) {
            // ignore
        }
    }

    /**
     * Returns a copy, so callers can iterate or modify it without holding the lock.
     */
    public List<ServiceEntry<V>> getEntries() {
        synchronized (lock) {
            return new ArrayList<>(entries.values());
        }
    }

    /**
     * Return null to leave the package out of the cache.
     */
    public abstract V createService(PackageManager pm, ResolveInfo info,
            String packageName);

    public void unregister() {
        // getAndSet(null) makes only the first call unregister; later calls see null and do
        // nothing.
        BroadcastReceiver r = receiver.getAndSet(null);
        if (r != null) {
            try {
                context.unregisterReceiver(r);
            } catch (Exception e) {
                // ignore
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        receiver.get();
        unregister();
        super.finalize();
    }
}
